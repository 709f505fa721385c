package com.calnenex.osdk;

import android.content.Context;
import android.content.Intent;

import com.calnenex.osdk.beans.LoginErr;

/**
 * The result of the SDK's own (auto) login, which no app callback waits for, sent as a broadcast
 * of ACTION with the extras "ok", and "code" and "msg" on failure.
 */
public class EcgLoginBroadcast implements EcgOpenApiCallback.LoginCallback {
    public static final String ACTION = "com.calnenex.osdk.LOGIN";

    private final Context context;

    public EcgLoginBroadcast(Context context) {
        this.context = context;
    }

    @Override
    public void loginOk() {
        context.sendBroadcast(new Intent(ACTION).putExtra("ok", true));
    }

    @Override
    public void loginFailed(LoginErr err) {
        context.sendBroadcast(new Intent(ACTION).putExtra("ok", false)
                .putExtra("code", err.getCode()).putExtra("msg", err.getMsg()));
    }
}
