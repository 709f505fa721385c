package com.valbedor.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calnenex.osdk.ecgbrowser.data.GridCanvasBuffer;

/**
 * ECG paper for the record browsers: thin lines every millimetre, heavy ones every 5 mm, drawn by
 * GridCanvasBuffer.
 */
public class EcgGridFactory {

	/**
	 * Lines run across the width, and from top to bottom; paint is not used, the colours are given.
	 */
	public static void drawGrid(Canvas canvas, int width, int height, int top, int bottom,
			float xPixelsPerMm, float yPixelsPerMm, Paint paint, int smallColor, int bigColor) {
		GridCanvasBuffer grid = new GridCanvasBuffer();
		grid.setDpmm(xPixelsPerMm, yPixelsPerMm);
		grid.setRect(width, height, top, bottom);
		grid.setColors(smallColor, bigColor);
		grid.draw(canvas);
	}

	public static Bitmap buildBitmap(int width, int height, float xPixelsPerMm, float yPixelsPerMm,
			int backColor, int smallColor, int bigColor) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(backColor);
		drawGrid(canvas, width, height, 0, height, xPixelsPerMm, yPixelsPerMm, null, smallColor, bigColor);
		return bitmap;
	}
}
