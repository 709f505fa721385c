package com.valbedor.protocol.bytestream;

import java.util.Calendar;

/**
 * Builds the host-to-device command frames and converts the values the device sends with them.
 * A frame is HEAD (0xFF), length byte L, command id, payload of L - 2 bytes, and the checksum:
 * the low byte of the sum of L, the id and the payload, 0xFF sent as 0xFE (see
 * ByteStreamDecoder.checkSum). Payload bytes are 7-bit, so no 0xFF appears inside a frame.
 */
public class Command {

	static final byte ID_START_STOP = 16;
	static final byte ID_SET_BLUETOOTH_NAME = 17;
	static final byte ID_GET_VERSION = 18;
	static final byte ID_GET_DEVICE_INFO = 19;
	static final byte ID_READ_FLASH_DATA = 20;
	static final byte ID_READ_FLASH_USED_SIZE = 21;
	static final byte ID_SET_DEVICE_TIME = 22;
	static final byte ID_READ_DEVICE_TIME = 23;
	static final byte ID_CLEAR_DEVICE_FLASH = 24;
	static final byte ID_SET_ADJUST_COEFFICIENT = 25;
	static final byte ID_READ_ADJUST_COEFFICIENT = 26;
	static final byte ID_READ_FLASH_DATA_IDS = 27;
	static final byte ID_READ_FLASH_DATA_A2B = 28;
	static final byte ID_0_5HZ_FILTER = 29;

	/** payload of id 16 */
	static final byte STOP = 0;
	static final byte START = 1;
	/** payload of id 29: 0 = open, as the device's filter-state reply (type 29) has it */
	static final byte FILTER_OPEN = 0;
	static final byte FILTER_CLOSE = 1;
	static final byte FILTER_GET = 2;

	static byte[] makeFrame(byte id, byte... payload) {
		int len = payload.length + 2;
		byte[] frame = new byte[len + 2];
		frame[0] = BytePackageSplit.HEAD;
		frame[1] = (byte) len;
		frame[2] = id;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		byte sum = 0;
		for (int i = 1; i <= len; i++) {
			sum += frame[i];
		}
		if (sum == (byte) 0xFF) {
			sum--;
		}
		frame[len + 1] = sum;
		return frame;
	}

	public static byte[] makeStartByte() {
		return makeFrame(ID_START_STOP, START);
	}

	public static byte[] makeStopByte() {
		return makeFrame(ID_START_STOP, STOP);
	}

	public static byte[] makeSetBluetoothNameByte(byte[] name) {
		return makeFrame(ID_SET_BLUETOOTH_NAME, name);
	}

	public static byte[] makeGetVersionByte() {
		return makeFrame(ID_GET_VERSION);
	}

	public static byte[] makeGetDeviceInfoByte() {
		return makeFrame(ID_GET_DEVICE_INFO);
	}

	public static byte[] makeReadFlashDataByte() {
		return makeFrame(ID_READ_FLASH_DATA);
	}

	public static byte[] makeReadFlashUsedSizeByte() {
		return makeFrame(ID_READ_FLASH_USED_SIZE);
	}

	public static byte[] makeSetDeviceTimeByte(byte year, byte month, byte day, byte hour,
			byte minute, byte second) {
		return makeFrame(ID_SET_DEVICE_TIME, year, month, day, hour, minute, second);
	}

	public static byte[] makeReadDeviceTimeByte() {
		return makeFrame(ID_READ_DEVICE_TIME);
	}

	public static byte[] makeClearDeviceFlashByte() {
		return makeFrame(ID_CLEAR_DEVICE_FLASH);
	}

	/**
	 * @param adjust 35 bytes: flag 1, 22 zero bytes, the 12 ASCII chars of the SN
	 */
	public static byte[] makeSetAdjustCoefficientByte(byte[] adjust) {
		return makeFrame(ID_SET_ADJUST_COEFFICIENT, adjust);
	}

	/** The device answers with a type-25 package. */
	public static byte[] makeReadAdjustCoefficientByte() {
		return makeFrame(ID_READ_ADJUST_COEFFICIENT);
	}

	public static byte[] makeReadDeviceFlashDataIds() {
		return makeFrame(ID_READ_FLASH_DATA_IDS);
	}

	/**
	 * @param ids two record ids as ByteStreamDecoder.encodeRecordIdData packs them
	 */
	public static byte[] makeReadDeviceFlashDataFromA2B(byte[] ids) {
		return makeFrame(ID_READ_FLASH_DATA_A2B, ids);
	}

	public static byte[] makeSet0_5hzFilterOpenByte() {
		return makeFrame(ID_0_5HZ_FILTER, FILTER_OPEN);
	}

	public static byte[] makeSet0_5hzFilterCloseByte() {
		return makeFrame(ID_0_5HZ_FILTER, FILTER_CLOSE);
	}

	public static byte[] makeGet0_5hzFilterByte() {
		return makeFrame(ID_0_5HZ_FILTER, FILTER_GET);
	}

	/**
	 * @param ms epoch milliseconds
	 * @return year within the century, month 1-12, day, hour, minute, second (local time)
	 */
	public static byte[] getTimeByte(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return new byte[] { (byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
				(byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) };
	}

	/**
	 * The inverse of getTimeByte: year (2000 + value), month, day, hour, minute, second.
	 */
	public static long getTimeMill(short[] time) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2000 + time[0], time[1] - 1, time[2], time[3], time[4], time[5]);
		return c.getTimeInMillis();
	}

	/**
	 * Device-info value 3: the flash code is the low nibble (0xF = no flash).
	 */
	public static int getFlash(short value) {
		return value & 0x0F;
	}

	/**
	 * Device-info value 3: the acceleration rate code is above the flash nibble.
	 */
	public static int getAccSample(short value) {
		return (value >> 4) & 0x07;
	}
}
