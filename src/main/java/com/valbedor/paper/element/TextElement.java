/*
 * Holds a string with its size in mm, colour, anchor point in mm and alignment, tagging itself
 * with the TEXT code so renderers switching on getType read it through these getters.
 */
package com.valbedor.paper.element;

import android.graphics.Paint;
import android.graphics.PointF;

import com.valbedor.paper.Content;
import com.valbedor.paper.Element;

/**
 * A text drawn at a point (mm) with a size in mm.
 */
public class TextElement extends Element {

	private final String string;
	private final float size;
	private final int color;
	/**
	 * Built once from x and y; getPoint hands out this same mutable PointF, so a caller that
	 * changes it moves the text.
	 */
	private final PointF point;
	/**
	 * Android's Paint.Align decides whether the point anchors the text's left end, centre or right
	 * end.
	 */
	private final Paint.Align align;

	public TextElement(String string, float size, int color, float x, float y, Paint.Align align) {
		setType(Content.TEXT);
		this.string = string;
		this.size = size;
		this.color = color;
		this.point = new PointF(x, y);
		this.align = align;
	}

	public PointF getPoint() {
		return point;
	}

	public String getString() {
		return string;
	}

	public float getSize() {
		return size;
	}

	public int getColor() {
		return color;
	}

	public Paint.Align getAlign() {
		return align;
	}
}
