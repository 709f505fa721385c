package com.calnenex.osdk.network.service.request;

/** Declaration only (see RequestDeclaration). */
public class RegisterRequest extends RequestDeclaration {
    public String appId, appSecret, packageName, user, md5Pwd, sex, age, phone, email;

    public void set(String appId, String appSecret, String packageName, String user, String md5Pwd, String sex,
                    String age, String phone, String email) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.packageName = packageName;
        this.user = user;
        this.md5Pwd = md5Pwd;
        this.sex = sex;
        this.age = age;
        this.phone = phone;
        this.email = email;
    }
}
