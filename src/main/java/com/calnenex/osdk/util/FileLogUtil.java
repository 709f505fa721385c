/*
 * Keeps SDK log lines in one shared in-memory buffer and appends them to a per-day file in the
 * configured directory only when commit() runs. With debug on, each line also goes to logcat.
 * initLog must run first, since nothing is buffered while file output is off. info can commit at
 * once, while error only buffers.
 */
package com.calnenex.osdk.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log file: lines gather in memory and commit() appends them to dir/yyyyMMdd.log.
 * With debug they go to logcat as well.
 */
public class FileLogUtil {
    private static String dir;
    private static boolean writeFile;
    private static boolean debug;
    private static final StringBuilder buffer = new StringBuilder();

    public static synchronized void initLog(String logDir, boolean toFile, boolean isDebug) {
        dir = logDir;
        writeFile = toFile;
        debug = isDebug;
        if (writeFile) {
            new File(dir).mkdirs();
        }
    }

    public static void info(String tag, String msg) {
        info(tag, msg, false);
    }

    /** commitNow writes the log at once */
    public static void info(String tag, String msg, boolean commitNow) {
        if (debug) {
            Log.i(tag, msg);
        }
        add("I", tag, msg);
        if (commitNow) {
            commit();
        }
    }

    public static void error(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
        add("E", tag, msg);
    }

    public static void error(String tag, Exception e) {
        error(tag, ExceptionUtil.getStackTrace(e));
    }

    private static synchronized void add(String level, String tag, String msg) {
        if (writeFile) {
            // Each line holds a millisecond timestamp, the level letter, the tag and the message,
            // and ends in a newline.
            buffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()))
                    .append(' ').append(level).append('/').append(tag).append(": ").append(msg).append('\n');
        }
    }

    public static synchronized void commit() {
        if (!writeFile || buffer.length() == 0) {
            return;
        }
        // The file is named from the date at commit time, so lines buffered before midnight land
        // in the next day's file if committed after it.
        String name = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + ".log";
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, name), true);
            try {
                out.write(buffer.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // The buffer is emptied only after the write and close succeed; on an exception the
            // lines stay and are written again at the next commit.
            buffer.setLength(0);
        } catch (Exception e) {
            Log.e("FileLogUtil", "commit", e);
        }
    }
}
