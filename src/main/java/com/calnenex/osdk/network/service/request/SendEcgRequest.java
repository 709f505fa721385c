package com.calnenex.osdk.network.service.request;

/** Declaration only (see RequestDeclaration). */
public class SendEcgRequest extends RequestDeclaration {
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
}
