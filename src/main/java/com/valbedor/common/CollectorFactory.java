/*
 * Builds a Collector from one of two sources. One is the word array of a device's model report,
 * parsed by DeviceModelInfo; the other is a recording file Header whose type-info entries are
 * scanned for ECG, temperature and acceleration records. Both paths map codes to a lead type and
 * sampling rates and construct the Collector. They then write its sensor flags, posture and
 * acceleration rate directly, replacing what Collector.set took from the model. Each returns null
 * when no lead type can be found.
 */
package com.valbedor.common;

import android.util.Log;

import com.valbedor.file.Header;
import com.valbedor.file.TypeInfo;
import com.valbedor.param.ecg.EcgConstant;
import com.valbedor.protocol.bytestream.DeviceModelInfo;

public class CollectorFactory {
	
	public static Collector makeCollector(short[] data) {
		DeviceModelInfo infoV2 = new DeviceModelInfo();
		if (!infoV2.init(data)) {
			return null;
		}
		EcgConstant.ECG_TYPE ecgType = null;
		EcgConstant.BTA_DATA_TYPE extType = null;
		// Only 1, 3, 4 or 8 channels map to a lead type; any other count leaves ecgType null and
		// the method returns null.
		switch (infoV2.channelNum) {
		case 1:
			// ECG
			ecgType = EcgConstant.ECG_TYPE.ECG_1;
			break;
		case 3:
			ecgType = EcgConstant.ECG_TYPE.ECG_3;
			break;
		case 4:
			ecgType = EcgConstant.ECG_TYPE.ECG_4;
			break;
		case 8:
			ecgType = EcgConstant.ECG_TYPE.ECG_8;
			break;
		}
		// Temperature without acceleration maps to NO. extType is never null here, so only ecgType
		// can cause the null return.
		if (infoV2.isAcc && infoV2.isTemp) {
			extType = EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC;
		} else if (infoV2.isAcc) {
			extType = EcgConstant.BTA_DATA_TYPE.BAT_ACC;
		}else {
			extType = EcgConstant.BTA_DATA_TYPE.NO;
		}
		if (ecgType == null || extType == null) {
			Log.d("CollectorFactory", "---makeCollector--- error:ecgType="+ecgType+",extType="+extType);
			return null;
		}
		// Element 4 of the raw array, narrowed to a byte, selects the device model.
		DeviceType.DEVICE_TYPE deviceType = DeviceType.getType((byte)data[4]);
		Collector mCollector = new Collector(ecgType, infoV2.sampleRateHz, infoV2.gain, extType, infoV2.flashSizeMB, infoV2.flashPageByte,deviceType);
		mCollector.mHasAcc = infoV2.isAcc;
		mCollector.mHasBat = infoV2.isBat;
		mCollector.mHasTemp = infoV2.isTemp;
		mCollector.mDirection = infoV2.accModelDirection;
		mCollector.mExtSamplingFrequency = infoV2.accSampleRateHz;
		return mCollector;
	}
	
	public static Collector makeCollector(Header mHeader) {
		// Collected in the header's id order. The scan below skips null entries, and a later entry
		// of the same kind replaces an earlier one.
		TypeInfo[] pack = new TypeInfo[mHeader.dataTypeNum];
		for (int i = 0; i < mHeader.dataTypeNum; i++) {
			pack[i] = mHeader.getTypeInfo(mHeader.dataTypeArrayIds[i]);
		}
		return makeCollector(pack);
	}
	
	private static Collector makeCollector(TypeInfo[] pack) {
		if (pack == null) {
			return null;
		}
		TypeInfo ecg = null;
		TypeInfo acc = null;
		TypeInfo temp = null;

		for (int i = 0; i < pack.length; i++) {
			TypeInfo o = pack[i];
			if (o == null) {
				continue;
			}
			switch (pack[i].id) {
			// 0：1导联
			// 1：3导联
			// 2：8导联
			// 3: 4导联
			case 0:
			case 1:
			case 2:
			case 3:
				ecg = o;
				break;

			case 21:
				temp = o;
				break;
			case 22:
				acc = o;
				break;
			}
		}

		if (ecg != null) {
			int sampleRate = ecg.sample;
			// Codes 0 to 5 map to the listed rates, so code 4 gives 500 Hz; any other value is
			// used directly as a rate in Hz.
			switch (ecg.sample) {
			// 0:100Hz
			// 1:128Hz
			// 2:200Hz
			// 3:256Hz
			// 4:500Hz
			// 5:512Hz
			case 0:
				sampleRate = 100;
				break;
			case 1:
				sampleRate = 128;
				break;
			case 2:
				sampleRate = 200;
				break;
			case 3:
				sampleRate = 256;
				break;
			case 4:
				sampleRate = 500;
				break;
			case 5:
				sampleRate = 512;
				break;
			}
			int gain = ecg.gain;
			int precision = ecg.precision;
			int voltage = ecg.voltage;
			EcgConstant.ECG_TYPE type = null;
			switch (ecg.id) {
			case 0:
				// ECG
				type = EcgConstant.ECG_TYPE.ECG_1;
				break;
			case 1:
				type = EcgConstant.ECG_TYPE.ECG_3;
				break;
			case 2:
				type = EcgConstant.ECG_TYPE.ECG_8;
				break;
			case 3:
				type = EcgConstant.ECG_TYPE.ECG_4;
				break;
			}

			boolean hasAcc = acc != null;
			boolean hasTemp = temp != null;

			int sampleAcc = 0;
			int precisionAcc;

			// With neither sensor present the type ends as BAT.
			EcgConstant.BTA_DATA_TYPE extType = EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC;
			if (hasAcc && hasTemp) {
				extType = EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC;
			} else if (hasAcc && !hasTemp) {
				extType = EcgConstant.BTA_DATA_TYPE.BAT_ACC;
			} else if (!hasAcc && hasTemp) {
				extType = EcgConstant.BTA_DATA_TYPE.BAT_TEMP;
			} else {
				extType = EcgConstant.BTA_DATA_TYPE.BAT;
			}

			if (hasTemp) {
				int sampleTemp = temp.sample;
			}
			if (hasAcc) {
				// Codes 1 to 3 give 5, 25 or 50 Hz; anything else gives 0.
				switch (acc.sample) {
				// 1:5Hz
				// 2:25Hz
				// 3:50Hz
				case 1:
					sampleAcc = 5;
					break;
				case 2:
					sampleAcc = 25;
					break;
				case 3:
					sampleAcc = 50;
					break;
				default:
					sampleAcc = 0;
				}
				precisionAcc = acc.precision;
			}
			DeviceType.DEVICE_TYPE deviceType = DeviceType.DEVICE_TYPE.A05;
			// Gain is fixed at 200 and flash size and page size at 0, so
			// Collector.getFlashBlockNum divides by zero on collectors built here; the model is
			// fixed as A05.
			Collector mCollector = new Collector(type, sampleRate, 200,
					extType, 0, 0, deviceType);
			mCollector.mHasAcc = hasAcc;
			mCollector.mHasBat =false;
			mCollector.mHasTemp = hasTemp;
			mCollector.mDirection = 0;
			mCollector.mExtSamplingFrequency = sampleAcc;
			return mCollector;
		}
		return null;
	}
}
