/*
 * Callbacks reporting whether BLE indications were enabled, plus each changed value's raw bytes.
 */
package com.pj.collection.detection.interFace;

/**
 * 蓝牙数据反馈监听
 */
public interface IBleIndicateListener {

    void onIndicateSuccess();

    void onIndicateFailure(int errorCode);

    void onCharacteristicChanged(byte[] value);
}
