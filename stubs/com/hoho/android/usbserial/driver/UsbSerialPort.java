package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * Stand-in for usb-serial-for-android's port type (the library is not served): one serial port of a
 * converter, reached through a UsbDeviceConnection. Stop bits: 1, 2, or 3 for 1.5; parity: 0 none,
 * 1 odd, 2 even, 3 mark, 4 space.
 */
public interface UsbSerialPort {

	void open(UsbDeviceConnection connection) throws IOException;

	void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

	/** @return the bytes read into dest, 0 when none came within the timeout */
	int read(byte[] dest, int timeoutMillis) throws IOException;

	void write(byte[] src, int timeoutMillis) throws IOException;

	void close() throws IOException;
}
