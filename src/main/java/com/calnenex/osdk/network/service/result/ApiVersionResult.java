/*
 * Reads the server's interface version from the response data and compares it with the SDK's own
 * VERSION. A response counts as OK only when the SDK version is equal to or newer than the
 * server's. parse runs the base parse first so that data is filled, then stores the comparison in
 * compare, which isOk reads afterwards.
 */
package com.calnenex.osdk.network.service.result;

import com.calnenex.osdk.network.server.ResultParser;

/**
 * @Description android端服务器接口版本号
 */

public class ApiVersionResult extends BjBaseResult {

    public static final String VERSION_JAR = "1.5.20";//心电雷达图sdk版本号
    public static final String VERSION = "2.1.1";//android端网络接口版本号

    private String serverVersion = "";//服务器返回的网络接口版本号
    private int compare = 0;//服务器与SDK的网络接口版本号比较大小

    public ApiVersionResult(ResultParser parser) {
        super(parser);
    }

    @Override
    public void parse() {//解析后台返回的版本号
        super.parse();
        try {
            serverVersion = getValueByKey("version", data);
            // Versions are compared part by part as numbers, so "2.1.1" against "2.0.9" gives a
            // positive result and against "2.1.1" gives 0.
            compare = compareVersion(VERSION, serverVersion);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int httpCode() {
        // With no data or no version, the reported HTTP code is 0 whatever the real status was, so
        // callers see a failure.
        if(isEmpty(data) || isEmpty(serverVersion)) {
            return 0;
        }
        return super.httpCode();
    }

    @Override
    public boolean isOk() {
        if(isEmpty(data) || isEmpty(serverVersion)) {
            return false;
        }
        // A sign of 0 or above means the SDK is at or above the server; for example, server "2.2"
        // against "2.1.1" gives 1 vs 2 in the second part, which is negative, so isOk is false.
        return compare >= 0 ? true : false;
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A missing part counts as "0", so "2.1" and "2.1.0" compare equal.
            String p = i < x.length ? x[i].trim() : "0";
            String q = i < y.length ? y[i].trim() : "0";
            int c;
            try {
                c = Integer.valueOf(p).compareTo(Integer.valueOf(q));
            } catch (NumberFormatException e) {
                // A part that is not a number falls back to string order, and the result can then
                // be any int, not just -1 or 1.
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

}
