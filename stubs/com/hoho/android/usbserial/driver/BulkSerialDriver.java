/*
 * A driver that holds one device and exactly one port.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

/**
 * Part of the usb-serial-for-android stand-in: a driver of a one-port converter.
 */
abstract class BulkSerialDriver implements UsbSerialDriver {

	private final UsbDevice mDevice;
	private final List<UsbSerialPort> mPorts;

	BulkSerialDriver(UsbDevice device, UsbSerialPort port) {
		mDevice = device;
		mPorts = Collections.singletonList(port);
	}

	@Override
	public UsbDevice getDevice() {
		return mDevice;
	}

	@Override
	public List<UsbSerialPort> getPorts() {
		return mPorts;
	}
}
