package com.calnenex.osdk.beans;

/** The logged-in user as SdkPreference keeps it; userState "1" is a valid user. */
public class UserInfo {
    public String userName;
    public String password;
    public String userState;
}
