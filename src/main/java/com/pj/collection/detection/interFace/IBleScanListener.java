/*
 * Callbacks for a BLE scan: its start, each device found, a normal stop and a cancellation.
 */
package com.pj.collection.detection.interFace;

import com.inuker.bluetooth.library.search.SearchResult;

/**
 * 蓝牙扫描的监听回调
 */
public interface IBleScanListener {

    void onScanStarted();

    void onDeviceFounded(SearchResult device);

    void onScanStop();

    void onScanCanceled();
}
