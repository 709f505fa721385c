/*
 * Holds one phone's audio-jack settings: input and output polarity, whether to drive power out,
 * model, manufacturer, volume and type. Copies are made field by field through set. getDefault
 * describes the running device with both levels high, power on, volume 0 and type 2.
 */
package com.valbedor.audio.io;

import android.os.Build;

public class AudioSet {
	/**
	 * 是否输入输出为高电平为1
	 */
	public boolean inputhigh;
	public boolean outhigh;
	public boolean powerOutput;
	public String model = "";
	public String manufacturer = "";
	public int volume = 0;
	public int type;

	/**
	 * The rx and tx parameters map to inputhigh and outhigh.
	 */
	AudioSet(String model, String manufacturer, boolean rx, boolean tx,
			boolean powerOutput, int volume, int type) {
		set(model, manufacturer, rx, tx, powerOutput, volume, type);
	}

	public void set(String model, String manufacturer, boolean rx, boolean tx,
			boolean powerOutput, int volume, int type) {
		inputhigh = rx;
		outhigh = tx;
		this.powerOutput = powerOutput;
		this.model = model;
		this.manufacturer = manufacturer;
		this.volume = volume;
		this.type = type;
	}

	AudioSet(AudioSet device) {
		set(device);
	}

	/**
	 * Copies every field from device, which must not be null.
	 */
	public void set(AudioSet device) {
		this.set(device.model, device.manufacturer, device.inputhigh,
				device.outhigh, device.powerOutput, device.volume, device.type);
	}

	/**
	 * Lists every field except type, separated by commas.
	 */
	@Override
	public String toString() {
		return new StringBuffer().append("inputhigh:" + inputhigh)
				.append(",").append("outhigh:" + outhigh)
				.append(",").append("powerOutput:" + powerOutput).append(",")
				.append("model:" + model).append(",")
				.append("manufacturer:" + manufacturer).append(",")
				.append("volume:" + volume).toString();

	}

	public static AudioSet getDefault() {
		return new AudioSet(Build.MODEL, Build.MANUFACTURER, true, true, true,
				0, 2);
	}

}
