/*
 * Keeps one background thread that uploads recorded sessions to the server, retrying every 30
 * seconds until each one succeeds or is cancelled. Callers hand records to put(), which screens
 * them and parks them in tempRecord under that map's lock. The worker moves parked entries into
 * recordHashMap after each sleep, then uploads each entry when the network is up and no recording
 * is running. Each attempt zips the record, sends it, saves its status, notifies the optional
 * callback and broadcasts completion. checkNoUploadRecord() scans the user's stored records on a
 * separate thread, rebuilding interrupted ones and feeding pending or failed ones back through
 * put().
 */
package com.calnenex.osdk;

import android.content.Intent;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.beans.RecordItem;
import com.calnenex.osdk.chart.ReadRecord;
import com.calnenex.osdk.db.DBApi;
import com.calnenex.osdk.network.service.control.OsdkServiceHelper;
import com.calnenex.osdk.network.service.request.UploadRequest;
import com.calnenex.osdk.network.service.result.BjResultParser;
import com.calnenex.osdk.network.service.result.UploadResult;
import com.calnenex.osdk.sdkUtils.EcgSdkHelper;
import com.calnenex.osdk.util.DateUtil;
import com.calnenex.osdk.util.EcgLog;
import com.calnenex.osdk.util.EcgUtil;
import com.calnenex.osdk.util.ExceptionUtil;
import com.calnenex.osdk.util.FileLogUtil;
import com.calnenex.osdk.util.NumUtil;
import com.calnenex.osdk.util.SdkPreference;
import com.valbedor.file.MedFileWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description :上传线程任务
 */

public class RecordUploadTask {
    private static final String TAG = "RecordUploadTask";

    /**
     * 上传完成后，广播
     */
    public static final String RECORD_UPLOAD_COMPLETE_ACTION = "RecordUploadComplete";

    /**
     * Intake queue written by callers; its monitor also serves as the lock for every handoff
     * between callers and the worker thread.
     */
    private static LinkedHashMap<String, UploadInfo> tempRecord = new LinkedHashMap<String, UploadInfo>();
    /**
     * Working set read only by the worker; entries stay here across cycles until their status
     * becomes 41 or 43.
     */
    private static LinkedHashMap<String, UploadInfo> recordHashMap = new LinkedHashMap<String, UploadInfo>();
    /**
     * True while the worker is in, or about to enter, its 30-second sleep, so callers interrupt it
     * only then.
     */
    private volatile boolean isSleep = false;
    private UploadThread uploadThread;
    private DBApi dbApi;

    private static RecordUploadTask instance = new RecordUploadTask();

    /**
     * The worker thread starts as soon as the singleton is built, which happens when the class is
     * first used.
     */
    private RecordUploadTask() {
        dbApi = DBApi.getInstance();
        uploadThread = new UploadThread();
        uploadThread.start();
    }

    public static RecordUploadTask getInstance() {
        return instance;
    }

    /**
     * Restarts the worker if it has died and wakes it if it is sleeping, so queued records are
     * handled without waiting out the rest of the 30 seconds.
     */
    protected void check() {
        if (!uploadThread.isAlive()) {
            uploadThread = new UploadThread();
            uploadThread.start();
        }
        if (isSleep) {
            uploadThread.interrupt();//唤醒线程
        }
    }

    public void put(Record record) {
        put(record, null);
    }

    /**
     * Records with no uid or no fileUniqueId are dropped silently, and canUpload() may delete a
     * record outright. A record already in either map is only logged, so each fileUniqueId is
     * queued at most once.
     */
    public void put(final Record record, RecordUploadCallback recordUploadCallback) {
        if (TextUtils.isEmpty(record.uid)) {
            FileLogUtil.error(TAG, "游客数据，不上传");
            return;
        }
        if (TextUtils.isEmpty(record.fileUniqueId)) {
            return;
        }
        if (!uploadThread.isAlive()) {
            uploadThread = new UploadThread();
            uploadThread.start();
        }
        synchronized (tempRecord) {
            if (recordHashMap.containsKey(record.fileUniqueId) || tempRecord.containsKey(record.fileUniqueId)) {
                EcgLog.e("报告：" + record.fileUniqueId + "本条记录正在上传中！");
            } else {
                if (canUpload(record)) {
                    tempRecord.put(record.fileUniqueId, new UploadInfo(record, recordUploadCallback));//放入
                }
            }
            // The wake-up happens even when nothing new was queued.
            if (isSleep) {
                uploadThread.interrupt();//唤醒线程
            }
        }
    }

    /**
     * Not a pure check: on a missing duration, a duration under 5 or a missing deviceId it sets
     * status 43 and deletes the record from the database and from local storage. For example,
     * duration "4" is deleted and "5" passes. A status of 41 (already uploaded) is rejected
     * without deleting anything.
     */
    private boolean canUpload(Record record) {
        if (record.dataFileStatus == 41) {
            EcgLog.e("已经上传过，无需上传");
            return false;
        }
        if (TextUtils.isEmpty(record.duration)) {//没有时长
            record.dataFileStatus = 43;
            EcgUtil.delRecordOfDB(record);
            EcgUtil.delRecordOfLocalFile(record);
            EcgLog.e("取消本次上传操作！检查到时长为0 或者低于5秒，删除 报告id为：" + record.id + "的报告。");
            return false;
        }
        if (NumUtil.parseInt(record.duration) < 5) {//时间低于5秒
            record.dataFileStatus = 43;
            EcgUtil.delRecordOfDB(record);
            EcgUtil.delRecordOfLocalFile(record);
            EcgLog.e("取消本次上传操作！检查到时长为0 或者低于5秒，删除 报告id为：" + record.id + "的报告。");
            return false;
        }
        if (TextUtils.isEmpty(record.deviceId)) {
            record.dataFileStatus = 43;
            EcgUtil.delRecordOfDB(record);
            EcgUtil.delRecordOfLocalFile(record);
            EcgLog.e("取消本次上传操作！检查到设备sn码为空，删除 报告id为：" + record.id + "的报告。");
            return false;
        }
        return true;
    }

    /**
     * Runs canUpload() again because a record can sit in recordHashMap for many cycles after it
     * was queued. Any attempt that gets past that check and tries the upload ends in
     * completeTask().
     */
    @WorkerThread
    private void startUploadRecord(Record record, RecordUploadCallback callback) {
        if(!canUpload(record)){
            return;
        }
        EcgLog.e("上传Record---> \n" + record.toString());
        boolean isSuccess = false;
        File zipFile = null;
        try {
            // A null zip leads to the early return below. The finally block still runs
            // completeTask() with isSuccess false, but FileLogUtil.commit() is skipped.
            zipFile = EcgUtil.zipRecord(record);//压缩文件
            if (zipFile != null) {
                UploadRequest uploadRequest = new UploadRequest();
                uploadRequest.userId = record.uid;
                uploadRequest.fileId = record.fileUniqueId;
                // createRecordTime is stored in the same yyyyMMddHHmmss form parsed during
                // recovery below. The server receives it as a timestamp.
                uploadRequest.fileStartTime = EcgUtil.time2Timestamp(record.createRecordTime);//修改时间格式为时间戳
                uploadRequest.fileTimeLong = record.duration;
                uploadRequest.fileSize = record.size;
                uploadRequest.fileMd5 = record.md5;

                uploadRequest.averageHeartRate = record.averageHeartRate;
                uploadRequest.normalRange = record.normalRange;
                uploadRequest.abnormalRhythm = record.suspectedRisk;
                uploadRequest.deviceSN = record.deviceId;

                uploadRequest.setFile(zipFile);

                UploadResult result = new UploadResult(new BjResultParser());
                OsdkServiceHelper.getInstance().UploadServer(uploadRequest, result);
                // Success needs both a transport status of 200 and an application code of 200, 911
                // or 951. On any other result the status is left unchanged, so the entry stays in
                // recordHashMap and is retried on the next cycle.
                if (result.httpCode() == 200) {
                    int code = result.getCode();
                    if (code == 200 || code == 911 || code == 951) {
                        //请求成功
                        record.dataFileStatus = 41;
                        isSuccess = true;
                        FileLogUtil.info(TAG, "记录上传成功！");
                    } else {
                        FileLogUtil.info(TAG, "记录上传失败:getCode=" + result.getCode());
                    }
                } else {
                    FileLogUtil.info(TAG, "记录上传失败:httpCode=" + result.httpCode());
                }
            } else {
                // finally reports completion
                return;
            }
        } catch (Exception e) {
            FileLogUtil.error(TAG, "记录上传失败！\n" + ExceptionUtil.getStackTrace(e));
        } finally {
            // The zip is temporary and is deleted whether the upload worked or not.
            if (zipFile != null) {
                zipFile.delete();
            }
            completeTask(isSuccess, record, callback);
        }
        FileLogUtil.commit();
    }

    /**
     * Persists the record whatever the outcome, so a status of 41 reaches the database before
     * listeners hear of the upload.
     */
    private void completeTask(boolean isSuccess, Record record, RecordUploadCallback callback) {
        dbApi.updateRecord(record);
        if (callback != null) {
            callback.onUploadFinish(isSuccess, record);
        }
        // The broadcast is sent on failure as well. Receivers get only the two ids, so they must
        // read the stored record to learn the outcome.
        Intent intent = new Intent();
        intent.setAction(RECORD_UPLOAD_COMPLETE_ACTION);
        intent.putExtra("fileUniqueId", record.fileUniqueId);
        intent.putExtra("serverFileId", record.serverFileId);
        EcgOpenApi.getInstance().getAppContext().sendBroadcast(intent);
    }

    /**
     * The lock covers only the login and recording checks and the start of the scan thread, not
     * the scan itself, so two calls can scan at the same time.
     */
    protected synchronized void checkNoUploadRecord() {
        EcgLog.e("checkNoUploadRecord", "检查 未上传的报告！");
        if (TextUtils.isEmpty(SdkPreference.getInstance().getLoginUserId())) {
            EcgLog.e("checkNoUploadRecord", "用户未登录，取消");
            return;
        }
        if (EcgSdkHelper.isCollection()) {
            EcgLog.e("checkNoUploadRecord", "正在记录中，取消！");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                DBApi dbApi;
                String dayDir;
                ArrayList<RecordItem> recordItems;
                try {
                    dbApi = DBApi.getInstance();
                    //获取用户的所有报告
                    ArrayList<Record> mRecords = dbApi.getAllRecordWithException(SdkPreference.getInstance().getLoginUserId());
                    // A user with no stored records ends the scan here.
                    if (mRecords.size() == 0) {
                        EcgLog.e("checkNoUploadRecord", "没有未上传记录！");
                        return;
                    }
                    for (int i = 0; i < mRecords.size(); i++) {

                        Record record = mRecords.get(i);

                        // Status 11 marks a recording that was cut off. The scan repairs its
                        // files, rebuilds its duration, size and statistics, marks it 12 and
                        // queues it.
                        if (11 == record.dataFileStatus) {//发现异常中断的报告
                            FileLogUtil.info("checkNoUploadRecord", "发现异常中断的报告，开始处理！");
                            // Segment files live in a folder named after createRecordTime under
                            // the SDK root directory.
                            dayDir = EcgOpenApi.getInstance().getRootDir() + "/" + record.createRecordTime;
                            recordItems = dbApi.getRecordItem(record.id);

                            if (recordItems.size() == 0) {//没有录制记录
                                record.dataFileStatus = 43;
                                EcgUtil.delRecordOfDB(record);
                                EcgUtil.delRecordOfLocalFile(record);
                                FileLogUtil.error("checkNoUploadRecord", "recordItems.size() == 0，删除异常且无法恢复的数据");
                                // continue moves on to the next record in the scan.
                                continue;
                            }

                            // File.lastModified() returns 0 for a missing file, so a missing last
                            // segment lands in the zero check below.
                            long errFileLastModifiedTime = 0;
                            try {
                                // The end of the recording is taken from the last segment's main
                                // file, which is the file written last.
                                RecordItem lastRecordItem = recordItems.get(recordItems.size() - 1);
                                String fileNamePath = dayDir + "/" + lastRecordItem.fileName;
                                String errFilePath = fileNamePath + "_main.MED";
                                File errFile = new File(errFilePath);
                                errFileLastModifiedTime = errFile.lastModified();//获取异常文件的最后修改时间，作为记录的结束录制时间

                                //修复数据文件
                                MedFileWriter.repairFile(fileNamePath + "_main.MED");
                                // Both the main and trend files of the last segment are repaired
                                // before their sizes are measured below.
                                MedFileWriter.repairFile(fileNamePath + "_trend.MED");

                            } catch (Exception e) {
                                FileLogUtil.error("checkNoUploadRecord", e);
                            }

                            // No usable end time means the duration cannot be rebuilt. As above,
                            // the scan continues with later records.
                            if (errFileLastModifiedTime == 0) {
                                FileLogUtil.error("checkNoUploadRecord", "errFileLastModifiedTime == 0");
                                continue;
                            }

                            //计算修复后的总长度
                            long fileSize = 0;
                            // Segments with missing files add nothing to the total instead of
                            // causing an error.
                            for (RecordItem recordItem : recordItems) {//切割数据片段
                                File mainFile = new File(dayDir + "/" + recordItem.fileName + "_main.MED");
                                File trendFile = new File(dayDir + "/" + recordItem.fileName + "_trend.MED");
                                if (mainFile.exists() && mainFile.isFile()) {
                                    fileSize += mainFile.length();
                                }
                                if (trendFile.exists() && trendFile.isFile()) {
                                    fileSize += trendFile.length();
                                }
                            }
                            //计算时长
                            long startTime = DateUtil.stringToLong(record.createRecordTime, "yyyyMMddHHmmss");
                            // Milliseconds are converted to whole seconds. For example, a start of
                            // 1,000,000 ms and a last change at 1,125,500 ms gives duration "125".
                            long perSecond = (errFileLastModifiedTime - startTime) / 1000;
                            record.duration = perSecond + "";
                            // Size is stored in whole kilobytes. For example, 3,000 bytes becomes
                            // "2".
                            record.size = fileSize / 1024 + "";
                            // Status 12 makes the record eligible for put(), and it is saved to
                            // the database before being queued.
                            record.dataFileStatus = 12;

                            //重新计算相关数据
                            try {
                                // If parsing fails here, the record keeps its earlier statistics
                                // and the new duration, size and status are still saved and
                                // queued.
                                String rootDir = EcgOpenApi.getInstance().getRootDir() + "/";
                                ReadRecord readRecord = new ReadRecord(record, rootDir);//新建解析类
                                int[] heartArr = readRecord.getHeartArr();
                                int[] algorithmArr = readRecord.getAlgorithmArr();
                                record.averageHeartRate = readRecord.getAverageRate() + "";
                                record.normalRange = heartArr[0] + "";
                                // The two ints are added before they are joined to the empty
                                // string, so 2 and 3 give "5", not "23".
                                record.suspectedRisk = algorithmArr[1] + algorithmArr[2] + "";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //更新数据库
                            dbApi.updateRecord(record);
                            // put() runs canUpload() again, so a rebuilt record whose duration is
                            // under 5 seconds is deleted instead of queued.
                            FileLogUtil.info("checkNoUploadRecord", "异常报告处理完成，立即上传: \n Record:" + record.toString());
                            //上传更新后的数据
                            put(record);

                        } else if (12 == record.dataFileStatus || 42 == record.dataFileStatus) {
                            EcgLog.e("发现 未上传 或 上传失败 的记录，立即上传");
                            // Status 12 or 42 marks a record that was never uploaded or whose
                            // upload failed, and it is queued again as it is.
                            put(mRecords.get(i));
                        } else if (43 == record.dataFileStatus) {
                            //删除
                            EcgUtil.delRecordOfDB(record);
                            // Records already marked 43 are deleted both from the database and
                            // from local files.
                            EcgUtil.delRecordOfLocalFile(record);
                        }
                    }
                } catch (Exception e) {
                    FileLogUtil.error("", e);
                }
                // Commit runs once the loop finishes or after a caught error. It does not run on
                // the early return when there are no records.
                FileLogUtil.commit();
            }
        }.start();
    }

    /**
     * 定时器，上传Record数据中心，HashMap
     */
    private class UploadThread extends Thread {
        public UploadThread() {
        }

        @Override
        public void run() {
            super.run();
            while (true) {
                // If the network is down, a recording is in progress or nothing is pending, the
                // whole cycle is skipped and the thread goes straight back to sleep.
                if (EcgOpenApi.getInstance().isNetConnect() && !EcgSdkHelper.isCollection() && !recordHashMap.isEmpty()) {
                    EcgLog.e("开始上传记录......");
                    Iterator<Map.Entry<String, UploadInfo>> iterator = recordHashMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, UploadInfo> next = iterator.next();
                        UploadInfo uploadInfo = next.getValue();
                        // Uploads run one after another on this thread, and each call blocks until
                        // the server answers.
                        RecordUploadTask.this.startUploadRecord(uploadInfo.record, uploadInfo.recordUploadCallback);
                        // Only an uploaded (41) or cancelled (43) record leaves the working set.
                        // Failures stay for the next cycle.
                        if (uploadInfo.record.dataFileStatus == 41 || uploadInfo.record.dataFileStatus == 43) {//上传成功/取消
                            //上传成功或取消的要移除
                            synchronized (tempRecord) {
                                iterator.remove();
                            }
                        }
                    }
                    EcgLog.e("上传记录完毕......");
                }
                try {// 30秒钟再次循环
                    // The flag is set before sleeping, so an interrupt that comes just before the
                    // sleep makes it throw at once instead of being lost.
                    isSleep = true;
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException e) {
                    isSleep = false;
                    EcgLog.e("休眠被中断");
                }
                synchronized (tempRecord) {
                    isSleep = false;
                    // Clears any interrupt that arrived after the sleep ended, so the next sleep
                    // lasts the full 30 seconds.
                    Thread.interrupted();
                    if (tempRecord.size() > 0) {
                        // Records queued during this cycle are uploaded at the earliest in the
                        // next cycle, after this wake-up.
                        recordHashMap.putAll(tempRecord);
                        tempRecord.clear();
                    }
                }
            }
        }
    }

    /**
     * Called on the worker thread once the record has been saved, with the record in its final
     * state.
     */
    protected interface RecordUploadCallback {
        /**
         * 上传完成后，回调
         *
         * @param isSuccess 是否成功
         * @param record    本条Record对应信息
         */
        void onUploadFinish(boolean isSuccess, Record record);
    }

    /**
     * Pairs a queued record with its optional callback, which is null when put(Record) is used.
     */
    private class UploadInfo {
        public Record record;
        public RecordUploadCallback recordUploadCallback;

        public UploadInfo(Record record, RecordUploadCallback recordUploadCallback) {
            this.record = record;
            this.recordUploadCallback = recordUploadCallback;
        }
    }
}
