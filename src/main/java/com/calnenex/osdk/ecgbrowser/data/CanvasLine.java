package com.calnenex.osdk.ecgbrowser.data;

/**
 * One line of a precomputed drawing, from (startX, startY) to (stopX, stopY).
 */
public class CanvasLine {
	public float startX, startY, stopX, stopY;

	public CanvasLine(float startX, float startY, float stopX, float stopY) {
		this.startX = startX;
		this.startY = startY;
		this.stopX = stopX;
		this.stopY = stopY;
	}
}
