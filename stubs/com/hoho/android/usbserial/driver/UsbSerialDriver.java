package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * Stand-in for usb-serial-for-android's driver type (the library is not served): a USB serial
 * converter and its ports, with only what UsbSerial and UsbDriverMaker call.
 */
public interface UsbSerialDriver {

	UsbDevice getDevice();

	List<UsbSerialPort> getPorts();
}
