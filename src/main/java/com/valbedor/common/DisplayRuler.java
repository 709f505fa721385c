/*
 * Converts between millimetres and screen pixels using dots-per-millimetre values that subclasses
 * set, kept separately for the x and y axes. Pixels are millimetres times dpmm; the reverse
 * divides.
 */
package com.valbedor.common;

@SuppressWarnings("deprecation")
public abstract class DisplayRuler {
	

	/**
	 * 定义成员
	 */
	protected float mPPI; // 每英寸多少点 点数
	protected float mXDPMM;// 每毫米点数
	protected float mYDPMM; // 每毫米点数

	public float getPPI() {
		return mPPI;
	}


	public float getXDPMM() {
		return mXDPMM;
	}

	public float getYDPMM() {
		return mYDPMM;
	}

	public float pixels2Xmm(float mPixel) {
		return pixels2mm(mPixel, this.mXDPMM);
	}
	public float pixels2Ymm(float mPixel) {
		return pixels2mm(mPixel, this.mYDPMM);
	}

	public float mm2YPixelNums(float mm) {
		return mm2PixelNums(mm, this.mYDPMM);
	}
	public float mm2XPixelNums(float mm) {
		return mm2PixelNums(mm, this.mXDPMM);
	}

	/**
	 * Same as mm2PixelNums: with 6.3 dots per mm, 10 mm gives 63 pixels.
	 */
	public static float mm2Pixel(float mm, float dpmm) {
		return mm * dpmm;
	}

	public static float mm2PixelNums(float mm, float dpmm) {
		return mm * dpmm;
	}

	/**
	 * A dpmm of 0 yields Infinity or NaN in float math, not an exception.
	 */
	public static float pixels2mm(float mPixel, float dpmm) {
		return mPixel / dpmm;
	}

}
