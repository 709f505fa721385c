/*
 * Callbacks reporting whether BLE notifications were enabled, plus each changed value's raw bytes.
 */
package com.pj.collection.detection.interFace;

/**
 * 蓝牙数据反馈监听
 */
public interface IBleNotifyListener {

    void onNotifySuccess();

    void onNotifyFailure();

    void onCharacteristicChanged(byte[] value);
}
