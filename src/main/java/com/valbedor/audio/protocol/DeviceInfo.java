/*
 * Holds a connected device's identity and sampling settings, with synchronized setters. Callers
 * set the type, and set the serial number either as a ready string or as four integers that
 * fillSnValue formats into one zero-padded string. isOk reports when both the type and the serial
 * number are present. The static MODEL_LIST, once set, replaces the numeric prefix of every serial
 * formatted after that, and clear puts the instance back to its defaults.
 */
package com.valbedor.audio.protocol;

import android.util.Log;

public class DeviceInfo {

	public final static byte TYPE_0 = 0;
	public final static byte TYPE_1 = 1;

	String sn = "";
	int[] snData = null;
	/**
	 * -1 means no type has been set yet; isOk and clear both rely on this value.
	 */
	byte type = -1;

	int sample = 200;// default 200
	int startYear = 2000;// default year:2000
	int voltage = 3;// voltage level
	int gain = 200;// voltage gain
	int maxbit = 12;// max bit value
	boolean battery = false;// battery collecting or not，default is false
	boolean temp = false;// temperature collecting or not
	boolean acc = false; // acc collecting or not
	boolean timer = false; // whether the timer is started

	static String[] MODEL_LIST;

	/**
	 * 类型和sn都已设置时返回true
	 */
	public synchronized boolean isOk() {

		if (type != -1 && !sn.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isAcc() {
		return acc;
	}

	public void setAcc(boolean value) {
		this.acc = value;
	}

	public byte getType() {
		return type;
	}

	public int getSample() {
		return sample;
	}

	public int getVoltage() {
		return voltage;
	}

	public int getGain() {
		return gain;
	}

	public int getMaxbit() {
		return maxbit;
	}

	public boolean isBattery() {
		return battery;
	}

	public boolean isTemp() {
		return temp;
	}

	public boolean isTimer() {
		return timer;
	}

	public String getSn() {
		return sn;
	}

	public synchronized void setType(int type) {
		this.type = (byte) type;
		// Only type 1 changes another field: it turns battery on, and only clear turns it back
		// off.
		switch (type) {
		case 0:
			break;
		case 1:
			battery = true;
			break;
		default:
			break;
		}
	}

	public static void setModelList(String[] moduleList) {
		MODEL_LIST = moduleList;
	}

	/**
	 * Needs at least four elements; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	private String toSnString(int[] data) {
		return fillSnValue(data[0], data[1], data[2], data[3]);
	}

	String fillSnValue(int d1, int d2, int d3, int d4) {
		StringBuffer sb = new StringBuffer();

		// Example without MODEL_LIST: (1, 5, 3, 42) gives "001" + "05" + "03" + "00042" =
		// "001050300042". With a list set, d1 is used as an index into it and must be in range.
		if (MODEL_LIST != null) {
			sb.append(MODEL_LIST[d1]);
		} else {
			sb.append(fillNums(d1, 3));
		}

		sb.append(fillNums(d2, 2));
		sb.append(fillNums(d3, 2));

		sb.append(fillNums(d4, 5));

		return sb.toString();
	}

	String fillNums(int num, int bit) {
		String snum = "" + num;
		int len = snum.length();
		// A number with more digits than the width gives an empty part, so fillNums(123456, 5) is
		// "" and that segment is missing from the serial.
		if (len > bit) {
			return "";
		}
		char[] sz = new char[bit];
		int i = 0;
		for (i = 0; i < sz.length; i++) {
			sz[i] = '0';
		}

		// Copies digits right-aligned from the end. For fillNums(7, 3), "000" has its last place
		// set, giving "007".
		for (i = 0; i < len; i++) {
			sz[bit - 1 - i] = snum.charAt(len - 1 - i);
		}

		return new String(sz);
	}

	public synchronized void setSn(int[] data) {
		if (data == null)
			return;
		this.sn = toSnString(data);
		// Stores the caller's array itself, so later changes to it show through getSnData but not
		// in sn.
		snData = data;
		Log.v("DeviceInfo", "setSn  int[]:" + sn);
	}

	public int[] getSnData() {
		return snData;
	}

	public synchronized void setSn(String sn) {
		if (sn == null)
			return;
		this.sn = sn;
		Log.v("DeviceInfo", "setSn  String:" + sn);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DeviceInfo -- ");
		sb.append("  sn:");
		sb.append(sn == null ? "" : sn);
		sb.append(",type:");
		sb.append(type);
		return sb.toString();
	}

	/**
	 * snData and startYear keep their values here.
	 */
	public synchronized void clear() {
		sn = "";
		type = -1;
		sample = 200;
		voltage = 3;
		gain = 200;
		maxbit = 12;
		battery = false;
		temp = false;
		acc = false;
		timer = false;
	}
}
