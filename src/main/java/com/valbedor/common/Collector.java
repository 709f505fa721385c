/*
 * Holds one recording device's signal and hardware settings and derives the per-bit voltage scale
 * and flash usage figures from them. These settings are lead type, sampling rates, gain, flash
 * capacity and page size, sensor flags, posture and model. The constructor delegates to set, which
 * fills the fields from its arguments and from the model's capability flags; factory code may then
 * overwrite the flags directly. A static shared instance starts with fixed defaults.
 * setShareCollector copies another collector's fields into it in place, so references already
 * returned by getShareCollector see the new values.
 */
package com.valbedor.common;

import android.util.Log;

import com.valbedor.param.ecg.EcgConstant;

import java.util.LinkedList;

public class Collector{
	public int ECG_MAX_BIT = 4096;// 地址位数
	public int ECG_MAX_VOLTAGE = 3;// 最大电压（3V）
	EcgConstant.ECG_TYPE mEcgType;
	EcgConstant.BTA_DATA_TYPE mExtDataType;
	int mEcgSamplingFrequency;// 数据采样率
	int mExtSamplingFrequency;// 加速度采样显示
	int mEcgGain;// 数据增益
	float mBitRange;// 字位范围（uv/bit）
	int mFlashMaxSize;
	int mFlashPageSize;
	boolean mHasTimer = false;
	boolean mCheckEventId = false;
	DeviceType.DEVICE_TYPE type = null;

	/**
	 * 体位
	 */
	int mDirection = 0;
	/**
	 * 是否有加速度数据
	 */
	boolean mHasAcc = false;
	/**
	 * 是否有温度数据
	 */
	boolean mHasTemp = false;
	/**
	 * 是否有电池电压数据
	 */
	boolean mHasBat = false;
	/**
	 * 是否有存储FLASH
	 */
	boolean mHasFlash = false;

	public int getmDirection() {
		return mDirection;
	}

	public void setmDirection(int mDirection) {
		this.mDirection = mDirection;
	}

	public boolean ismHasBat() {
		return mHasBat;
	}

	public boolean ismHasFlash() {
		return mHasFlash;
	}

	public boolean ismHasAcc() {
		return mHasAcc;
	}

	public boolean ismHasTemp() {
		return mHasTemp;
	}
	
	public boolean ismCheckEventId() {
		return mCheckEventId;
	}

	public DeviceType getType() {
		return type.type;
	}
	
	public String getTypeString(){
		return type.name();
	}

	public int getmFlashMaxSizeMB() {
		return mFlashMaxSize;
	}

	public int getmFlashPageSize() {
		return mFlashPageSize;
	}
	
	/**
	 * Converts a count of flash pages to megabytes; 4096 pages of 256 bytes give 1.0.
	 */
	public float getSizeMB(int size){
		return (float) mFlashPageSize*size/1024f/1024f;
	}
	
	public int getFlashBlockNum(){
		// Number of flash pages in the whole store: 8 MB with 256-byte pages gives 32768. The
		// arithmetic is int, so it overflows from 2048 MB, and a page size of 0 throws
		// ArithmeticException.
		return mFlashMaxSize*1024*1024/mFlashPageSize;
	}
	
	//返回占用的百分比
	public int getUsedPercent(int usedNum){
		// Integer division truncates: 1000 used pages out of 32768 gives 3.
		return usedNum*100/getFlashBlockNum();
	}
	
	public boolean ismHasTimer() {
		return mHasTimer;
	}

	/**
	 * 
	 * @param type
	 *            ecgType
	 * @param mEcgSamplingFrequency
	 *            ecgSamplingFrequency
	 * @param mEcgGain
	 *            ecgGain
	 * @param mExtDataType
	 *            extDataType NO, BAT, BAT_TEMP, BAT_ACC, BAT_TEMP_ACC
	 * @param deviceType
	 */
	public Collector(EcgConstant.ECG_TYPE type, int mEcgSamplingFrequency,
			int mEcgGain, EcgConstant.BTA_DATA_TYPE mExtDataType,
			int mFlashMaxSize, int mFlashPageSize, DeviceType.DEVICE_TYPE deviceType) {
		this.set(type, mEcgSamplingFrequency, mEcgGain, mExtDataType,
				mFlashMaxSize, mFlashPageSize, deviceType);
	}
	
	public void set(EcgConstant.ECG_TYPE type, int mEcgSamplingFrequency,
			int mEcgGain, EcgConstant.BTA_DATA_TYPE mExtDataType,
			int mFlashMaxSize, int mFlashPageSize,DeviceType.DEVICE_TYPE mTypeV2){
		
		this.mEcgType = type;
		this.mEcgSamplingFrequency = mEcgSamplingFrequency;
		this.mEcgGain = mEcgGain;
		this.mExtDataType = mExtDataType;
		// Derives the acceleration and temperature flags from the extra-data type; any other type
		// leaves them unchanged.
		switch (this.mExtDataType) {
		case BAT_TEMP:
			mHasAcc = false;
			mHasTemp = true;
			break;
		case BAT_ACC:
			mHasAcc = true;
			mHasTemp = false;
			break;
		case BAT_TEMP_ACC:
			mHasTemp = mHasAcc = true;
			break;
		default:
			break;
		}
		this.mExtSamplingFrequency = 5;
		// Must follow the gain assignment, since calBitRange divides by mEcgGain.
		this.mBitRange = calBitRange();
		this.mFlashMaxSize = mFlashMaxSize;
		this.mFlashPageSize = mFlashPageSize;
		this.mHasTimer = mTypeV2.type.hasTimer;
		this.mCheckEventId = mTypeV2.type.checkEventId;
		// Overwrites the two flags chosen by the switch above, so the model's capability flags are
		// what remain; mTypeV2 must not be null.
		this.mHasAcc = mTypeV2.type.hasAcc;
		this.mHasTemp = mTypeV2.type.hasTemp;
		this.type = mTypeV2;
		Log.d(getClass().getSimpleName(), toString());
	}
	
	public void set(Collector collector) {
		// Copies every instance field except ECG_MAX_BIT and ECG_MAX_VOLTAGE, and takes the bit
		// range as already computed instead of recomputing it.
		this.mBitRange = collector.mBitRange;
		this.mCheckEventId = collector.mCheckEventId;
		this.mDirection = collector.mDirection;
		this.mEcgGain = collector.mEcgGain;
		this.mEcgSamplingFrequency = collector.mEcgSamplingFrequency;
		this.mEcgType = collector.mEcgType;
		this.mExtDataType = collector.mExtDataType;
		this.mExtSamplingFrequency = collector.mExtSamplingFrequency;
		this.mFlashMaxSize = collector.mFlashMaxSize;
		this.mFlashPageSize = collector.mFlashPageSize;
		this.mHasAcc = collector.mHasAcc;
		this.mHasBat = collector.mHasBat;
		this.mHasFlash = collector.mHasFlash;
		this.mHasTemp = collector.mHasTemp;
		this.mHasTimer = collector.mHasTimer;
		this.type = collector.type;
	}
	
	float calBitRange() {
		// Microvolts per bit: 3 V over 4096 steps divided by gain. With gain 200 this is 3,000,000
		// / 4096 / 200 ≈ 3.66. A gain of 0 gives Infinity because the division is done in float.
		return 1000 * 1000 * ECG_MAX_VOLTAGE / (float) ECG_MAX_BIT
				/ mEcgGain;
	}

	public float getmBitRange() {
		return mBitRange;
	}

	public int getmEcgSamplingFrequency() {
		return mEcgSamplingFrequency;
	}

	public int getmExtSamplingFrequency() {
		return mExtSamplingFrequency;
	}

	public EcgConstant.ECG_TYPE getmEcgType() {
		return mEcgType;
	}

	public EcgConstant.BTA_DATA_TYPE getmExtDataType() {
		return mExtDataType;
	}

	public int getmEcgGain() {
		return mEcgGain;
	}

	public static void setShareCollector(Collector collector){
		// Copies into the existing object rather than replacing it; a null argument throws
		// NullPointerException.
		shareCollector.set(collector);
	}
	
	public static Collector getShareCollector() {
		return shareCollector;
	}

	/**
	 * Defaults: single lead, 500 Hz, gain 200, both extra sensors, 8 MB flash with 256-byte pages,
	 * model A04.
	 */
	static Collector shareCollector = new Collector(EcgConstant.ECG_TYPE.ECG_1, 500, 200,
			EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC, 8, 256, DeviceType.DEVICE_TYPE.A04);
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(mEcgType.name()).append(',');
		buf.append(mExtDataType.name()).append(',');
		buf.append(mEcgSamplingFrequency).append(',');
		buf.append(mEcgGain).append(',');
		buf.append(mFlashMaxSize).append(',');
		buf.append(mFlashPageSize).append(',');
		buf.append(mHasTimer).append(',');
		buf.append(mCheckEventId).append(',');
		if (type != null) {
			buf.append(type.type.deviceType);
		}
		return buf.toString();
	}
	
	public LinkedList<String> getInfoList() {
		LinkedList<String> list = new LinkedList<String>();
		if (mCheckEventId) {
			list.add("事件id：有");
		} else {
			list.add("事件id：无");
		}
		// ECG_8 is labelled twelve-lead; ECG_4 and any other type add no lead line.
		if (mEcgType == EcgConstant.ECG_TYPE.ECG_8) {
			list.add("ECG:十二导联");
		} else {
			switch (mEcgType) {
			case ECG_1:
				list.add("ECG:单导联");
				break;
			case ECG_3:
				list.add("ECG:三导联");
				break;
			}
		}
		list.add("ECG采样率：" + mEcgSamplingFrequency + " Hz");
		list.add("ECG增益：" + mEcgGain);
		list.add("设备存储容量：" + mFlashMaxSize + " MB");
		list.add("设备存储分页大小：" + mFlashPageSize + " B");
		if (mHasTimer) {
			list.add("设备时钟：有");
		} else {
			list.add("设备时钟：无");
		}
		list.add("设备型号：" + type.name());
		// The sensor lines follow the extra-data type, not the mHasAcc and mHasTemp flags, which
		// set may have overwritten from the model.
		switch (this.mExtDataType) {
		case BAT_TEMP:
			list.add("体温传感器");
			break;
		case BAT_ACC:
			list.add("加速度传感器");
			break;
		case BAT_TEMP_ACC:
			list.add("体温传感器");
			list.add("加速度传感器");
			break;
		default:
			break;
		}
		return list;
	}
	
}
