/*
 * Static helpers for recording files. They convert ECG and acceleration sample rates to their
 * one-byte codes and back, map ECG channel types to package ids, and map data type ids to string
 * keys. They build the per-type TypeInfo map either from a live Collector or from a file Header,
 * and they format timestamps. Both getTypeInfo methods use the same ids and keys, so a map built
 * from a Collector and one read back from a Header share their keys.
 */
package com.valbedor.common;

import android.text.format.Time;
import android.util.Log;

import com.valbedor.file.Header;
import com.valbedor.file.Reader;
import com.valbedor.file.TypeInfo;
import com.valbedor.file.exception.UnknowFileException;
import com.valbedor.file.exception.UnsupportedVersionException;
import com.valbedor.param.ecg.EcgConstant;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class FileParametersTools {
	/**
	 * These patterns use % tokens for android.text.format.Time.format, not SimpleDateFormat
	 * letters.
	 */
	public static final String YMD_HMS = "%Y-%m-%d %H:%M:%S";
	public static final String HMS = "%H-%M-%S";
	public static final String YMD = "%Y-%m-%d";
	public static final String RR_NAME_YMDHMS = "%Y-%m-%d_%H%M%SZ";
	
	/**
	 * Keys of the maps built by getTypeInfo; getKey turns a type id into one of them.
	 */
	public static final String KEY_TYPE_INFO_ECG = "KEY_TYPE_INFO_ECG";
	public static final String KEY_TYPE_INFO_TEMPERATURE = "KEY_TYPE_INFO_TEMPERATURE";
	public static final String KEY_TYPE_INFO_ACCELERATE = "KEY_TYPE_INFO_ACCELERATE";
	public static final String KEY_TYPE_INFO_ECG_ANALYSIS = "KEY_TYPE_INFO_ECG_ANALYSIS";
	public static final String KEY_TYPE_INFO_ACCELERATE_ANALYSIS = "KEY_TYPE_INFO_ACCELERATE_ANALYSIS";
	public static final String KEY_TYPE_INFO_EVENT = "KEY_TYPE_INFO_EVENT";

	/**
	 * 获取文件头中记录时间的年月日.
	 */
	private static String getFilePathInHead(String path) throws UnknowFileException,
			UnsupportedVersionException, IOException {
		// Opens the file to read its header recordTime and formats it as year-month-day, for
		// example "2020-01-31".
		Reader mReader = new Reader();
		mReader.open(path);
		// 获取路径
		String childDir = timeLong2String(mReader.getmHeader().recordTime,
				FileParametersTools.YMD);
		mReader.close();
		return childDir;
	}

	public static String time2Standard(long now) {
		// SimpleDateFormat takes the default time zone when it is built, so the default is set to
		// GMT only while the formatter is created and then restored. Output is UTC: 0 gives
		// "1970-01-01T00:00:00+0000".
		TimeZone defaultZone = TimeZone.getDefault();
		TimeZone timeZone  = TimeZone.getTimeZone("GMT+0:00");
		TimeZone.setDefault(timeZone);//设置时区
		SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");//Z=+0000/-0000
		timeZone  = defaultZone;
		TimeZone.setDefault(timeZone);
		return ISO8601DATEFORMAT.format(now);
	}
	public static String time2Local(long now) {
		// Uses the device's default time zone, unlike time2Standard.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date(now));
	}
	
	public static String timeLong2String(long time, String format) {
		// time is epoch milliseconds; Time formats it in the current time zone with the % patterns
		// above.
		Time mTime = new Time();
		mTime.set(time);
		return mTime.format(format);
	}


	public static byte getEcgGainType(int gain) {
		return 1;
	}


	/**
	 * 获取ECG类型对应的包ID
	 */
	public static byte getEcgPackageId(EcgConstant.ECG_TYPE ecgType) {
		// The ids do not follow channel count: ECG_1 is 0, ECG_3 is 1, ECG_8 is 2 and ECG_4 is 3;
		// any other type gives -1. A null type throws NullPointerException at the switch.
		byte ecgType_id = -1;
		switch (ecgType) {
		case ECG_1:
			ecgType_id = 0;
			break;
		case ECG_4:
			ecgType_id = 3;
			break;
		case ECG_3:
			ecgType_id = 1;
			break;
		case ECG_8:
			ecgType_id = 2;
			break;
		default:
			break;
		}
		return ecgType_id;
	}
	/**
	 * Ids 0 to 3, the ECG package ids, all share one key; an id with no case returns null.
	 */
	public static String getKey(int id){
		String key = null;
		switch (id) {
		case 0:
		case 1:
		case 2:
		case 3:
			key = KEY_TYPE_INFO_ECG;
			break;
		case 21:
			key = KEY_TYPE_INFO_TEMPERATURE;
			break;
		case 22:
			key = KEY_TYPE_INFO_ACCELERATE;
			break;
		case 23:
			key = KEY_TYPE_INFO_ECG_ANALYSIS;
			break;
		case 26:
			key = KEY_TYPE_INFO_EVENT;
			break;
		case 25:
			key = KEY_TYPE_INFO_ACCELERATE_ANALYSIS;
			break;
		}
		return key;
	}
	

	public static byte getAccSampleRateType(int accSamplingFrequency) {
		// Keyed by the decimal string of the rate, so 25 looks up "25" and gives 2; a rate with no
		// entry, such as 30, gives -1. The map is rebuilt on every call.
		Map<String, Byte> timeRateDic = new HashMap<String, Byte>();
		timeRateDic.put("25", (byte) 2);
		timeRateDic.put("5", (byte) 1);
		timeRateDic.put("50", (byte) 3);
		
		Byte samplingRateType = timeRateDic.get(accSamplingFrequency + "");
		if (samplingRateType != null) {
			return samplingRateType;
		} else {
			return -1;
		}
	}

	public static byte getSampleRateType(int ecgSamplingRate) {
		// For example 256 gives 3 and 250 gives -1.
		Map<String, Byte> timeRateDic = new HashMap<String, Byte>();
		timeRateDic.put("100", (byte) 0);
		timeRateDic.put("128", (byte) 1);
		timeRateDic.put("200", (byte) 2);
		timeRateDic.put("256", (byte) 3);
		timeRateDic.put("500", (byte) 4);

		Byte samplingRateType = timeRateDic
				.get(ecgSamplingRate + "");
		if (samplingRateType != null) {
			return samplingRateType;
		} else {
			return -1;
		}

	}
	
	public static int getAccSampleRateValue(byte samplingRateType) {
		// Inverse of getAccSampleRateType: code 3 gives 50 and an unknown code gives -1.
		Map<Byte, Integer> timeRateDic = new HashMap<Byte, Integer>();
		timeRateDic.put((byte) 2, 25);
		timeRateDic.put((byte) 1, 5);
		timeRateDic.put((byte) 3, 50);

		Integer samplingRateType1 = timeRateDic.get(samplingRateType);
		if (samplingRateType1 != null) {
			return samplingRateType1;
		} else {
			return -1;
		}
	}	
	
	public static int getSampleRateValue(byte samplingRateType) {
		// The byte argument is boxed to Byte, matching the keys put with (byte) casts; code 3
		// gives 256 and code 9 gives -1.
		Map<Byte, Integer> timeRateDic = new HashMap<Byte, Integer>();
		timeRateDic.put((byte) 0, 100);
		timeRateDic.put((byte) 1, 128);
		timeRateDic.put((byte) 2, 200);
		timeRateDic.put((byte) 3, 256);
		timeRateDic.put((byte) 4, 500);

		Integer samplingRateType1 = timeRateDic.get(samplingRateType);
		if (samplingRateType1 != null) {
			return samplingRateType1;
		} else {
			return -1;
		}
	}
	
	
	/**
	 * Adds entries only for the data the collector has: ECG and ECG analysis when mEcgType is set,
	 * acceleration and its analysis when ismHasAcc() is true, and temperature when ismHasTemp() is
	 * true. If none apply, the map is empty. An unmapped ECG type or rate is stored as -1 rather
	 * than rejected.
	 */
	public static HashMap<String, TypeInfo> getTypeInfo(Collector collector) {
		HashMap<String, TypeInfo> dataTypeHash = new HashMap<String, TypeInfo>();
		if (collector.mEcgType != null) {
			final byte ecgPackageId = FileParametersTools
					.getEcgPackageId(collector.mEcgType);
			final byte sampleType = FileParametersTools
					.getSampleRateType(collector.mEcgSamplingFrequency);
			int gain = collector.mEcgGain;
			final byte ecgGainType = FileParametersTools.getEcgGainType(gain);
			Log.d("FileParametersTools", "---getTypeInfo---collector.mEcgSample:"
					+ collector.mEcgSamplingFrequency + ",sampleType:" + sampleType);
			TypeInfo typeInfo = new TypeInfo();
			typeInfo.id = ecgPackageId;
			typeInfo.gain = ecgGainType;
			typeInfo.compress = 0;
			typeInfo.precision = 12;
			typeInfo.voltage = 3;
			typeInfo.sample = sampleType;
			dataTypeHash.put(FileParametersTools.KEY_TYPE_INFO_ECG, typeInfo);

			typeInfo = new TypeInfo();
			// Id 23 is the id that getKey maps to KEY_TYPE_INFO_ECG_ANALYSIS; the analysis entry
			// shares the ECG sample code.
			typeInfo.id = 23;
			typeInfo.gain = 0;
			typeInfo.compress = 0;
			typeInfo.precision = 0;
			typeInfo.voltage = 0;
			typeInfo.sample = sampleType;
			dataTypeHash.put(FileParametersTools.KEY_TYPE_INFO_ECG_ANALYSIS,
					typeInfo);
		}
		if (collector.ismHasAcc()) {
			byte accSampleType = FileParametersTools
					.getAccSampleRateType(collector.getmExtSamplingFrequency());
			TypeInfo typeInfo = new TypeInfo();
			// Ids 22 and 25 below, and 21 for temperature, match getKey, so reading them back from
			// a header gives the same keys.
			typeInfo.id = 22;
			typeInfo.gain = 0;
			typeInfo.compress = 0;
			typeInfo.precision = 1;
			typeInfo.voltage = 0;
			typeInfo.sample = accSampleType;
			dataTypeHash.put(FileParametersTools.KEY_TYPE_INFO_ACCELERATE,
					typeInfo);

			typeInfo = new TypeInfo();
			typeInfo.id = 25;
			typeInfo.gain = 0;
			typeInfo.compress = 0;
			typeInfo.precision = 1;
			typeInfo.voltage = 0;
			typeInfo.sample = 0;
			dataTypeHash.put(FileParametersTools.KEY_TYPE_INFO_ACCELERATE_ANALYSIS,
					typeInfo);
		}
		if (collector.ismHasTemp()) {
			TypeInfo typeInfo = new TypeInfo();
			typeInfo.id = 21;
			typeInfo.gain = 0;
			typeInfo.compress = 0;
			typeInfo.precision = 0;
			typeInfo.voltage = 0;
			typeInfo.sample = 1;
			dataTypeHash.put(FileParametersTools.KEY_TYPE_INFO_TEMPERATURE,
					typeInfo);
		}

		final EcgConstant.BTA_DATA_TYPE extDataType = collector.mExtDataType;
		return dataTypeHash;
	}
	/**
	 * Returns null, not an empty map, when the header has no id array. It reads dataTypeNum
	 * entries from parallel arrays that must be at least that long. Because entries are keyed by
	 * getKey, two ECG ids both land under KEY_TYPE_INFO_ECG and the later one wins. An unknown id
	 * is stored under a null key.
	 */
	public static HashMap<String, TypeInfo> getTypeInfo(Header header) {
		HashMap<String, TypeInfo> dataTypeHash = new HashMap<String, TypeInfo>();
		if (header.dataTypeArrayIds != null) {
			for (int i = 0; i < header.dataTypeNum; i++) {
				TypeInfo info = new TypeInfo();
				info.id = header.dataTypeArrayIds[i];
				info.gain = header.dataTypeArrayGain[i];
				info.compress = header.dataTypeArrayCompress[i];
				info.precision = header.dataTypeArrayPrecision[i];
				info.voltage = header.dataTypeArrayVoltage[i];
				info.sample = header.dataTypeArraySample[i];
				dataTypeHash.put(getKey(info.id), info);
			}
		} else {
			return null;
		}
		return dataTypeHash;
	}
	
	
}
