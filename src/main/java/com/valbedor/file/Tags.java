/*
 * Maps short tag codes such as T01 to display labels, building the lookup table once from the tags
 * pairs in a static initializer.
 */
package com.valbedor.file;

import java.util.HashMap;

/**
 * * @功能描述: xmltag的描述
 */
public class Tags {
    // 制造商
    public final static String MANUFACTURER = "T01";
    // 手机型号
    public final static String MODEL = "T02";
    // 手机操作系统
    public final static String OS_NAME = "T03";
    // 手机操作系统版本
    public final static String OS_VER = "T04";
    // 应用类型
    public final static String APP_NAME = "T05";
    // 应用版本
    public final static String APP_VER = "T06";
    // 心电库
    public final static String ECG_LIB = "T07";

    /**
     * Each row is {code, label}; the static block reads index 0 as the key and index 1 as the
     * value.
     */
    final static String[][] tags = {
            {MANUFACTURER, "制造商"}, {MODEL, "型号"},
            {OS_NAME, "操作系统"}, {OS_VER, "操作系统版本号"},
            {APP_NAME, "客户端类型"}, {APP_VER, "客户端版本号"},
            {ECG_LIB, "ECG_LIB"}
    };


    static HashMap<String, String> tagList;

    static {
        tagList = new HashMap<>();
        for (String[] tag : tags) {
            tagList.put(tag[0], tag[1]);
        }
    }


    public static String getTag(String tag) {
        // Returns null for any code not listed in tags.
        return tagList.get(tag);
    }

}
