/*
 * Callbacks reporting a BLE write's outcome: success, or failure with an error code.
 */
package com.pj.collection.detection.interFace;

/**
 * 蓝牙数据写入监听接口
 */
public interface IBleWriteListener {

    void onWriteFailure(int errorCode);

    void onWriteSuccess();
}
