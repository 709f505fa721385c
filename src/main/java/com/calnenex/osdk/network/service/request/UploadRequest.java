package com.calnenex.osdk.network.service.request;

import com.calnenex.osdk.network.server.Request;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * A stored record's zip with its summary: the user, the record's id, start, length, size and the
 * zip's MD5, its analysis when made, and the device's SN.
 */
public class UploadRequest extends Request {
    /** fileStartTime in epoch seconds, fileTimeLong in seconds, fileSize in KB */
    public String userId, fileId, fileStartTime, fileTimeLong, fileSize, fileMd5, averageHeartRate, normalRange,
            abnormalRhythm, deviceSN;

    public void setFile(File zip) {
        file = zip;
    }

    @Override
    public String getApi() {
        return "/record/upload";
    }

    @Override
    public LinkedHashMap<String, String> toRequest() {
        LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
        form.put("user_id", userId);
        form.put("file_id", fileId);
        form.put("file_start_time", fileStartTime);
        form.put("file_time_long", fileTimeLong);
        form.put("file_size", fileSize);
        form.put("file_md5", fileMd5);
        if (!isEmpty(averageHeartRate)) {
            form.put("average_heart_rate", averageHeartRate);
        }
        if (!isEmpty(normalRange)) {
            form.put("normal_range", normalRange);
        }
        if (!isEmpty(abnormalRhythm)) {
            form.put("abnormal_rhythm", abnormalRhythm);
        }
        form.put("device_sn", deviceSN);
        return form;
    }
}
