/*
 * Holds one ruler's horizontal pixel position. getPeriod multiplies the absolute gap between two
 * rulers by the Scale's per-pixel milliseconds and rounds, so 100 px at 2.5 gives 250.
 */
package com.valbedor.common.ontouch;

import com.valbedor.param.ecg.Scale;

public class MeasureRuler {

	int mPositon;

	public void setRect(int mPositon) {
		this.mPositon = mPositon;
	}

	/**
	 * move few pixels
	 * 
	 * @param dx
	 */
	void moveOffsetX(int dx) {
		this.mPositon += dx;
	}

	public int getmPositon() {
		return mPositon;
	}

	static int getDistance(MeasureRuler m1, MeasureRuler m2) {
		return Math.abs(m1.getmPositon() - m2.getmPositon());
	}

	static int getPeriod(MeasureRuler m1, MeasureRuler m2,Scale mScale) {
		return (int) Math.round(getDistance(m1, m2)*mScale.getOnePixelMillisecond());
	}

}
