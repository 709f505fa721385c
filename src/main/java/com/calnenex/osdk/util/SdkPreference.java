/*
 * Keeps the logged-in user's name, password, token, id and state, plus an auto-login flag, in a
 * private SharedPreferences file behind one shared instance bound to the application context.
 * getInstance(Context) must run before the no-argument getInstance, which returns null until then.
 */
package com.calnenex.osdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnenex.osdk.beans.UserInfo;

/**
 * The logged-in user and the auto-login switch. The password is kept as given, for the next
 * auto-login.
 */
public class SdkPreference {
    private static SdkPreference instance;
    private final Context context;
    private final SharedPreferences sp;

    private SdkPreference(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("osdk_preference", Context.MODE_PRIVATE);
    }

    public static synchronized SdkPreference getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance, so the held context is always the
        // latest one passed in.
        if (instance == null || instance.context != app) {
            instance = new SdkPreference(app);
        }
        return instance;
    }

    /** the one made by getInstance(Context) */
    public static SdkPreference getInstance() {
        return instance;
    }

    public UserInfo getLoginUserInfo() {
        UserInfo info = new UserInfo();
        // Keys never stored or already cleared read as empty strings.
        info.userName = sp.getString("userName", "");
        info.password = sp.getString("password", "");
        info.userState = sp.getString("userState", "");
        return info;
    }

    public String getLoginUserId() {
        return sp.getString("userId", "");
    }

    public boolean isAutoLogin() {
        // Reads true when the flag has never been stored.
        return sp.getBoolean("autoLogin", true);
    }

    public void setAutoLogin(boolean autoLogin) {
        // apply() saves in the background, so reads through sp see the change at once even before
        // it reaches disk.
        sp.edit().putBoolean("autoLogin", autoLogin).apply();
    }

    public void setLoginInfo(String userName, String password, String token, String userId, String userState) {
        sp.edit().putString("userName", userName).putString("password", password).putString("token", token)
                .putString("userId", userId).putString("userState", userState).apply();
    }

    public void clearLoginInfo() {
        // The auto-login flag is left as it is.
        sp.edit().remove("userName").remove("password").remove("token").remove("userId").remove("userState")
                .apply();
    }
}
