package com.calnenex.osdk.network.service.request;

/** Declaration only (see RequestDeclaration). */
public class LoginRequest extends RequestDeclaration {
    public String user, md5Pwd, appId, appSecret, packageName;

    public void set(String user, String md5Pwd, String appId, String appSecret, String packageName) {
        this.user = user;
        this.md5Pwd = md5Pwd;
        this.appId = appId;
        this.appSecret = appSecret;
        this.packageName = packageName;
    }
}
