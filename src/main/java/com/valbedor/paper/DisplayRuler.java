/*
 * Converts between millimetres and pixels with a separate dots-per-mm for each axis, which a
 * subclass such as Paper sets. At 6 dots per mm, 10 mm gives 60 pixels and 60 pixels gives 10 mm.
 * Until those fields are set they are zero, so the pixel-to-mm divisions give infinity or NaN.
 */
package com.valbedor.paper;

public abstract class DisplayRuler {

	protected int mPPI;
	protected float mXDPMM;
	protected float mYDPMM;

	public int getPPI() {
		return mPPI;
	}

	public float getXDPMM() {
		return mXDPMM;
	}

	public float getYDPMM() {
		return mYDPMM;
	}

	public float pixels2Xmm(float pixels) {
		return pixels / mXDPMM;
	}

	public float pixels2Ymm(float pixels) {
		return pixels / mYDPMM;
	}

	public float mm2YPixelNums(float mm) {
		return (float) (mm * mYDPMM);
	}

	public float mm2XPixelNums(float mm) {
		return (float) (mm * mXDPMM);
	}

	public static float mm2Pixel(float mm, float ypi) {
		return (float) (mm * ypi);
	}

	/**y轴的点数*/
	public static float mm2PixelNums(float mm, float ypi) {
		return (float) (mm * ypi);
	}

	public static float pixels2mm(float pixels, float ypmm) {
		return pixels / ypmm;
	}

}
