/*
 * Holds a screen's pixel size and its diagonal in inches. From these, update derives dots per
 * millimetre on each axis and pixels per inch, stored in fields inherited from DisplayRuler. A
 * static shared instance is read through getShareScreen. setShareScreen copies values into that
 * instance rather than replacing it, so references obtained earlier see the new values.
 */
package com.valbedor.common;

public class Screen extends DisplayRuler {
	private float mScreenWidth;
	private float mScreenHeight;
	private float mInchSize;
	public static final float MM_PER_INCH = 25.4F;
	static Screen shareScreen = new Screen();

	public void setScreen(float screenWidth, float screenHeight, float inchSize) {
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		mInchSize = inchSize;
		update();
	}

	public void setScreenInch(float inchSize) {
		mInchSize = inchSize;
		update();
	}

	public void setScreen(float screenWidth, float screenHeight,
			float Xdpi, float Ydpi) {
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		mInchSize = this.calculateDiagonalLineInch(mScreenWidth, mScreenHeight,
				Xdpi, Ydpi);
		update();
	}
	
	public void changSize(float screenWidth, float screenHeight)
	{
		// Keeps the current diagonal and recomputes densities for the new size.
		setScreen( screenWidth,  screenHeight,mInchSize);
	}

	public float getmInchSize() {
		return mInchSize;
	}

	public float getmScreenWidth() {
		return mScreenWidth;
	}

	public float getmScreenHeight() {
		return mScreenHeight;
	}

	private void update() {
		// Example, 800x480 at 7 in: atan(1.667) is about 59 degrees, height is 7 x cos x 25.4,
		// about 91.5 mm, and width is about 152.5 mm. Both axes come to about 5.25 px/mm, and PPI
		// is about 933 / 7 = 133.3.
		float diagonalAngle = (float) Math.atan(mScreenWidth / mScreenHeight);
		float height = (float) (mInchSize * Math.cos(diagonalAngle) * MM_PER_INCH);
		mYDPMM = mScreenHeight / height;
		float width = (float) (mInchSize * Math.sin(diagonalAngle) * MM_PER_INCH);
		mXDPMM = mScreenWidth / width;
		mPPI = (float) Math.sqrt(mScreenWidth * mScreenWidth + mScreenHeight
				* mScreenHeight)
				/ (mInchSize);
	}

	private float calculateDiagonalLineInch(float w, float h, float xDPI,
			float yDPI) {
		// Diagonal in inches from per-axis dpi, rounded to one decimal: 800/160 = 5 and 480/160 =
		// 3 give the square root of 34, about 5.83, returned as 5.8.
		float x = w / xDPI;
		float y = h / yDPI;
		double z = Math.sqrt(x * x + y * y);
		return getDot1(z);
	}

	private float getDot1(double f) {
		return (float) (Math.round(f * 10) / (float) 10);
	}

	public static Screen getShareScreen() {
		return shareScreen;
	}

	public static void setShareScreen(Screen shareScreen) {
		Screen.shareScreen.setScreen(shareScreen.mScreenWidth,
				shareScreen.mScreenHeight, shareScreen.mInchSize);
	}
}
