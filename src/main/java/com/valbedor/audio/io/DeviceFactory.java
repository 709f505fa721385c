/*
 * Maps phones to preset AudioSet values. Each AudioDeviceList constant builds one AudioSet once.
 * init registers only the last constant in surportDeviceList, under a key made of model, "---" and
 * manufacturer. getAudioDevice looks that key up and returns the shared preset object or null. It
 * finds nothing until init has run, and a caller that changes the returned object changes the
 * preset.
 */
package com.valbedor.audio.io;

import android.os.Build;
import android.util.Log;

import java.util.HashMap;

public class DeviceFactory {

	/**
	 * Used with ! to mark low polarity or no power output in the presets.
	 */
	final static boolean PCM_VOLTAGE_HIGH=true;   
	final static boolean POWER_OUTPUT=true;   
	
	public static HashMap<String, AudioSet> surportDeviceList = new HashMap<String, AudioSet>();
	/**
	 * Putting the same key again overwrites the entry, so repeated calls are harmless.
	 */
	public static void init() {
		surportDeviceList.put("LT26w---Sony Ericsson", AudioDeviceList.SONY_PHONE_LT26W.device);
	}
	
	public static String getDeviceKey() {
		return getDeviceKey(Build.MODEL, Build.MANUFACTURER);
	}
	
	private static String getDeviceKey(String model, String manufacturer) {
		return new StringBuilder().append(model).append("---").append(manufacturer).toString();
	}
	
	public static AudioSet getAudioDevice(String model, String manufacturer) {
		String key = getDeviceKey(model, manufacturer);
		Log.i(TAG, "getAudioDevice-------------- key=" + key.toString());
		if (surportDeviceList.containsKey(key))
			return surportDeviceList.get(key);
		return null;
	}

	private static final String TAG = "DeviceFactory";

	/**
	 * The key argument is not read. After registering the map entry and logging the build's model
	 * and manufacturer, it always returns the last enum preset.
	 */
	public static AudioSet get(String key) {
		init();
		
		String model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		Log.v(TAG, "MODEL:" + model);
		Log.v(TAG, "MANUFACTURER:" + manufacturer);
		return AudioDeviceList.SONY_PHONE_LT26W.device;
	}

	
	public enum AudioDeviceList {
		
		/**
		 * Arguments are model, manufacturer, rx, tx, powerOutput, volume and type; most entries
		 * leave model and manufacturer empty.
		 */
		SAMSUNG_PHONE_SCH_n719("", "",!PCM_VOLTAGE_HIGH,PCM_VOLTAGE_HIGH,POWER_OUTPUT, 100,2),
		
		COOLPAD_PHONE_5870("", "", true, false , false, 100,2),

		SAMSUNG_PHONE_SCH_i993("", "",!PCM_VOLTAGE_HIGH ,PCM_VOLTAGE_HIGH , POWER_OUTPUT, 100,2),

		SAMSUNG_PHONE_GT_i9300("", "",!PCM_VOLTAGE_HIGH ,PCM_VOLTAGE_HIGH ,POWER_OUTPUT, 100,2),
		
	    HUAWEI_PHONE_C8813("", "",true, PCM_VOLTAGE_HIGH, !POWER_OUTPUT, 100,2),
		
		SAMSUNG_PAD_N8010("", "",!PCM_VOLTAGE_HIGH ,PCM_VOLTAGE_HIGH ,POWER_OUTPUT, 100,2),

		SONY_PHONE_LT26W("LT26w", "Sony Ericsson", true, true, !POWER_OUTPUT, 100,2);
		
		public AudioSet device;
		private AudioDeviceList(String model,String manufacturer, boolean rx, boolean tx,
				boolean powerOutput, int volume, int type) {
			this.device = new AudioSet(model, manufacturer, rx, tx, powerOutput, volume, type);
		}
		
		
	}
	
}
