package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

/**
 * Stand-in for usb-serial-for-android's FTDI driver (the library is not served), for one-port
 * chips such as the FT232R and FT231X: the chip's vendor requests set it up, and each bulk IN
 * packet starts with two status bytes that are not data.
 */
public class FtdiSerialDriver extends BulkSerialDriver {

	static final int REQTYPE_HOST_TO_DEVICE = UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT;
	static final int SIO_RESET = 0;
	static final int SIO_SET_BAUD_RATE = 3;
	static final int SIO_SET_DATA = 4;
	static final int STATUS_BYTES = 2;
	/** the chip's base clock divided by 16, over the divisor in eighths */
	static final int BAUD_CLOCK = 3000000;
	/** the chip's code of each eighth of the divisor */
	static final int[] FRACTION_CODE = {0, 3, 2, 4, 1, 5, 6, 7};

	public FtdiSerialDriver(UsbDevice device) {
		super(device, new FtdiSerialPort(device));
	}

	static class FtdiSerialPort extends BulkSerialPort {

		FtdiSerialPort(UsbDevice device) {
			super(device);
		}

		@Override
		UsbInterface dataInterface() throws IOException {
			if (mDevice.getInterfaceCount() == 0) {
				throw new IOException("No interface");
			}
			return mDevice.getInterface(0);
		}

		@Override
		void opened() throws IOException {
			control(REQTYPE_HOST_TO_DEVICE, SIO_RESET, 0, 0, null);
		}

		@Override
		public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
			int eighths = (BAUD_CLOCK * 8 + baudRate / 2) / baudRate;
			int code = FRACTION_CODE[eighths & 7];
			control(REQTYPE_HOST_TO_DEVICE, SIO_SET_BAUD_RATE, (eighths >> 3) | (code & 3) << 14, code >> 2, null);
			int stop = stopBits == 3 ? 1 : stopBits == 2 ? 2 : 0;
			control(REQTYPE_HOST_TO_DEVICE, SIO_SET_DATA, dataBits | parity << 8 | stop << 11, 0, null);
		}

		@Override
		int unpack(byte[] read, int n, byte[] dest) {
			int packet = mReadEndpoint.getMaxPacketSize();
			int count = 0;
			for (int i = 0; i < n; i += packet) {
				int length = Math.min(packet, n - i) - STATUS_BYTES;
				if (length > 0) {
					System.arraycopy(read, i + STATUS_BYTES, dest, count, length);
					count += length;
				}
			}
			return count;
		}
	}
}
