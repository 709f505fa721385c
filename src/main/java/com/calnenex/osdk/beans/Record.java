package com.calnenex.osdk.beans;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One record of the open SDK, a row of DBApi. Its files lie in rootDir/createRecordTime/.
 * dataFileStatus: 11 recording, 12 finished, 41 uploaded, 42 upload failed, 43 to delete.
 */
public class Record {
    public String id;
    public String uid;
    public String fileUniqueId;
    /** seconds */
    public String duration;
    /** KB */
    public String size;
    public String deviceId;
    /** yyyyMMddHHmmss, also the name of the record's folder */
    public String createRecordTime;
    public String md5;
    public String averageHeartRate;
    public String normalRange;
    public String suspectedRisk;
    public String serverFileId;
    public int dataFileStatus;
    public ArrayList<RecordItem> recordItems;
    public int[] heartRectPercentages;
    public int[] rhythmRectPercentages;
    public int rhythmType;

    @Override
    public String toString() {
        return "Record{id=" + id + ", uid=" + uid + ", fileUniqueId=" + fileUniqueId + ", duration=" + duration
                + ", size=" + size + ", deviceId=" + deviceId + ", createRecordTime=" + createRecordTime
                + ", md5=" + md5 + ", averageHeartRate=" + averageHeartRate + ", normalRange=" + normalRange
                + ", suspectedRisk=" + suspectedRisk + ", serverFileId=" + serverFileId
                + ", dataFileStatus=" + dataFileStatus + ", recordItems=" + recordItems
                + ", heartRectPercentages=" + Arrays.toString(heartRectPercentages)
                + ", rhythmRectPercentages=" + Arrays.toString(rhythmRectPercentages)
                + ", rhythmType=" + rhythmType + "}";
    }
}
