/*
 * Holds two constant version strings for this library package.
 */
package com.calnenex.osdk.ecgbrowser;

public class Version {
    // osdk的版本号，请勿修改
    public static final String ver = "20151202";

    public static final String code = "1.1";

}
