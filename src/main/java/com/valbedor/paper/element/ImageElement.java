/*
 * Holds a bitmap and the mm rectangle it is scaled into, tagging itself with the IMAGE code so a
 * renderer switching on getType can read it through these getters.
 */
package com.valbedor.paper.element;

import android.graphics.Bitmap;

import com.valbedor.paper.Content;
import com.valbedor.paper.Element;

/**
 * A bitmap scaled into a rectangle whose bounds are in mm.
 */
public class ImageElement extends Element {

	/**
	 * Stored as given, with no check that left is below right or top below bottom.
	 */
	private final float left, top, right, bottom;
	/**
	 * Held by reference, so changes made to the bitmap after construction show when the element is
	 * drawn.
	 */
	private final Bitmap image;

	public ImageElement(float left, float top, float right, float bottom, Bitmap image) {
		setType(Content.IMAGE);
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.image = image;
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

	public Bitmap getImage() {
		return image;
	}
}
