package com.calnenex.osdk.beans;

/**
 * One file pair (about an hour) of a record: fileName is the base name of its _main.MED and
 * _trend.MED; fileTime (yyyyMMddHHmmss) is set on the first item only.
 */
public class RecordItem {
    public String fileTime;
    public String recordId;
    public String fileName;
    public int fileNum;

    @Override
    public String toString() {
        return "RecordItem{" + recordId + ", " + fileNum + ", " + fileName + ", " + fileTime + "}";
    }
}
