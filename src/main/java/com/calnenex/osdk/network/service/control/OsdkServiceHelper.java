/*
 * Sends every cloud call down one path. Each public method passes its request and result to post,
 * which puts the static baseUrl in front of the request's path and hands the whole to a
 * ServiceHelper. That ServiceHelper reaches HttpPost through a ServerMessager adapter, and any
 * exception raised there or in post goes to the caller unchanged. One shared instance comes from
 * getInstance.
 */
package com.calnenex.osdk.network.service.control;

import com.calnenex.osdk.network.server.Request;
import com.calnenex.osdk.network.server.Response;
import com.calnenex.osdk.network.server.Result;
import com.calnenex.osdk.network.server.ServerMessager;
import com.calnenex.osdk.network.server.ServiceHelper;
import com.calnenex.osdk.network.service.HttpPost;
import com.calnenex.osdk.network.service.request.LoginRequest;
import com.calnenex.osdk.network.service.request.QueryEcgRequest;
import com.calnenex.osdk.network.service.request.RegisterRequest;
import com.calnenex.osdk.network.service.request.ReplyEcgRequest;
import com.calnenex.osdk.network.service.request.SendEcgRequest;
import com.calnenex.osdk.network.service.request.UploadRequest;
import com.calnenex.osdk.network.service.result.LoginResult;
import com.calnenex.osdk.network.service.result.QueryEcgResult;
import com.calnenex.osdk.network.service.result.RegisterResult;
import com.calnenex.osdk.network.service.result.ReplyEcgResult;
import com.calnenex.osdk.network.service.result.SendEcgResult;
import com.calnenex.osdk.network.service.result.UploadResult;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * The open SDK's calls to its ECG cloud: each request goes by HttpPost, through ServiceHelper, to
 * the cloud's address followed by the request's path, and the answer fills the result.
 */
public class OsdkServiceHelper {
    /**
     * The ECG cloud's address, such as "http://127.0.0.1:8080": a setting, unset (null) until the
     * app sets it; calls fail with an IOException while it is unset.
     */
    public static String baseUrl;

    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from
     * building two copies.
     */
    private static OsdkServiceHelper instance;

    /**
     * Adapter that forwards postMessageWithFile, with its arguments unchanged, to HttpPost's
     * static method of the same shape.
     */
    private final ServiceHelper serviceHelper = new ServiceHelper(new ServerMessager() {
        @Override
        public Response postMessageWithFile(String api, LinkedHashMap<String, String> params, File file,
                                            LinkedHashMap<String, String> headers) throws Exception {
            return HttpPost.postMessageWithFile(api, params, file, headers);
        }
    });

    public static synchronized OsdkServiceHelper getInstance() {
        if (instance == null) {
            instance = new OsdkServiceHelper();
        }
        return instance;
    }

    /**
     * The six public calls differ only in their request and result types, and each is a plain pass
     * to post.
     */
    public void LogServer(LoginRequest request, LoginResult result) throws Exception {
        post(request, result);
    }

    public void RegisterServer(RegisterRequest request, RegisterResult result) throws Exception {
        post(request, result);
    }

    public void sendEcg(SendEcgRequest request, SendEcgResult result) throws Exception {
        post(request, result);
    }

    public void queryEcg(QueryEcgRequest request, QueryEcgResult result) throws Exception {
        post(request, result);
    }

    public void replyEcg(ReplyEcgRequest request, ReplyEcgResult result) throws Exception {
        post(request, result);
    }

    public void UploadServer(UploadRequest request, UploadResult result) throws Exception {
        post(request, result);
    }

    private void post(Request request, Result result) throws Exception {
        // Read once into a local, so that the null check and the URL built below see the same
        // value even if another thread changes baseUrl in between.
        String base = baseUrl;
        if (base == null) {
            throw new IOException("the ECG cloud's address is not set (OsdkServiceHelper.baseUrl)");
        }
        serviceHelper.postMessage(base + request.getApi(), request, result);
    }
}
