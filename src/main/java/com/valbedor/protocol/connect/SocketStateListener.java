package com.valbedor.protocol.connect;

/**
 * Link state of a Bluetooth or USB connection, driven by ControlCenter's Handler messages.
 */
public interface SocketStateListener {
	void connected();

	void connectFailed();

	void lostConnect();

	void read();

	void write();

	void stateChanged(int newState);
}
