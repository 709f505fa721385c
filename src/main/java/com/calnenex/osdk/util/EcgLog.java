/*
 * Wraps android.util.Log behind one static DEBUG switch, which is on by default and set through
 * initLog; each method returns without logging while it is off. A null message or throwable is
 * dropped silently. Overloads that take an Object use its simple class name as the tag, and
 * overloads without a tag use ecg_osdk_debug.
 */
package com.calnenex.osdk.util;

import android.util.Log;

/**
 * 调试使用 Log.e Log.d
 */
public class EcgLog {
    private static boolean DEBUG = true;// 是否DEBUG状态，true为开启log打印
    private static final String DEBUG_TAG = "ecg_osdk_debug";

    public static void initLog(boolean debug) {
        DEBUG = debug;
    }

    public static boolean getDebug() {
        return DEBUG;
    }

    public static void e(Object object, String msg) {
        if (!DEBUG) return;
        if (msg == null) return;
        Log.e(getPureClassName(object), msg);
    }

    public static void e(String tag, String msg) {
        if (!DEBUG) return;
        if (msg == null) return;
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (!DEBUG) return;
        // Both the message and the throwable must be non-null; a message alone is not logged.
        if (msg == null || tr == null) return;
        Log.e(tag, msg, tr);
    }

    public static void e(String tag, Throwable tr) {
        if (!DEBUG) return;
        if (tr == null) return;
        // The tag doubles as the message text.
        Log.e(tag, tag, tr);
    }

    public static void e(String msg) {
        if (!DEBUG) return;
        if (msg == null) return;
        Log.e(DEBUG_TAG, msg);
    }

    public static void d(Object object, String msg) {
        if (!DEBUG) return;
        if (msg == null) return;
        Log.d(getPureClassName(object), msg);
    }

    public static void d(String tag, String msg) {
        if (!DEBUG) return;
        if (msg == null) return;
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (!DEBUG) return;
        if (msg == null || tr == null) return;
        Log.d(tag, msg, tr);
    }

    public static void d(String msg) {
        if (!DEBUG) return;
        if (msg == null) return;
        Log.d(DEBUG_TAG, msg);
    }

    public static void i(Object object, String msg) {
        if (!DEBUG) return;
        if (msg == null) return;
        Log.i(getPureClassName(object), msg);
    }

    public static void i(String msg) {
        if (!DEBUG) return;
        if (msg == null) return;
        Log.i(DEBUG_TAG, msg);
    }

    public static void w(Object object, String msg) {
        if (!DEBUG) return;
        if (msg == null) return;
        Log.w(getPureClassName(object), msg);
    }

    public static void w(String msg) {
        if (!DEBUG) return;
        if (msg == null) return;
        Log.w(DEBUG_TAG, msg);
    }

    public static void jw(Object object, Throwable tr) {
        if (!DEBUG) return;
        if (tr == null) return;
        // Logged with an empty message, so only the tag and the stack trace show.
        Log.w(getPureClassName(object), "", tr);
    }

    public static void je(Object object, Throwable tr) {
        if (!DEBUG) return;
        if (tr == null) return;
        Log.e(getPureClassName(object), "", tr);
    }

    private static String getPureClassName(Object object) {
        // The object must not be null; a String is used as the tag itself, and otherwise the
        // package is stripped, e.g. com.example.Foo gives Foo and a nested class a.B$C gives B$C.
        String name = object.getClass().getName();
        if ("java.lang.String".equals(name)) {
            return object.toString();
        }
        int dot = name.lastIndexOf('.');
        // A name with no dot is returned whole.
        return (dot > 0 ? name.substring(dot + 1) : name);
    }
}
