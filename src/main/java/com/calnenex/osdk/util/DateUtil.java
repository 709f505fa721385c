/*
 * Converts between epoch millisecond values and local date strings with SimpleDateFormat in the
 * device's default time zone, and counts whole days between two dates. Every method builds a new
 * formatter per call. The conversion methods choose the output pattern by an integer code from the
 * constant groups. Those codes repeat 1 to 5 across groups and only mean something to the matching
 * method. Most failures are caught and become "", Integer.MAX_VALUE, 0 or null rather than being
 * thrown.
 */
package com.calnenex.osdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期操作辅助工具类
 */
public class DateUtil {
    //日期显示格式
    public static final int DATE_FORMAT_LOCAL_ONE = 1;//本地显示格式 yyyyMMddHHmmss
    public static final int DATE_FORMAT_LOCAL_TWO = 2;//本地显示格式 HH-mm-ss
    public static final int DATE_FORMAT_LOCAL_THREE = 3;//本地显示格式 yyyy-MM-dd
    public static final int DATE_FORMAT_LOCAL_FOUR = 4;//本地显示格式 yyyy-MM-dd HH:mm:ss

    /**
     * These codes are read by formatShowLocalTimeBack, whose input is always the compact 14-digit
     * form.
     */
    public static final int DATE_FORMAT_LOCAL_BACK_ONE = 1;//本地转时间戳 yyyyMMddHHmmss -> long
    public static final int DATE_FORMAT_LOCAL_BACK_TWO = 2;//本地转换格式 yyyyMMddHHmmss -> HH-mm-ss
    public static final int DATE_FORMAT_LOCAL_BACK_THREE = 3;//本地转换格式 yyyyMMddHHmmss -> yyyy-MM-dd
    public static final int DATE_FORMAT_LOCAL_BACK_FOUR = 4;//本地转换格式 yyyyMMddHHmmss -> yyyy-MM-dd HH:mm:ss
    public static final int DATE_FORMAT_LOCAL_BACK_FIVE = 5;//本地转换格式 yyyyMMddHHmmss -> yyyy-MM-dd HH:mm

    /**
     * Read by formatShowServiceTimeBack; code 1 returns epoch milliseconds as a string.
     */
    public static final int DATE_FORMAT_SERVICE_BACK_ONE = 1;//本地转时间戳 yyyy-MM-dd HH:mm:ss -> long
    public static final int DATE_FORMAT_SERVICE_BACK_TWO = 2;//服务式转换格式 yyyy-MM-dd HH:mm:ss -> HH-mm-ss
    public static final int DATE_FORMAT_SERVICE_BACK_THREE = 3;//服务式转换格式 yyyy-MM-dd HH:mm:ss -> yyyy-MM-dd
    public static final int DATE_FORMAT_SERVICE_BACK_FOUR = 4;//服务式转换格式 yyyy-MM-dd HH:mm:ss -> yyyyMMddHHmmss
    public static final int DATE_FORMAT_SERVICE_BACK_FIVE = 5;//服务式转换格式 yyyy-MM-dd HH:mm:ss -> yyyy-MM-dd HH:mm

    /**
     * 时间戳转成可读时间
     * dateFormat 格式说明
     * 1=yyyyMMddHHmmss 2=HH-mm-ss
     */
    public static String formatShowLocalTime(String timeStamp, int dateFormat) {
        try {
            // The string must be whole epoch milliseconds; a non-numeric value throws, and the
            // method returns "".
            Date d = new Date(Long.parseLong(timeStamp));
            SimpleDateFormat sdf = null;
            if (dateFormat == 1) {
                sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            } else if (dateFormat == 2) {
                sdf = new SimpleDateFormat("HH-mm-ss", Locale.CHINA);
            } else if (dateFormat == 3) {
                sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            } else if (dateFormat == 4) {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            }
            // Codes other than 1 to 4 leave sdf null, so format throws and the catch returns "".
            return sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Parses a compact 14-digit local time and either returns its epoch milliseconds as text (code
     * 1) or reformats it (codes 2 to 5); a time part of 083005 becomes 08-30-05 with code 2. Parse
     * errors and unknown codes return "".
     */
    public static String formatShowLocalTimeBack(String timeStamp, int dateFormat) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            Date date = simpleDateFormat.parse(timeStamp);
            long timestamp = date.getTime();

            Date d = new Date(timestamp);
            SimpleDateFormat sdf = null;
            if (dateFormat == 1) {
                return timestamp + "";
            } else if (dateFormat == 2) {
                sdf = new SimpleDateFormat("HH-mm-ss", Locale.CHINA);
            } else if (dateFormat == 3) {
                sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            } else if (dateFormat == 4) {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            } else if (dateFormat == 5) {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            }
            return sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Works like formatShowLocalTimeBack, but the input uses the separated pattern; code 4 turns
     * it into the compact 14-digit form.
     */
    public static String formatShowServiceTimeBack(String timeStamp, int dateFormat) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date date = simpleDateFormat.parse(timeStamp);
            long timestamp = date.getTime();

            Date d = new Date(timestamp);
            SimpleDateFormat sdf = null;
            if (dateFormat == 1) {
                return timestamp + "";
            } else if (dateFormat == 2) {
                sdf = new SimpleDateFormat("HH-mm-ss", Locale.CHINA);
            } else if (dateFormat == 3) {
                sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            } else if (dateFormat == 4) {
                sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            } else if (dateFormat == 5) {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            }
            return sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 与当前时间进行比较
     *
     * @param sameDay 某个日期
     */
    public static synchronized int getDate2Today(String sameDay, String formatStr) {
        // Today is formatted with the same pattern, so it loses the same precision as the other
        // date; with a date-only pattern the time of day is dropped.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.CHINA);
        String nowDay = sdf.format(new Date());
        return getDate2Date(nowDay, sameDay, formatStr);
    }

    /**
     * 日期1 与 日期2 比较
     *
     * @param sameDay 需要比较的日期
     * @return int 日期1到日期2相差的天数，解析失败返回 Integer.MAX_VALUE
     */
    public static synchronized int getDate2Date(String nowDay, String sameDay, String formatStr) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatStr, Locale.CHINA);
            long oldTime = simpleDateFormat.parse(nowDay).getTime();
            long nowTime = simpleDateFormat.parse(sameDay).getTime();
            // The result is the second date minus the first in days; one day is 86,400,000 ms and
            // the division truncates toward zero, so 36 hours later gives 1 and 36 hours earlier
            // gives -1.
            long betweenDays = (nowTime - oldTime) / (24 * 3600 * 1000);
            return (int) betweenDays;
        } catch (Exception e) {
            e.printStackTrace();
            return Integer.MAX_VALUE;
        }
    }

    /**
     * 转换日期
     *
     * @param strTime 字符串格式日期
     * @param format  格式
     * @return 时间戳 毫秒
     */
    public static long stringToLong(String strTime, String format) {
        Date date = stringToDate(strTime, format);
        if (date == null) {
            // A parse failure returns 0, the same value as the epoch itself.
            return 0;
        } else {
            return date.getTime();
        }
    }

    /**
     * 转换日期
     *
     * @param strTime 字符串格式日期
     * @param format  格式
     */
    public static Date stringToDate(String strTime, String format) {
        // Unlike the other methods, this formatter uses the default locale; an invalid pattern
        // throws IllegalArgumentException, which is not caught.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = formatter.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when the text does not match the pattern.
        return date;
    }
}
