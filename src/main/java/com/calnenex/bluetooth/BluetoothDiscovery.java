package com.calnenex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.HashSet;

/**
 * A search for Bluetooth devices on the phone's adapter; the subclasses search by classic inquiry
 * or by BLE scan. The callback hears start, each device once per search, and the end, on the
 * main thread.
 */
public abstract class BluetoothDiscovery {

	public interface BluetoothDiscoveryCallback {
		void start();

		void foundNewDevice(BluetoothDevice device, int rssi);

		void finished();
	}

	protected final Context appContext;
	protected final BluetoothAdapter mBluetoothAdapter;
	protected BluetoothDiscoveryCallback mCallback;
	private final HashSet<String> found = new HashSet<String>();

	public BluetoothDiscovery(Context context) {
		appContext = context.getApplicationContext();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void setCallBack(BluetoothDiscoveryCallback callback) {
		mCallback = callback;
	}

	public boolean hasBluetoothAdapter() {
		return mBluetoothAdapter != null;
	}

	/** Null on a phone without Bluetooth. */
	public BluetoothAdapter getBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public abstract void startDiscovery();

	public abstract void stopDiscovery();

	protected void started() {
		found.clear();
		if (mCallback != null) {
			mCallback.start();
		}
	}

	protected void found(BluetoothDevice device, int rssi) {
		if (device != null && found.add(device.getAddress()) && mCallback != null) {
			mCallback.foundNewDevice(device, rssi);
		}
	}

	protected void finished() {
		if (mCallback != null) {
			mCallback.finished();
		}
	}
}
