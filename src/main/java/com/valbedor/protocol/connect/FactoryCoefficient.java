/*
 * Holds factory calibration read from a device: an ECG scale factor, temperature tables and a
 * 12-character serial number. init parses a short array whose layout is chosen by its length, and
 * readSn notifies the registered DeviceIdListener. rejustEcg and rejustTemp then hand samples and
 * the stored values to ByteStreamDecoder.
 */
package com.valbedor.protocol.connect;

import com.valbedor.protocol.bytestream.ByteStreamDecoder;

public class FactoryCoefficient {
	public FactoryCoefficient( ) {
		isInit = false;
	}
	public interface   DeviceIdListener{	
		 void idchanged(String id);
	}

	public boolean isInit = false;

	// ecg
	float ecg = 1;

	// temperature
	final static int ECG_NUM =1;
	/**
	 * Section lengths within the array given to init. Their sums select its layout.
	 */
	final static int TEMP_K_NUM =20;
	final static int TEMP_T_NUM =30;
	short[] tempK = null;
	short[] tempT = null;

	public short[]getTempK() {
		return tempK;
	}

	public short[] getTempT() {
		return tempT;
	}

	// ID
	final static int ID_CHAR_NUM =12;
	String sn = "";
	
	public String getSN() {
		return sn;
	}
	
	public void clear(){
		isInit = false;
		ecg = 1;
		tempK = null;
		tempT = null;
		sn = "";
	}
	/**
	 * Sets isInit even when the length matches no layout, in which case only the defaults remain
	 * and no listener is notified. A null array notifies the listener with the current sn, which
	 * init does not reset.
	 */
	public void init(short[] temp) {
		isInit = true;
		ecg = 1;
		tempK = null;
		tempT = null;
		if(temp==null){
			noticeId();
			return ;
		}
		int len = temp.length;
		switch (len) {
		// 62 entries: 20 K values, 30 T values, then the serial.
		case (TEMP_K_NUM + TEMP_T_NUM + ID_CHAR_NUM):
			readTempK(temp, 0);
			readTempT(temp, TEMP_K_NUM);
			readSn(temp, (TEMP_K_NUM + TEMP_T_NUM));
			break;
		// 33 entries: K values, then one ECG value in thousandths (1050 gives 1.05), then the
		// serial.
		case (ECG_NUM + TEMP_K_NUM + ID_CHAR_NUM):
			readTempK(temp, 0);
			ecg = temp[TEMP_K_NUM] / 1000.0f;
			readSn(temp, (ECG_NUM + TEMP_K_NUM));
			break;
		case (TEMP_K_NUM + ID_CHAR_NUM):
			readTempK(temp, 0);
			readSn(temp, (0 + TEMP_K_NUM));
			break;
		default:
			break;
		}
	}

	/**
	 * A factor of exactly 1 returns the same array. Otherwise ByteStreamDecoder produces the
	 * adjusted data.
	 */
	public short[] rejustEcg(short[] data) {
		if (ecg == 1) {
			return data;
		} else {
			return ByteStreamDecoder.ecgDataReadjust(data, ecg);
		}

	}

	public int rejustTemp(short tempByte) {

		// tempK and tempT may be null here, either before init or when the parsed layout lacks
		// them.
		return ByteStreamDecoder.rejustTemp(tempByte, tempK,tempT);
	}

	private void readTempK(short[] temp, int start) {
		tempK = new short[TEMP_K_NUM];
		System.arraycopy(temp, start, tempK, 0, TEMP_K_NUM);
	}

	private void readTempT(short[] temp, int start) {
		tempT = new short[TEMP_T_NUM];
		System.arraycopy(temp, start, tempT, 0, TEMP_T_NUM);
	}

	private void readSn(short[] temp, int start) {
		char[] char_data = new char[ID_CHAR_NUM];
		for (int i = 0; i < char_data.length; i++) {
			// Each short is narrowed to one UTF-16 char.
			char_data[i] = (char) (temp[start + i]);
		}
		sn = new String(char_data);
		// The listener hears the serial only after sn has been assigned.
		noticeId();
	}
	DeviceIdListener mDeviceIdListener;
	private void noticeId(){
		if(mDeviceIdListener!=null)
			mDeviceIdListener.idchanged(sn);
	}
	public void setmDeviceIdListener(DeviceIdListener deviceIdListener){
		mDeviceIdListener = deviceIdListener;
	}


}
