package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

/**
 * Stand-in for usb-serial-for-android's CDC ACM driver (the library is not served): data on the
 * CDC data interface, line coding and control lines through the communication interface.
 */
public class CdcAcmSerialDriver extends BulkSerialDriver {

	static final int REQTYPE_HOST_TO_DEVICE = UsbConstants.USB_TYPE_CLASS | 0x01;
	static final int SET_LINE_CODING = 0x20;
	static final int SET_CONTROL_LINE_STATE = 0x22;
	/** DTR and RTS on */
	static final int LINES_ON = 0x03;

	public CdcAcmSerialDriver(UsbDevice device) {
		super(device, new CdcAcmSerialPort(device));
	}

	static class CdcAcmSerialPort extends BulkSerialPort {

		private int controlIndex = 0;

		CdcAcmSerialPort(UsbDevice device) {
			super(device);
		}

		/** The CDC data interface, or the only one of a device that has one interface. */
		@Override
		UsbInterface dataInterface() throws IOException {
			UsbInterface data = null;
			for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
				UsbInterface u = mDevice.getInterface(i);
				if (u.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
					controlIndex = u.getId();
				} else if (u.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA || mDevice.getInterfaceCount() == 1) {
					data = u;
				}
			}
			if (data == null) {
				throw new IOException("No CDC data interface");
			}
			return data;
		}

		@Override
		void opened() throws IOException {
			control(REQTYPE_HOST_TO_DEVICE, SET_CONTROL_LINE_STATE, LINES_ON, controlIndex, null);
		}

		@Override
		public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
			int stop = stopBits == 3 ? 1 : stopBits == 2 ? 2 : 0;
			byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
					(byte) stop, (byte) parity, (byte) dataBits};
			control(REQTYPE_HOST_TO_DEVICE, SET_LINE_CODING, 0, controlIndex, coding);
		}

		@Override
		int unpack(byte[] read, int n, byte[] dest) {
			System.arraycopy(read, 0, dest, 0, n);
			return n;
		}
	}
}
