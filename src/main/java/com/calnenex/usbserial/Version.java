/*
 * Holds version constants as static strings for the file format, the underlying serial library and
 * this build.
 */
package com.calnenex.usbserial;

public class Version {

    void ver20131223_1752() {

    }

    void ver20140114_0901() {
    }

    void ver20140217_1716() {
    }

    void ver20140402_1116() {
    }

    public final static String fileDocCode = "3.0";// 文件格式版本
    public static final String d2xxLibVer = "usbserial:" + "0.2.0-pre";// 底层库D2xx的版本
    public static final String ver = "20171207T1039";

}
