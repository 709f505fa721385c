package com.calnenex.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Connects with retries. startConnect makes the first try; each failed try makes the next, up to
 * the maximum. A link that is lost is tried again the same way. The callback hears each try
 * (doConnect), success (connectFinished(true)), a lost link that could not be made again
 * (connectFinished(false)), and a first connection that failed every try (connectFailed).
 */
public class BluetoothReconnect {

	public interface ReconnectCallback {
		void doConnect(int count, int max);

		void connectFinished(boolean success);

		void connectFailed();
	}

	private final ReconnectCallback mCallback;
	private int tryMax = 10;
	private int count = 0;
	private boolean connecting = false;
	private boolean connected = false;
	/** true while trying to make a lost link again */
	private boolean reconnecting = false;

	public BluetoothReconnect(ReconnectCallback callback) {
		mCallback = callback;
	}

	public synchronized void setTryMax(int max) {
		tryMax = max;
	}

	public synchronized void startConnect() {
		reconnecting = false;
		connected = false;
		count = 0;
		tryNext();
	}

	private void tryNext() {
		count++;
		connecting = true;
		mCallback.doConnect(count, tryMax);
	}

	public synchronized void connected(BluetoothDevice device) {
		if (!connecting) {
			return;
		}
		connecting = false;
		reconnecting = false;
		connected = true;
		count = 0;
		mCallback.connectFinished(true);
	}

	public synchronized void connectFailed(BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR error) {
		if (!connecting) {
			return;
		}
		if (count < tryMax) {
			tryNext();
			return;
		}
		connecting = false;
		if (reconnecting) {
			reconnecting = false;
			mCallback.connectFinished(false);
		} else {
			mCallback.connectFailed();
		}
	}

	public synchronized void lostConnect() {
		if (!connected) {
			return;
		}
		connected = false;
		reconnecting = true;
		count = 0;
		tryNext();
	}

	/** Stops: no more tries, and later reports are ignored. */
	public synchronized void close() {
		connecting = false;
		connected = false;
		reconnecting = false;
	}
}
