/*
 * Describes a sheet by its size in millimetres and its orientation, and derives pixel size and
 * density from a dpi. In landscape the getters swap the stored width and height. setOrientation
 * must therefore come before initByDpi for the pixel size to match. PAPER_TYPE holds one Paper per
 * standard size, with the shorter side stored first.
 */
package com.valbedor.paper;

/**
 * 
 *         打印纸，规定了数据大小
 * 
 */
public class Paper extends DisplayRuler {

	public static final float MM_PER_INCH = 25.4f;
	private float mInchSize;// 纸对角线的英寸数，评估一个逻辑尺寸对应的像素，像素:m
	public final static int ORIENTATION_V = 0;// 竖版
	public final static int ORIENTATION_H = 1;// 横版

	private int orientation;

	/**
	 * Each constant builds its Paper once, at 300 dpi in portrait. getType hands that same
	 * instance to every caller, so a change one caller makes is seen by the others.
	 */
	public static enum PAPER_TYPE {
		A1(594, 840), A2(420, 594), A3(297, 420), A4(210, 297), A5(148, 210), A6(
				105, 148), B1(706, 1000), B2(500, 706), B3(353, 500), B4(250,
				353), B5(176, 250), K1(787, 1092), K2(546, 787), K4(393, 546), K8(
				273, 393), NO(0, 0);

		final Paper type;

		private PAPER_TYPE(int min, int max) {
			type = new Paper(min, max);
		}

		public Paper getType() {
			return type;
		}

	};

	private int widthMM;
	private int heightMM;

	public Paper() {
		widthMM = 0;
		heightMM = 0;
	}

	/**
	 * Numbers each instance in countId. Because orientation is still 0 (portrait), the 300 dpi
	 * pixel size uses the sizes as given.
	 */
	public Paper(int min, int max) {
		countId = ++countObjectNum;
		set(min, max);
		initByDpi(300);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{Paper:");
		sb.append("[widthMM:");
		sb.append(widthMM);
		sb.append(",");
		sb.append("heightMM:");
		sb.append(heightMM);
		sb.append(",");
		sb.append("orientation:");
		sb.append(orientation);
		sb.append(",");
		sb.append("mPPI:");
		sb.append(mPPI);
		sb.append(",");
		sb.append("]}");

		return sb.toString();
	}

	/**
	 * 宽的毫米数
	 */
	public int getWidthMM() {
		// In landscape the stored height becomes the width, so A4 (210, 297) reports 297 wide and
		// 210 high.
		return (orientation == ORIENTATION_H) ? heightMM : widthMM;
	}

	/**
	 * 高的毫米数
	 */
	public int getHeightMM() {
		return (orientation == ORIENTATION_H) ? widthMM : heightMM;
	}

	/**
	 * 以mm为单位设置纸张大小
	 * 
	 * @param width
	 * @param height
	 */
	public void set(int width, int height) {

		this.widthMM = width;
		this.heightMM = height;

	}

	/**
	 * 纵向还是横向
	 * 
	 * @param orientation
	 *            ORIENTATION_V or ORIENTATION_H
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * Dots per mm is dpi / 25.4. For A4 landscape at 150 dpi that is about 5.91, which gives about
	 * 1754 × 1240 pixels. The diagonal comes to about 14.32 inches and is rounded to 14.3, and
	 * mPPI is 2148 / 14.3 ≈ 150.
	 */
	public void initByDpi(int dpiX, int dpiY) {

		float dpmm2 = dpiY * (1 / MM_PER_INCH);
		float dpmm1 = dpiX * (1 / MM_PER_INCH);

		mYDPMM = dpmm2;
		mXDPMM = dpmm1;

		mPixelWidth = getWidthMM() * dpmm1;
		mPixelHeight = getHeightMM() * dpmm2;

		mInchSize = calculateDiagonalLineInch(mPixelWidth, mPixelHeight, dpiX,
				dpiY);

		mPPI = Math.round((float) Math.sqrt(mPixelWidth * mPixelWidth + mPixelHeight
				* mPixelHeight)
				/ mInchSize);

	}

	public void initByDpi(int dpiMM) {
		initByDpi(dpiMM, dpiMM);
	}

	/**
	 * Compares the stored sizes only, so the same sheet in two orientations counts as the same
	 * size.
	 */
	public boolean sameSize(Paper p) {
		return ((p.heightMM == heightMM) && (p.widthMM == widthMM));
	}

	public float getmInchSize() {
		return mInchSize;
	}

	public float getmPixelWidth() {
		return mPixelWidth;
	}

	public float getmPixelHeight() {
		return mPixelHeight;
	}

	private float mPixelWidth;
	private float mPixelHeight;
	private int countId = 0;
	private static int countObjectNum = 0;

	/**
	 * Converts mm to inches, then divides dpi by the inches. For example, 300 dpi over 50.8 mm (2
	 * inches) gives 150.
	 */
	public static float getDpiMM(int dpi, float mm) {
		return getDpi(dpi, mm / MM_PER_INCH);
	}

	private float calculateDiagonalLineInch(float pw, float ph, int dpiX,
			int dpiY) {
		pw = pw / dpiX;
		ph = ph / dpiY;

		double size = Math.sqrt((float) (pw * pw + ph * ph));

		return getDot1(size);

	}

	/**
	 * Rounds to one decimal place, so 14.32 becomes 14.3.
	 */
	private float getDot1(double size) {
		return (float) Math.round(size * 10) / 10;
	}

	public static float getDpi(int dpi, float inch) {
		return dpi / inch;
	}

}
