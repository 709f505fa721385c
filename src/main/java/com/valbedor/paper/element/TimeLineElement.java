package com.valbedor.paper.element;

import com.valbedor.paper.Content;
import com.valbedor.paper.Element;

/**
 * A seconds scale in mm: ticks one paper speed apart from left over lineWidth, standing on bottom,
 * labelled in fontsize; tagHigh is the labels' rise over the scale, lineSize the stroke width.
 */
public class TimeLineElement extends Element {

	public float left;
	public float bottom;
	public float lineWidth;
	public float fontsize;
	public float lineSize;
	public float tagHigh;

	public TimeLineElement() {
		setType(Content.TIME_LINE);
	}
}
