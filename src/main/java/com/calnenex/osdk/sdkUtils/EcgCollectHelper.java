/*
 * Tracks one ECG measurement in the local database from start to finish. onStartRecord creates and
 * inserts a record and keeps it in the static mRecord, onFileStart adds each file item to that
 * record and stores the item, and onStopRecord completes the record from the FileRecord and clears
 * mRecord. The calls must come in that order. Only one measurement can be tracked at a time,
 * because the state is a single static field that all callers share.
 */
package com.calnenex.osdk.sdkUtils;

import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.beans.RecordItem;
import com.calnenex.osdk.db.DBApi;
import com.calnenex.osdk.util.DateUtil;
import com.calnenex.osdk.util.FileLogUtil;
import com.calnenex.osdk.util.SdkPreference;
import com.valbedor.file.FileRecord;

import java.util.ArrayList;
import java.util.UUID;

/**
 * @Description 信息收集工具
 */

public class EcgCollectHelper {
    private static final String TAG = EcgCollectHelper.class.getSimpleName();

    private static Record mRecord;

    protected static Record onStartRecord() {//开始测量记录
        mRecord = new Record();
        mRecord.uid = SdkPreference.getInstance().getLoginUserId();
        mRecord.deviceId = EcgSdkHelper.getController().getMyDevice().getSn();
        // 11 is the starting status; onStopRecord replaces it with 12 only after the FileRecord
        // passes all its checks.
        mRecord.dataFileStatus = 11;
        mRecord.createRecordTime = DateUtil.formatShowLocalTime(
                String.valueOf(System.currentTimeMillis()), 1);
        mRecord.fileUniqueId = UUID.randomUUID().toString();
        mRecord.duration = "0";
        mRecord.size = "0";

        return DBApi.getInstance().insertRecord(mRecord, false);
    }

    protected static void onFileStart(RecordItem item) {//记录开始文件
        // With no active record, the item is still stored in the database but is not added to any
        // in-memory list.
        if(mRecord != null) {
            if(mRecord.recordItems == null) {
                mRecord.recordItems = new ArrayList<>();
            }
            mRecord.recordItems.add(item);
        }
        DBApi.getInstance().insertRecordItem(item);
    }

    protected static Record onStopRecord(FileRecord record) {//记录结束
        // Each rejected case returns null and, when record is non-null, deletes the database row
        // keyed by record.recordId.
        if(mRecord == null || record == null) {
            FileLogUtil.error(TAG, "此记录有问题! mRecord == null || record == null");
            if(record != null) {
                DBApi.getInstance().removeRecord(String.valueOf(record.recordId));
            }
            return null;
        }
        if(record.items == null || record.items.isEmpty() || record.items.get(0) == null){
            FileLogUtil.error(TAG, "此记录有问题! record.items == null || record.items.get(0) == null");
            DBApi.getInstance().removeRecord(String.valueOf(record.recordId));
            return null;
        }
        // A recording with zero or negative duration is rejected, just like one with no first
        // item.
        if(record.duration <= 0) {
            FileLogUtil.error(TAG, "此记录有问题! record.duration <= 0");
            DBApi.getInstance().removeRecord(String.valueOf(record.recordId));
            return null;
        }
        mRecord.duration = record.duration + "";
        mRecord.dataFileStatus = 12;
        mRecord.size = String.valueOf(record.size);
        // If no items were collected through onFileStart, they are loaded from the database by
        // mRecord.id before the update, so the returned record still lists its files.
        if(mRecord.recordItems == null || mRecord.recordItems.size() == 0){
            mRecord.recordItems = DBApi.getInstance().getRecordItem(mRecord.id);
        }

        DBApi.getInstance().updateRecord(mRecord);

        Record ret = mRecord;
        // Clearing mRecord ends the measurement, so a later onFileStart no longer adds items to
        // this record's list.
        mRecord = null;
        return ret;
    }

}
