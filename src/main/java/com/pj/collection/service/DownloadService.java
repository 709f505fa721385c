/*
 * Fetches the update APK in the background and starts the system installer on it. onStartCommand
 * writes the body of the answer to update.apk in the app's files, replacing any earlier one. Once
 * the file is written, install runs on the main thread, opens the file through ApkProvider and
 * stops the service. A failed request or write stops the service without installing.
 */
package com.pj.collection.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.pj.collection.common.Constant;
import com.pj.collection.utils.NetUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads the new APK from Constant.URL_APK_UPDATE into the app's files, then hands it to the
 * system installer.
 */
public class DownloadService extends Service {
    public static final String APK_NAME = "update.apk";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final File apk = new File(getFilesDir(), APK_NAME);
        NetUtils.getInstance().getDataAsynFromNet(Constant.URL_APK_UPDATE, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // On a write error the partial file is deleted and the error rethrown, so NetUtils
                // passes it to failed, which stops the service.
                BufferedSink sink = Okio.buffer(Okio.sink(apk));
                try {
                    sink.writeAll(response.body().source());
                } catch (IOException e) {
                    apk.delete();
                    throw e;
                } finally {
                    sink.close();
                }
                // success runs on OkHttp's thread, so starting the installer is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        install(apk);
                    }
                });
            }

            @Override
            public void failed(Call call, IOException e) {
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ApkProvider.uriFor(this, apk), ApkProvider.APK_TYPE);
        // NEW_TASK is needed to start an activity from a service; the read grant lets the
        // installer open the content address.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        stopSelf();
    }
}
