package com.calnenex.osdk.network.service.control;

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

import java.io.IOException;

/**
 * Declarations only: the calls to the ECG cloud are not written yet (README, "Open SDK"), so
 * each one fails as an unreachable server does, with an IOException.
 */
public class OsdkServiceHelper {
    private static OsdkServiceHelper instance;

    public static synchronized OsdkServiceHelper getInstance() {
        if (instance == null) {
            instance = new OsdkServiceHelper();
        }
        return instance;
    }

    public void LogServer(LoginRequest request, LoginResult result) throws Exception {
        throw notWritten();
    }

    public void RegisterServer(RegisterRequest request, RegisterResult result) throws Exception {
        throw notWritten();
    }

    public void sendEcg(SendEcgRequest request, SendEcgResult result) throws Exception {
        throw notWritten();
    }

    public void queryEcg(QueryEcgRequest request, QueryEcgResult result) throws Exception {
        throw notWritten();
    }

    public void replyEcg(ReplyEcgRequest request, ReplyEcgResult result) throws Exception {
        throw notWritten();
    }

    public void UploadServer(UploadRequest request, UploadResult result) throws Exception {
        throw notWritten();
    }

    private static IOException notWritten() {
        return new IOException("ECG cloud calls not written yet");
    }
}
