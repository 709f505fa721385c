/*
 * Upload response that relies wholly on the shared base parsing and the code-200 check.
 */
package com.calnenex.osdk.network.service.result;

import com.calnenex.osdk.network.server.ResultParser;

public class UploadResult extends BjBaseResult {

    public UploadResult(ResultParser parser) {
        super(parser);
    }
}
