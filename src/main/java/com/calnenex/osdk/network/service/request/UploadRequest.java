package com.calnenex.osdk.network.service.request;

import java.io.File;

/** Declaration only (see RequestDeclaration). */
public class UploadRequest extends RequestDeclaration {
    /** fileStartTime in epoch seconds, fileTimeLong in seconds, fileSize in KB */
    public String userId, fileId, fileStartTime, fileTimeLong, fileSize, fileMd5, averageHeartRate, normalRange,
            abnormalRhythm, deviceSN;

    public void setFile(File zip) {
        file = zip;
    }
}
