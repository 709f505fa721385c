/*
 * Base for precomputed shapes that subclasses paint onto a given Canvas.
 */
package com.calnenex.osdk.ecgbrowser.data;

import android.graphics.Canvas;

public abstract class CanvasBuffer {
	abstract void draw(Canvas canvas);
}
