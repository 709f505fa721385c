package com.pj.collection.common;

public class Constant {
    /** Download address of the new APK, set from the update check's answer. */
    public static String URL_APK_UPDATE;
}
