package com.valbedor.paper;

/**
 * One thing drawn on a page. The renderers switch on the type code, the constants of Content: 1
 * text, 2 ECG lead, 3 grid, 4 line, 5 colour rectangle, 6 time line, 7 image.
 */
public abstract class Element {

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
