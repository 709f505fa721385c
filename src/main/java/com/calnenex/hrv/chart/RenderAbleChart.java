package com.calnenex.hrv.chart;

import android.graphics.Canvas;

/**
 * A chart or page that draws itself on a canvas.
 */
public interface RenderAbleChart {
	void render(Canvas canvas);
}
