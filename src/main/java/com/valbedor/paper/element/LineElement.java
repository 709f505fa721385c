package com.valbedor.paper.element;

import com.valbedor.paper.Content;
import com.valbedor.paper.Element;

/**
 * A line from (x0, y0) to (x1, y1) in mm; lineSize is the stroke width in pixels.
 */
public class LineElement extends Element {

	public float lineSize;
	private final int color;
	private final float x0, y0, x1, y1;

	public LineElement(float lineSize, int color, float x0, float y0, float x1, float y1) {
		setType(Content.LINE);
		this.lineSize = lineSize;
		this.color = color;
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
	}

	public float getx0() {
		return x0;
	}

	public float gety0() {
		return y0;
	}

	public float getx1() {
		return x1;
	}

	public float gety1() {
		return y1;
	}

	public int getColor() {
		return color;
	}
}
