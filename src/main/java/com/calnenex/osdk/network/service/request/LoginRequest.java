/*
 * Carries the sign-in fields filled in through set and turns them into the form posted to
 * /user/login, the path OsdkServiceHelper appends to the cloud address.
 */
package com.calnenex.osdk.network.service.request;

import com.calnenex.osdk.network.server.Request;

import java.util.LinkedHashMap;

/** Sign-in: the user's name, the MD5 of the password, and the app's credentials. */
public class LoginRequest extends Request {
    public String user, md5Pwd, appId, appSecret, packageName;

    public void set(String user, String md5Pwd, String appId, String appSecret, String packageName) {
        this.user = user;
        this.md5Pwd = md5Pwd;
        this.appId = appId;
        this.appSecret = appSecret;
        this.packageName = packageName;
    }

    @Override
    public String getApi() {
        return "/user/login";
    }

    /**
     * Keys keep their insertion order in the LinkedHashMap, and a field never set goes in as a
     * null value instead of being left out.
     */
    @Override
    public LinkedHashMap<String, String> toRequest() {
        LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
        form.put("user_name", user);
        form.put("password", md5Pwd);
        form.put("app_id", appId);
        form.put("app_secret", appSecret);
        form.put("package_name", packageName);
        return form;
    }
}
