/*
 * Static facade that forwards each call, with its arguments and callback, to the single instance
 * from EcgOpenApi.getInstance(), so the app needs no reference to that instance. Only initOsdk
 * adds logic, checking permissions first and turning the outcome into a null-or-message result.
 * Requests are handed the EcgOpenApiCallback interface through which their result comes; record
 * events go to the one set by setRecordCallback.
 */
package com.calnenex.osdk;

import android.content.Context;
import android.util.Log;

import com.calnenex.osdk.beans.RegisterInfo;
import com.valbedor.file.exception.UnknowFileException;
import com.valbedor.file.exception.UnsupportedVersionException;

import java.io.IOException;

/**
 * The open SDK's public face: each call goes to EcgOpenApi's own. Devices connect and report
 * through EcgSdkHelper (setConnectMessage, connectBluetooth).
 */
public class EcgOpenApiHelper {

    /** How long a record runs before it stops by itself, in seconds; MANUAL runs until stopped. */
    public enum RECORD_MODE {
        RECORD_MODE_30, RECORD_MODE_60, RECORD_MODE_600, RECORD_MODE_1800, RECORD_MODE_3600, RECORD_MODE_MANUAL
    }

    /**
     * Checks the permissions the SDK needs, then initialises it.
     *
     * @return null when initialised, else why not
     */
    public static String initOsdk(Context context, String appId, String appSecret) {
        // When a permission check fails, the message is logged and returned, and EcgOpenApi's
        // initOsdk is not called.
        String err = EcgOpenApi.checkPermissions(context);
        if (err != null) {
            Log.e("EcgOpenApiHelper", err);
            return err;
        }
        // Nothing here checks what initialising does, so a null result means only that the
        // permissions passed and the call was made.
        EcgOpenApi.getInstance().initOsdk(context, appId, appSecret);
        return null;
    }

    public static void login(String userName, String password, EcgOpenApiCallback.LoginCallback callback) {
        EcgOpenApi.getInstance().login(userName, password, callback);
    }

    public static void loginOut() {
        EcgOpenApi.getInstance().loginOut();
    }

    public static boolean hasLogin() {
        return EcgOpenApi.getInstance().hasLogin();
    }

    public static boolean isAutoLogin() {
        return EcgOpenApi.getInstance().isAutoLogin();
    }

    public static void setAutoLogin(boolean autoLogin) {
        EcgOpenApi.getInstance().setAutoLogin(autoLogin);
    }

    public static void registerUser(RegisterInfo info, EcgOpenApiCallback.RegisterCallback callback) {
        EcgOpenApi.getInstance().registerUser(info, callback);
    }

    public static void sendEcg(String record, String deviceSN, boolean isTestReport, String userName, String userAge,
                               String userSex, String callbackUrl, EcgOpenApiCallback.SendCallback callback) {
        EcgOpenApi.getInstance().sendEcg(record, deviceSN, isTestReport, userName, userAge, userSex, callbackUrl,
                callback);
    }

    public static void queryEcg(String reportId, EcgOpenApiCallback.QueryCallback callback) {
        EcgOpenApi.getInstance().queryEcg(reportId, callback);
    }

    public static void replyEcg(String reportId, String replyContent, EcgOpenApiCallback.ReplyCallback callback) {
        EcgOpenApi.getInstance().replyEcg(reportId, replyContent, callback);
    }

    public static void setRecordCallback(EcgOpenApiCallback.RecordCallback callback) {
        EcgOpenApi.getInstance().setRecordCallback(callback);
    }

    public static void startRecord(RECORD_MODE mode) {
        EcgOpenApi.getInstance().startRecord(mode);
    }

    /**
     * The file exceptions reach the caller unchanged.
     */
    public static void setDemoSourseInAssets(String fileSourseName)
            throws UnknowFileException, UnsupportedVersionException, IOException {
        EcgOpenApi.getInstance().setDemoSourseInAssets(fileSourseName);
    }

    public static void finishSdk() {
        EcgOpenApi.getInstance().finishSdk();
    }
}
