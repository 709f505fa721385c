/*
 * Draws a solid triangle on an Android Canvas that fills a given bounding box and points left, up,
 * right or down. The four direction methods pass a direction constant to drawArrow. drawArrow
 * switches the caller's Paint to the requested color and fill style, gets a closed three-point
 * path from fillArrow, draws it and then restores the Paint's previous color.
 */
package com.valbedor.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Arrow {
	static final int LEFT = 0;
	static final int UP = 1;
	static final int RIGHT = 2;
	static final int DOWN = 3;

	public static void drawLeftArrow(Canvas canvas, float left, float top,
			float right, float bottom, int color, Paint p) {
		drawArrow(canvas, LEFT, left, top, right, bottom, color, p);
	}

	public static void drawRightArrow(Canvas canvas, float left, float top,
			float right, float bottom, int color, Paint p) {
		drawArrow(canvas, RIGHT, left, top, right, bottom, color, p);
	}

	public static void drawUpArrow(Canvas canvas, float left, float top,
			float right, float bottom, int color, Paint p) {
		drawArrow(canvas, UP, left, top, right, bottom, color, p);
	}

	public static void drawDownArrow(Canvas canvas, float left, float top,
			float right, float bottom, int color, Paint p) {
		drawArrow(canvas, DOWN, left, top, right, bottom, color, p);
	}

	public static void drawArrow(Canvas canvas, int dir, float left, float top,
			float right, float bottom, int color, Paint p) {
		// Saved so the caller's Paint gets its own color back afterwards; the fill style set below
		// is not restored.
		int mColor = p.getColor();
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		Path arrow = fillArrow(left, top, right, bottom, dir);
		canvas.drawPath(arrow, p);
		p.setColor(mColor);
	}

	static Path fillArrow(float left, float top, float right, float bottom,
			int arrowDir) {
		float p0x = 0;
		float p0y = 0;
		float p1x = 0;
		float p1y = 0;
		float p2x = 0;
		float p2y = 0;
		float width = right - left;
		float height = bottom - top;
		Path path = new Path();
		path.setFillType(Path.FillType.WINDING);
		// The tip is the midpoint of the side the direction names, and the base is the two corners
		// of the opposite side. For LEFT with box (0,0)-(10,20) the points are (0,10), (10,0) and
		// (10,20). Any other direction value leaves all three points at (0,0).
		switch (arrowDir) {
		case LEFT:
			p0x = left;
			p0y = top + height / 2;
			p1x = right;
			p1y = top;
			p2x = right;
			p2y = bottom;
			break;
		case UP:
			p0x = left + width / 2;
			p0y = top;
			p1x = left;
			p1y = bottom;
			p2x = right;
			p2y = bottom;
			break;
		case RIGHT:
			p0x = right;
			p0y = top + height / 2;
			p1x = left;
			p1y = top;
			p2x = left;
			p2y = bottom;
			break;
		case DOWN:
			p0x = left + width / 2;
			p0y = bottom;
			p1x = left;
			p1y = top;
			p2x = right;
			p2y = top;
			break;
		}

		path.moveTo(p0x, p0y);
		path.lineTo(p1x, p1y);
		path.lineTo(p2x, p2y);

		path.close();
		return path;
	}
}
