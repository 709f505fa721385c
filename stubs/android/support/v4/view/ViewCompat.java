/*
 * Stand-in for android.support.v4.view.ViewCompat (support-compat), which Maven Central
 * serves only as an AAR. Only the member the project calls is here.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
