/*
 * Derives the pixel scale for the ECG trace from paper speed and gain, the screen's pixels per
 * millimetre, and the collector's sampling frequency and bit range. The constructor and
 * screenSizeChange compute both axes. Gain changes recompute only the vertical scale, which is
 * also handed to the renderer through setM. Speed changes recompute only the horizontal scale.
 * Gain and speed each step between three preset values and stay put at either end.
 */
package com.valbedor.param.ecg;

import com.valbedor.common.Collector;
import com.valbedor.common.Screen;

/** 刻度类
 */
public class Scale {
	// 定义增益（幅度）；10mm表示1mV
	public static final String MM_PER_MV = "MM/mV";
	public static final float GAIN_10MM_MV = 10f;
	public static final float GAIN_5MM_MV = 5f;
	public static final float GAIN_20MM_MV = 20f;
	static final float DEFAULT_GAIN = GAIN_10MM_MV;
	// 定义走纸速度(时间)；
	public static final String MM_PER_SEC = "MM/S";
	public static final float SPEED_25MM_S = 25f;
	public static final float SPEED_12_5MM_S = 12.5f;
	public static final float SPEED_50MM_S = 50f;
	static final float DEFAULT_SPEED = SPEED_25MM_S;

	double mOnePixelMillisecond; // 1个像素毫秒数
	EcgRender _Render;		// 渲染器
	Screen _Screen;			// 移动端屏幕设备适配
	Collector _Collector;	// 数据适配
	float mGain = DEFAULT_GAIN;		// 增益：用来显示一个R波幅值刻度(默认10mm表示1mV)
	float mSpeed = DEFAULT_SPEED;	// 走速
	float mOnePixelPackageNum;	// 原始缓存ecg的package数/一个像素
	double mPixelNumPerMV;		// 1mV对应的像素个数
	double mRatio;

	public Scale(Screen screen, Collector collector, EcgRender render) {
		_Screen = screen;
		_Collector = collector;
		_Render = render;
		getEcgPackageFromCacheNum();
		getOneBitValuePixelsNum();
	}

	public static void test(){
	}

	public void screenSizeChange() {
		getEcgPackageFromCacheNum();
		getOneBitValuePixelsNum();
	}

	public void setGainAndSpeed(float gain, float speed) {
		mGain = gain;
		mSpeed = speed;
		getOneBitValuePixelsNum();
		getEcgPackageFromCacheNum();
	}

	/**
	 * Samples per pixel is frequency / speed / pixels per mm, and milliseconds per pixel is 1000 /
	 * (pixels per mm * speed); at 250 Hz, 25 mm/s and 10 px/mm both give 1 sample and 4 ms per
	 * pixel.
	 */
	void getEcgPackageFromCacheNum() {
		double pixelNum1mm = _Screen.getXDPMM(); // 每一刻度对应的像素点个数
		mOnePixelPackageNum = (float) ((double)_Collector.getmEcgSamplingFrequency() / mSpeed / pixelNum1mm);
		mOnePixelMillisecond = 1 / (pixelNum1mm * mSpeed / 1000.0);
	}

	public double getOnePixelMillisecond() {
		return mOnePixelMillisecond;
	}

	public float getPixelNumPerSec() {
		double n = _Screen.getXDPMM(); // 每一刻度对应的像素点个数
		return (float) (mSpeed * n);
	}

	/**
	 * Pixels per mV is gain times vertical pixels per mm, and the ratio is bit range * pixels per
	 * mV / 1000; gain 10, 8 px/mm and a bit range of 1000 give 80 and 80.
	 */
	void getOneBitValuePixelsNum() {
		double rawValuePerMV = _Collector.getmBitRange();
		double n = _Screen.getYDPMM(); // 每一刻度对应的像素点个数
		mPixelNumPerMV = mGain * n;
		mRatio = rawValuePerMV / (1000 / mPixelNumPerMV);
		_Render.setM((float) mRatio);
	}

	public double getPixelNumPerMV() {
		return mPixelNumPerMV;
	}

	public double getBitMV() {
		return _Collector.getmBitRange() / 1000.0f;
	}

	public double getmRatio() {
		return mRatio;
	}

	public float getmGain() {
		return mGain;
	}

	//10->20
	public void changeGainUp() {
		// Exact float comparison matches the preset constants; any other gain set through
		// setGainAndSpeed is left as is, though the scale is still recomputed.
		if (mGain == GAIN_10MM_MV) {
			mGain = GAIN_20MM_MV;
		}else if (mGain == GAIN_5MM_MV) {
			mGain = GAIN_10MM_MV;
		}
		getOneBitValuePixelsNum();
	}

	//10->5
	public void changeGainDown() {
		if (mGain == GAIN_20MM_MV) {
			mGain = GAIN_10MM_MV;
		}else if (mGain == GAIN_10MM_MV) {
			mGain = GAIN_5MM_MV;
		}
		getOneBitValuePixelsNum();
	}

	public float getmSpeed() {
		return mSpeed;
	}

	/**
	 * Steps from 12.5 to 25 to 50 mm/s and stays at 50.
	 */
	public void changeSpeedUp() {
		if (mSpeed == SPEED_12_5MM_S) {
			mSpeed = SPEED_25MM_S;
		}else if (mSpeed == SPEED_25MM_S) {
			mSpeed = SPEED_50MM_S;
		}
		getEcgPackageFromCacheNum();
	}

	public void changeSpeedDown() {
		if (mSpeed == SPEED_50MM_S) {
			mSpeed = SPEED_25MM_S;
		}else if (mSpeed == SPEED_25MM_S) {
			mSpeed = SPEED_12_5MM_S;
		}
		getEcgPackageFromCacheNum();
	}

	public Screen getmScreen() {
		return _Screen;
	}

	public Collector getmCollector() {
		return _Collector;
	}

	public float getOnePixelPackageNum() {
		return mOnePixelPackageNum;
	}
}
