package com.calnenex.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * What BluetoothDualService reports about its link: bytes read and written, the link made, failed
 * or lost, and its state (BluetoothDualService.STATE_*). Called on the link's own threads.
 */
public interface BluetoothSocketStateListener {

	enum BT_CONNECT_FAILED_ERROR {
		/** no adapter, or Bluetooth is off */
		BLUETOOTH_OFF,
		/** not a valid MAC address */
		BAD_ADDRESS,
		/** the socket or GATT connection could not be made */
		CONNECT_FAILED,
		/** an LE device without a service that both notifies and takes writes */
		NO_SERIAL_SERVICE
	}

	/** The buffer is reused by the next read: copy before returning. */
	void input(byte[] buffer, int size);

	void output(byte[] buffer, int size);

	void lostConnect();

	void connected(BluetoothDevice device);

	void connectFailed(BT_CONNECT_FAILED_ERROR error);

	void changeState(int state);
}
