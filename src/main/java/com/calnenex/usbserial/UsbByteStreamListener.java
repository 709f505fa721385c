package com.calnenex.usbserial;

/**
 * Receives the bytes UsbSerial reads. The buffer is reused by the next read: copy before returning.
 */
public interface UsbByteStreamListener {
	void input(byte[] buffer, int len);
}
