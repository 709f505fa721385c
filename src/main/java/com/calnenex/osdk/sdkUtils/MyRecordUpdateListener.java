/*
 * Follows a record's lifecycle as reported by the buffer layer: start, each new data file, finish
 * and error. Start resets the file index and start time, zeroes the display counters and sets both
 * EcgSdkHelper collection flags; finish and error clear the flags and the start time. On finish,
 * the Record from EcgCollectHelper.onStopRecord is analysed on a new thread with ReadRecord,
 * written to the database, queued for upload, and its statistics are sent to the RecordCallback.
 * collectTimeMs and fileNum are static and shared across the process.
 */
package com.calnenex.osdk.sdkUtils;

import com.calnenex.osdk.EcgOpenApi;
import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.RecordUploadTask;
import com.calnenex.osdk.beans.CollectErr;
import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.beans.RecordItem;
import com.calnenex.osdk.chart.ReadRecord;
import com.calnenex.osdk.db.DBApi;
import com.calnenex.osdk.util.DateUtil;
import com.calnenex.osdk.util.ExceptionUtil;
import com.calnenex.osdk.util.FileLogUtil;
import com.calnenex.osdk.util.NumUtil;
import com.valbedor.common.buffer.FileInfo;
import com.valbedor.common.buffer.RecordUpdateListener;
import com.valbedor.file.FileRecord;

/**
 * 此类中的方法用于，提供给外部：记录状态等信息
 */
public class MyRecordUpdateListener implements RecordUpdateListener {
    /**
     * Lazily created single instance, reached only through getInstance.
     */
    private static MyRecordUpdateListener instance;
    private final static String TAG = "MyRecordUpdateListener";
    /**
     * 记录回调
     */
    private EcgOpenApiCallback.RecordCallback mRecordCallback;
    /**
     * 记录开始的时间
     */
    private static long collectTimeMs;//记录开始时间：毫秒
    /**
     * 记录中的文件个数
     */
    private static int fileNum;

    private MyRecordUpdateListener() {
    }

    protected static MyRecordUpdateListener getInstance() {
        if (instance == null) {
            synchronized (MyRecordUpdateListener.class) {
                if (instance == null) {
                    instance = new MyRecordUpdateListener();
                }
            }
        }
        return instance;
    }

    protected EcgOpenApiCallback.RecordCallback getRecordUpdateMessage() {
        return mRecordCallback;
    }

    protected void setRecordUpdateMessage(EcgOpenApiCallback.RecordCallback recordCallback) {
        mRecordCallback = recordCallback;
    }

    /**
     * 开始记录
     */
    @Override
    public void RecordStart(FileRecord record) {
        if (record != null) {
            FileLogUtil.info(TAG, "开始记录 recordId：" + record.recordId + "  path  " + record.path, true);
        } else {
            FileLogUtil.info(TAG, "开始记录 错误：record = null");
        }
        // fileNum is reset first so that the first FileStart of this record gets index 0; a null
        // record is reported with an empty id.
        fileNum = 0;
        collectTimeMs = System.currentTimeMillis();
        if (mRecordCallback != null) {
            mRecordCallback.recordStart(record == null ? "" : "" + record.recordId);
        }
        // Counters are cleared before the collection flags turn on, so the first second counted
        // belongs to this record.
        MyDisplayReadListener.getInstance().clearCounters();
        EcgSdkHelper.setCollection(true);
        EcgSdkHelper.setRealCollection(true);

    }

    /**
     * 创建一个新的文件 存心电数据
     */
    @Override
    public void FileStart(FileInfo file) {
        if (file != null) {
            FileLogUtil.info(TAG, "创建文件 recordId：" + file.recordId + ",name:" + file.fileName);
            RecordItem recordItem = new RecordItem();
            // Only the first file of a record gets fileTime, the compact 14-digit local form of
            // its start time; later files leave it unset.
            if (fileNum == 0) {
                recordItem.fileTime = DateUtil.formatShowLocalTime(file.startTimeMs + "", DateUtil.DATE_FORMAT_LOCAL_ONE);//时间名，记录开始时间
            }
            recordItem.recordId = file.recordId + "";
            recordItem.fileName = file.fileName;
            // Post-increment: the first file gets 0, the next 1, and so on until RecordStart
            // resets it.
            recordItem.fileNum = fileNum++;//该记录的当前记录文件顺序
            EcgCollectHelper.onFileStart(recordItem);
        } else {
            FileLogUtil.info(TAG, "创建文件 错误：file = null");
        }
    }

    /**
     * 文件记录完成
     */
    @Override
    public void FileFinished(FileInfo file, FileRecord record) {
        // Closing a file only logs; nothing else tracks it.
        if (file != null) {
            FileLogUtil.info(TAG, "关闭文件 recordId：" + file.recordId + ",name:" + file.fileName);
        }
    }

    /**
     * 记录结束
     */
    @Override
    public void RecordFinished(final FileRecord record) {
        // Flags go off first, so ECG packages that arrive during the rest of this method are no
        // longer counted or sent as recorded data.
        collectTimeMs = 0;
        EcgSdkHelper.setCollection(false);
        EcgSdkHelper.setRealCollection(false);
        Record finalRecord = null;
        if (record != null) {
            FileLogUtil.info(TAG, "结束记录 recordId：" + record.recordId + "  path  " + record.path);
            finalRecord = EcgCollectHelper.onStopRecord(record);

            // recordEnd fires before analysis starts, so statistics always arrive later and from
            // another thread.
            if (mRecordCallback != null) {
                mRecordCallback.recordEnd(record.recordId + "");
            }
            otherProcessing(record, finalRecord);
        } else {
            // A missing record still yields recordEnd and recordStatistics, with null and zero
            // values, so callers waiting for either get an answer.
            FileLogUtil.info(TAG, "结束记录错误 fileRecord = null");
            if (mRecordCallback != null) {
                mRecordCallback.recordEnd(null);
                mRecordCallback.recordStatistics(null, 0, null, null, 0);
            }
        }
        FileLogUtil.commit();
    }

    private void otherProcessing(final FileRecord fileRecord, final Record record) {
        // The analysis reads files from disk on a fresh thread, and the callbacks below run on
        // that thread, not the caller's.
        new Thread() {
            @Override
            public void run() {
                try {
                    ReadRecord rr = new ReadRecord(record, EcgOpenApi.getRootDir() + "/");
                    int[] temp = rr.getHeartArr();
                    int[] algorithmArr = rr.getAlgorithmArr();
                    record.averageHeartRate = rr.getAverageRate() + "";
                    // A negative first heart-rate entry is stored as "0" instead of its value.
                    if (temp[0] < 0) {
                        record.normalRange = "0";
                    } else {
                        record.normalRange = temp[0] + "";
                    }
                    if (algorithmArr[0] < 0) {
                        record.suspectedRisk = "0";
                    } else {
                        // The risk value is the sum of the second and third entries, e.g. {10, 3,
                        // 4} gives "7"; a negative first entry gives "0" instead.
                        int result = algorithmArr[1] + algorithmArr[2];
                        record.suspectedRisk = result + "";
                    }
                    record.heartRectPercentages = temp;
                    record.rhythmRectPercentages = algorithmArr;
                    record.rhythmType = rr.getRhythmType();

                    // Saved before being queued for upload, so the database holds the analysed
                    // values first.
                    DBApi.getInstance().updateRecord(record);
                    RecordUploadTask.getInstance().put(record);

                    if (mRecordCallback != null) {
                        mRecordCallback.recordStatistics(fileRecord.recordId + "", NumUtil.parseInt(record.averageHeartRate),
                                record.heartRectPercentages, record.rhythmRectPercentages, record.rhythmType);
                    }
                } catch (Exception e) {
                    // Any failure in reading, analysis or saving ends here and reports empty
                    // statistics with a null id.
                    e.printStackTrace();
                    if (mRecordCallback != null) {
                        mRecordCallback.recordStatistics(null, 0, null, null, 0);
                    }
                }
            }
        }.start();
    }

    @Override
    public String nameFile(long recordId, int index) {
        return null;
    }

    @Override
    public void UpdateSeconds(long ms, int sample) {

    }

    @Override
    public void RecordError(Exception e) {
        // A null exception is not logged, but state is still reset and the failure is reported
        // with the text "RecordError".
        if (e != null) {
            FileLogUtil.error(TAG, ExceptionUtil.getStackTrace(e));
            FileLogUtil.commit();
        }
        collectTimeMs = 0;
        EcgSdkHelper.setCollection(false);
        EcgSdkHelper.setRealCollection(false);
        if (mRecordCallback != null) {
            mRecordCallback.startFailed(new CollectErr(10011, e == null ? "RecordError" : e.getMessage()));
        }
    }

    /**
     * Start time of the running record in epoch milliseconds, or 0 before any record and after a
     * finish or error.
     */
    public static long getCollectTimeMs() {
        return collectTimeMs;
    }

}
