/*
 * Single callback signalling that Bluetooth has been reported as open.
 */
package com.pj.collection.detection.interFace;

/**
 * 蓝牙状态的监听接口
 */

public interface IBleStateListener {
    void onBleOpen();
}
