/*
 * Sends GET and form POST requests through one shared OkHttpClient and reports each outcome to a
 * MyNetCall. Both kinds of request go through enqueue. It turns a non-2xx status into an
 * IOException, so success only sees usable answers. An IOException thrown inside success also ends
 * up in failed.
 */
package com.pj.collection.utils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous HTTP with OkHttp. The answer comes on OkHttp's thread: success for a 2xx answer,
 * failed for anything else.
 */
public class NetUtils {
    private static NetUtils instance;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Made on the first call; synchronized so that concurrent first calls still create only one
     * instance.
     */
    public static synchronized NetUtils getInstance() {
        if (instance == null) {
            instance = new NetUtils();
        }
        return instance;
    }

    /** Form POST of the params' entries. */
    public void postDataAsynToNet(String url, Map params, MyNetCall myNetCall) {
        FormBody.Builder form = new FormBody.Builder();
        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // Keys and values pass through String.valueOf, so a null value is sent as the text
            // "null".
            form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        enqueue(new Request.Builder().url(url).post(form.build()).build(), myNetCall);
    }

    public void getDataAsynFromNet(String url, MyNetCall myNetCall) {
        enqueue(new Request.Builder().url(url).build(), myNetCall);
    }

    private void enqueue(Request request, final MyNetCall myNetCall) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myNetCall.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A 404 answer is closed here and reaches failed as the IOException "HTTP
                    // 404". On success the response stays open for success to read and close.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    myNetCall.success(call, response);
                } catch (IOException e) {
                    myNetCall.failed(call, e);
                }
            }
        });
    }

    public interface MyNetCall {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }
}
