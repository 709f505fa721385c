/*
 * Holds a filled rectangle's bounds in mm and its colour as fixed values, tagging itself with the
 * COLOR_RECT code so a renderer switching on getType knows to read it through these getters.
 */
package com.valbedor.paper.element;

import com.valbedor.paper.Content;
import com.valbedor.paper.Element;

/**
 * A filled rectangle, bounds in mm.
 */
public class ColorRectElement extends Element {

	/**
	 * Kept exactly as passed: nothing checks that left is below right or top below bottom.
	 */
	private final float left, top, right, bottom;
	private final int color;

	public ColorRectElement(float left, float top, float right, float bottom, int color) {
		setType(Content.COLOR_RECT);
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.color = color;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}

	public int getColor() {
		return color;
	}
}
