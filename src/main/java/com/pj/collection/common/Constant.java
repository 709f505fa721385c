package com.pj.collection.common;

public class Constant {
    /** The update check's address: a setting, pointed at the backend that serves the app. */
    public static String URL_CHECK_UPDATE = "http://localhost:8080/app/version";
    /** Download address of the new APK, set from the update check's answer. */
    public static String URL_APK_UPDATE;
}
