package com.valbedor.paper;

import android.graphics.Paint;
import android.graphics.RectF;

import com.valbedor.paper.element.EcgLeadElement;
import com.valbedor.paper.element.FillBackgroundElement;
import com.valbedor.paper.element.LineElement;
import com.valbedor.paper.element.TextElement;

/**
 * Makes the page elements. Positions and sizes are in millimetres.
 */
public class ElementFactory {

	public static TextElement makeTextElement(String text, float size, int color, float x, float y, Paint.Align align) {
		return new TextElement(text, size, color, x, y, align);
	}

	/**
	 * style is 0 for ticks and 1 for axis lines; no renderer reads it, so lines are drawn solid.
	 */
	public static LineElement makeLineElement(float lineSize, int style, int color, float x0, float y0, float x1,
			float y1) {
		return new LineElement(lineSize, color, x0, y0, x1, y1);
	}

	/**
	 * (x, y) is the lead's tag position and wave baseline.
	 */
	public static EcgLeadElement makeEcgLeadElement(String tag, short[] data, float x, float y) {
		EcgLeadElement ecg = new EcgLeadElement(tag, data);
		ecg.setPoint(x, y);
		return ecg;
	}

	public static FillBackgroundElement makeFillBackgroundElement(RectF rect) {
		FillBackgroundElement e = new FillBackgroundElement();
		e.setRectf(rect);
		return e;
	}
}
