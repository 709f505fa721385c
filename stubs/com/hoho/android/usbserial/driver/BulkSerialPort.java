package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.SystemClock;

import java.io.IOException;

/**
 * Part of the usb-serial-for-android stand-in: a port whose data moves by bulk transfers on the IN
 * and OUT endpoints of one interface; the drivers add their control requests and packet format.
 */
abstract class BulkSerialPort implements UsbSerialPort {

	static final int CONTROL_TIMEOUT_MS = 5000;

	protected final UsbDevice mDevice;
	protected UsbDeviceConnection mConnection;
	private UsbInterface mDataInterface;
	protected UsbEndpoint mReadEndpoint;
	private UsbEndpoint mWriteEndpoint;
	private byte[] mReadBuffer = new byte[0];

	BulkSerialPort(UsbDevice device) {
		mDevice = device;
	}

	/** The interface that carries the data. */
	abstract UsbInterface dataInterface() throws IOException;

	/** Control requests that make the port ready, once the endpoints are found. */
	abstract void opened() throws IOException;

	/** Copies the data of the n bytes read into dest and gives their count. */
	abstract int unpack(byte[] read, int n, byte[] dest);

	@Override
	public void open(UsbDeviceConnection connection) throws IOException {
		if (mConnection != null) {
			throw new IOException("Already open");
		}
		UsbInterface data = dataInterface();
		if (!connection.claimInterface(data, true)) {
			throw new IOException("Could not claim the data interface");
		}
		mConnection = connection;
		mDataInterface = data;
		for (int i = 0; i < data.getEndpointCount(); i++) {
			UsbEndpoint e = data.getEndpoint(i);
			if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (e.getDirection() == UsbConstants.USB_DIR_IN) {
					mReadEndpoint = e;
				} else {
					mWriteEndpoint = e;
				}
			}
		}
		try {
			if (mReadEndpoint == null || mWriteEndpoint == null) {
				throw new IOException("No bulk endpoints");
			}
			opened();
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	void control(int requestType, int request, int value, int index, byte[] data) throws IOException {
		int length = data == null ? 0 : data.length;
		if (mConnection.controlTransfer(requestType, request, value, index, data, length, CONTROL_TIMEOUT_MS) < 0) {
			throw new IOException("Control request " + request + " failed");
		}
	}

	@Override
	public int read(byte[] dest, int timeoutMillis) throws IOException {
		UsbDeviceConnection connection = mConnection;
		if (connection == null) {
			throw new IOException("Not open");
		}
		if (mReadBuffer.length != dest.length) {
			mReadBuffer = new byte[dest.length];
		}
		long start = SystemClock.uptimeMillis();
		int n = connection.bulkTransfer(mReadEndpoint, mReadBuffer, mReadBuffer.length, timeoutMillis);
		if (n < 0) {
			// a transfer that fails before its timeout means the device is gone
			if (SystemClock.uptimeMillis() - start < timeoutMillis) {
				throw new IOException("USB connection lost");
			}
			return 0;
		}
		return unpack(mReadBuffer, n, dest);
	}

	@Override
	public void write(byte[] src, int timeoutMillis) throws IOException {
		UsbDeviceConnection connection = mConnection;
		if (connection == null) {
			throw new IOException("Not open");
		}
		for (int offset = 0; offset < src.length; ) {
			int n = connection.bulkTransfer(mWriteEndpoint, src, offset, src.length - offset, timeoutMillis);
			if (n <= 0) {
				throw new IOException("Write failed after " + offset + " of " + src.length + " bytes");
			}
			offset += n;
		}
	}

	@Override
	public void close() throws IOException {
		UsbDeviceConnection connection = mConnection;
		if (connection == null) {
			return;
		}
		mConnection = null;
		connection.releaseInterface(mDataInterface);
		connection.close();
	}
}
