/*
 * Callbacks for a BLE connection's lifecycle: start, success with its GATT profile and MAC,
 * failure and disconnect.
 */
package com.pj.collection.detection.interFace;

import com.inuker.bluetooth.library.model.BleGattProfile;

/**
 * 蓝牙连接状态监听接口
 */
public interface IBleConnectStatusListener {
    void onConnectSuccess(int status, BleGattProfile data, String mac);

    void onConnectFail();

    void onDisConnected(String mac);

    void onStartConnect();

}
