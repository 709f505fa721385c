/*
 * Holds a fixed pair of an int code and its message. The one-argument constructor looks the
 * message up in defaultMsg's fixed table, and toString joins the two with a colon.
 */
package com.calnenex.osdk.beans;

/**
 * An error the open SDK hands to the app: a code and its message. The one-argument form takes the
 * message the SDK gives its own codes (the server's codes come with theirs).
 */
public class ErrInfo {
    private final int code;
    private final String msg;

    public ErrInfo(int code) {
        // Delegates with the table's text, so new ErrInfo(10002).getMsg() returns "参数错误".
        this(code, defaultMsg(code));
    }

    public ErrInfo(int code, String msg) {
        // msg is kept exactly as given, null included, in which case toString prints "null" after
        // the colon.
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Any code not listed falls to default and gets its number appended, e.g. 404 gives "错误码:404".
     */
    private static String defaultMsg(int code) {
        switch (code) {
            case 10001: return "SDK未初始化";
            case 10002: return "参数错误";
            case 10007: return "服务器错误";
            case 10008: return "网络错误";
            case 10011: return "未知错误";
            case 20003: return "没有设备连接";
            case 20004: return "心电图数据可能还没有出来";
            case 20005: return "已经存在记录在运行";
            case 30010: return "注册参数正确";
            case 30011: return "用户名错误";
            case 30012: return "密码错误";
            case 30013: return "年龄错误";
            case 30014: return "性别错误";
            case 30015: return "手机号错误";
            case 30016: return "邮箱错误";
            case 50001: return "姓名、年龄或性别为空";
            case 50002: return "文件不存在";
            case 50003: return "文件读取错误";
            case 50004: return "文件MD5为空";
            case 50005: return "数字格式错误";
            case 50006: return "文件过长";
            case 60001: return "报告id为空";
            case 70001: return "报告id为空";
            case 70002: return "回复内容为空";
            default: return "错误码:" + code;
        }
    }

    @Override
    public String toString() {
        // Code, a colon, then the message, e.g. "10008:网络错误" for new ErrInfo(10008).
        return code + ":" + msg;
    }
}
