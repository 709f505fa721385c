/*
 * Runs a BLE scan for a fixed time and reports through the base class's hooks. startDiscovery
 * marks the scan running only if the adapter accepts it, then posts a timeout that calls
 * stopDiscovery. stopDiscovery cancels that timeout, stops the scan and reports finished once,
 * guarded by the scanning flag.
 */
package com.calnenex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * BLE scan on the adapter. A scan has no end of its own, so it stops after SCAN_TIME_MS, about as
 * long as a classic inquiry.
 */
public class BluetoothLeDiscovery extends BluetoothDiscovery {

	public static final long SCAN_TIME_MS = 12000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean scanning = false;

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// Scan results arrive off the main thread; posting them keeps found and its set on the
			// main thread, and the scanning check drops results posted after the stop.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (scanning) {
						found(device, rssi);
					}
				}
			});
		}
	};

	private final Runnable timeOut = new Runnable() {
		@Override
		public void run() {
			stopDiscovery();
		}
	};

	public BluetoothLeDiscovery(Context context) {
		super(context);
	}

	@Override
	public void startDiscovery() {
		if (mBluetoothAdapter == null || scanning) {
			return;
		}
		if (mBluetoothAdapter.startLeScan(mLeScanCallback)) {
			scanning = true;
			started();
			mainHandler.postDelayed(timeOut, SCAN_TIME_MS);
		}
	}

	@Override
	public void stopDiscovery() {
		if (!scanning) {
			return;
		}
		scanning = false;
		mainHandler.removeCallbacks(timeOut);
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		finished();
	}
}
