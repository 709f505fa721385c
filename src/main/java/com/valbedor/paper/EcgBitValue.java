/*
 * Holds the scaling of raw ECG samples. set stores the voltage range, bit count, gain and sample
 * rate, puts the baseline at half the bit count and derives uvPerBit. With 3, 4096 and 200,
 * calBitRange gives 3000000 / 4096 / 200 ≈ 3.66.
 */
package com.valbedor.paper;

import android.util.Log;

public class EcgBitValue {

	private int maxVoltage = 3;//单位v范围
	private int maxBit = 4096;//bit 总数
	private int gain = 200;//增益
	/**
	 * Stays 0 until set is called, so before that getMmPerBit returns 0 for every input.
	 */
	private float uvPerBit = 0.f;
	private int baseline = 0;
	private int sample = 200;//采样率
	
	float calBitRange() {
		return (float) (1000 * 1000 * maxVoltage) / maxBit/gain;
	}

	public int getMaxVoltage() {
		return maxVoltage;
	}

	public void set(int uv, int bitNum, int gain, int sample) {
		this.maxVoltage = uv;
		this.maxBit = bitNum;
		this.baseline = bitNum / 2;
		this.gain = gain;
		this.sample = sample;
		this.uvPerBit = calBitRange();
		Log.i(getClass().getSimpleName(), "set---  uvPerBit=" + uvPerBit + ",maxBit=" + maxBit);
	}

	public int getSample() {
		return sample;
	}

	public int getMaxBit() {
		return maxBit;
	}

	public int getGain() {
		return gain;
	}

	public int getBaseline() {
		return baseline;
	}

	public float getMmPerBit(float bit) {
		return uvPerBit / 1000 * bit;
	}

}
