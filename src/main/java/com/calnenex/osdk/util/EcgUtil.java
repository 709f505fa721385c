/*
 * Parses strings to numbers leniently, returning 0 or false instead of throwing. It also converts
 * compact 14-digit times to timestamps in seconds and handles the files of a record stored under
 * EcgOpenApi.getRootDir()/createRecordTime. zipRecord packs that directory's XML description and
 * data files into one zip and sets the record's md5. The delete methods remove the directory or
 * the database row, swallowing errors.
 */
package com.calnenex.osdk.util;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.calnenex.osdk.EcgOpenApi;
import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.beans.RecordItem;
import com.calnenex.osdk.db.DBApi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EcgUtil {

    public static short parseShort(String num) {
        if ("".equals(num))
            return 0;
        try {
            // An out-of-range value such as "40000", or a null string, throws
            // NumberFormatException and returns 0.
            return Short.parseShort(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 将字符串转换成int
     */
    public static int parseInt(String num) {
        if ("".equals(num))
            return 0;
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 将字符串转换成long
     */
    public static long parseLong(String num) {
        if ("".equals(num))
            return 0;
        try {
            return Long.parseLong(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static double parseDouble(String num) {
        if ("".equals(num))
            return 0;
        try {
            // Any exception is caught, so null also gives 0.
            return Double.parseDouble(num);
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloat(String num) {
        if ("".equals(num))
            return 0;
        try {
            return Float.parseFloat(num);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean parseBoolean(String value) {
        if ("".equals(value))
            return false;
        try {
            // Any text other than "true", in any letter case, gives false.
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            return false;
        }
    }

    //yyyyMMddHHmmss 转成秒级时间戳
    public static String time2Timestamp(String time) {
        try {
            if (TextUtils.isEmpty(time)) return "";
            long ts = 0;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            Date date = format.parse(time);
            ts = date.getTime();
            // Integer division drops the milliseconds, e.g. 1,500,999 ms gives "1500".
            return String.valueOf(ts / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //zip操作，把数据打包成 zip文件
    @WorkerThread
    public static File zipRecord(Record record) {
        String rootDir = EcgOpenApi.getRootDir() + "/" + record.createRecordTime + "/";
        String xmlPath = rootDir + record.createRecordTime + ".xml";
        // The XML is written first; if that fails, no zip is made and null is returned.
        boolean result = XmlUtil.saveRecordToXml(record, xmlPath);
        if (!result) {
            return null;
        }
        ArrayList<RecordItem> list = record.recordItems;
        int len = list.size();
        // Slot 0 holds the XML and each record item adds its _main.MED file in list order, so two
        // items give an array of three.
        File[] file = new File[len + 1];
        file[0] = new File(xmlPath);
        for (int i = 0; i < len; i++) {
            String filePath = rootDir + list.get(i).fileName + "_main.MED";
            file[i + 1] = new File(filePath);
        }
        try {
            File zipFile = new File(rootDir + record.createRecordTime + ".zip");
            ZipUtil.ZipFiles(zipFile, record.createRecordTime, file);
            record.md5 = MD5Util.getFileMD5String(zipFile);
            // The XML is deleted only after a successful zip and hash; on an exception it stays in
            // place and null is returned.
            file[0].delete();
            return zipFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //删除本地记录文件
    public static void delRecordOfLocalFile(Record record) {
        if (record != null) {
            try {
                // Removes the whole record directory, the data files and any zip inside it
                // included.
                String filePath = EcgOpenApi.getRootDir() + "/" + record.createRecordTime;
                File file = new File(filePath);
                deleteDir(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //删除数据库中的指定记录
    public static void delRecordOfDB(Record record) {
        if (record != null) {
            try {
                DBApi.getInstance().removeRecord(record.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // Children are removed depth first, and the walk stops at the first failure, leaving
            // the rest in place.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // Plain files are deleted here directly, since a non-directory skips the loop.
        return dir.delete();
    }
}
