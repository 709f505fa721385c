package com.calnenex.osdk.network.service.request;

import com.calnenex.osdk.network.server.Request;

import java.util.LinkedHashMap;

/**
 * An ECG for a report: the user, the record's start, length (s) and MD5, the device's SN, whether it
 * is a test report, the person's name, age and sex, and the callback address when given; the ECG text
 * file goes in {@link #file}.
 */
public class SendEcgRequest extends Request {
    public String userId, startTime, fileTimeLong, fileMd5, deviceSN, userName, userAge, userSex, callbackUrl;
    public boolean isTestReport;

    public void set(String userId, String startTime, String fileTimeLong, String fileMd5, String deviceSN,
                    boolean isTestReport, String userName, String userAge, String userSex, String callbackUrl) {
        this.userId = userId;
        this.startTime = startTime;
        this.fileTimeLong = fileTimeLong;
        this.fileMd5 = fileMd5;
        this.deviceSN = deviceSN;
        this.isTestReport = isTestReport;
        this.userName = userName;
        this.userAge = userAge;
        this.userSex = userSex;
        this.callbackUrl = callbackUrl;
    }

    @Override
    public String getApi() {
        return "/ecg/send";
    }

    @Override
    public LinkedHashMap<String, String> toRequest() {
        LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
        form.put("user_id", userId);
        form.put("start_time", startTime);
        form.put("file_time_long", fileTimeLong);
        form.put("file_md5", fileMd5);
        form.put("device_sn", deviceSN);
        form.put("is_test_report", isTestReport ? "1" : "0");
        form.put("user_name", userName);
        form.put("user_age", userAge);
        form.put("user_sex", userSex);
        if (!isEmpty(callbackUrl)) {
            form.put("callback_url", callbackUrl);
        }
        return form;
    }
}
