/*
 * Gathers the sign-up fields through set and builds the form posted to /user/register.
 */
package com.calnenex.osdk.network.service.request;

import com.calnenex.osdk.network.server.Request;

import java.util.LinkedHashMap;

/**
 * A new user: the app's credentials, the name, the MD5 of the password, sex ("1"/"2"), age, and the
 * phone and email when given.
 */
public class RegisterRequest extends Request {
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

    @Override
    public String getApi() {
        return "/user/register";
    }

    /**
     * The seven required keys go in whatever their value, null included. Phone and email are added
     * only when the inherited isEmpty reports them as not empty, so an empty phone leaves its key
     * out of the form entirely.
     */
    @Override
    public LinkedHashMap<String, String> toRequest() {
        LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
        form.put("app_id", appId);
        form.put("app_secret", appSecret);
        form.put("package_name", packageName);
        form.put("user_name", user);
        form.put("password", md5Pwd);
        form.put("sex", sex);
        form.put("age", age);
        if (!isEmpty(phone)) {
            form.put("phone", phone);
        }
        if (!isEmpty(email)) {
            form.put("email", email);
        }
        return form;
    }
}
