package com.calnenex.osdk.network.service.request;

import com.calnenex.osdk.network.server.Request;

import java.util.LinkedHashMap;

/**
 * Base of the request declarations: the paths and form keys of the ECG cloud's calls are not
 * written yet (README, "Open SDK"), so asking for them fails.
 */
abstract class RequestDeclaration extends Request {

    @Override
    public String getApi() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public LinkedHashMap<String, String> toRequest() {
        throw new UnsupportedOperationException("not written yet");
    }
}
