/*
 * Tells whether the active network is connected, per the ConnectivityManager; false when there is
 * no manager or no active network.
 */
package com.calnenex.osdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the phone has a network (needs ACCESS_NETWORK_STATE). */
public class Connectivities {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
