package com.valbedor.paper.element;

import android.graphics.PointF;

import com.valbedor.paper.Content;
import com.valbedor.paper.Element;

/**
 * One lead: its tag, its samples (bits) and the point (mm) whose y is the wave's baseline.
 */
public class EcgLeadElement extends Element {

	private final String tag;
	private final short[] data;
	private final PointF point = new PointF();

	public EcgLeadElement(String tag, short[] data) {
		setType(Content.ECG_LEAD);
		this.tag = tag;
		this.data = data;
	}

	public String getTag() {
		return tag;
	}

	public short[] getData() {
		return data;
	}

	public PointF getPoint() {
		return point;
	}

	public void setPoint(float x, float y) {
		point.set(x, y);
	}
}
