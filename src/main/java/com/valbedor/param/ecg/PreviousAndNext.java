/*
 * Draws a two-part panel for stepping between mark events and maps touches on it to a direction.
 * setRect splits the panel into a header strip and an info area. drawTag fills the header with a
 * fixed label and a red up arrow. In the info area, the left half shows the previous event and the
 * right half the next one, each with an arrow, optional date and time lines and an "n/max"
 * position. setMax should come before setPrev and setNext, because those build the position
 * strings from the current max when they are called. onTouchPreviousAndNext tests touches against
 * the same info area.
 */
package com.valbedor.param.ecg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.valbedor.common.Arrow;

/**
 * 上一个和下一个的那个区域
 */
public class PreviousAndNext {
	/**
	 * Return codes of onTouchPreviousAndNext; NO means the touch hit no side that has an event.
	 */
	public static final int NO = -1;
	public static final int PREVIOUS = 1;
	public static final int NEXT = 2;

	Rect panelRect = null;
	Rect infoRect = null;
	Rect tagRect = null;
	Rect prevRect = null;
	Rect nextRect = null;
	MarkEvent previous = null;
	MarkEvent next = null;
	int max = 0;
	/**
	 * Zero-based index of each event, or -1 when that side has none; getPrevPos and getNextPos
	 * return null for -1.
	 */
	long prevPos = -1;
	long nextPos = -1;
	String prevPosStr = null;
	String nextPosStr = null;
	String prevStrYMD = null;
	String prevStrHMS = null;
	String nextStrYMD = null;
	String nextStrHMS = null;
	float sample = 1;
	long fileStartTime;
	Paint mPaint = new Paint();

	public PreviousAndNext() {
	}

	/**
	 * A null rect clears both sub-areas so drawing skips them; otherwise the top 20 pixels become
	 * the header strip and the rest the info area, e.g. a panel from 0 to 100 gives a strip 0..20
	 * and an info area 20..100.
	 */
	public void setRect(Rect rect) {
		panelRect = rect;
		if (panelRect == null) {
			infoRect = null;
			tagRect = null;
			return;
		}
		tagRect = new Rect(panelRect.left, panelRect.top, panelRect.right,
				panelRect.top + 20);
		infoRect = new Rect(panelRect.left, panelRect.top + 20,
				panelRect.right, panelRect.bottom);
	}

	public MarkEvent getPrevious() {
		return previous;
	}

	public MarkEvent getNext() {
		return next;
	}

	public void setMax(int max, long start, float s) {
		this.max = max;
		fileStartTime = start;
		sample = s;
		Log.v(getClass().getSimpleName(), "max=" + max + ",fileStartTime="
				+ fileStartTime + ",sample=" + sample);
	}

	/**
	 * Returns a one-based position, e.g. index 0 of 12 gives "1/12", or null while max is 0 or no
	 * previous index is set.
	 */
	public String getPrevPos() {
		if (max == 0 || prevPos == -1)
			return null;
		return (prevPos + 1) + "/" + max;
	}

	public String getNextPos() {
		if (max == 0 || nextPos == -1)
			return null;
		return (nextPos + 1) + "/" + max;
	}

	/**
	 * A null event resets the index and the date and time strings, so this side is not drawn; the
	 * position string is rebuilt in both cases.
	 */
	public void setPrev(MarkEvent prev, long pos) {
		if (prev == null) {
			this.previous = null;
			this.prevPos = -1;
			this.prevStrYMD = null;
			this.prevStrHMS = null;
		} else {
			this.previous = prev;
			this.prevPos = pos;
			Log.v(getClass().getSimpleName(), "setPrev");
		}
		prevPosStr = getPrevPos();
	}

	public void setNext(MarkEvent next, int pos) {
		if (next == null) {
			this.next = null;
			this.nextPos = -1;
			this.nextStrYMD = null;
			this.nextStrHMS = null;
		} else {
			this.next = next;
			this.nextPos = pos;
			Log.v(getClass().getSimpleName(), "setNext");
		}
		nextPosStr = getNextPos();
	}

	/**
	 * Draws the header first, then fills the info area with a freshly reset paint before laying
	 * out the two halves; nothing of an event is drawn while max is 0.
	 */
	public void drawPreviousAndNext(Canvas canvas) {
		drawTag(canvas);
		if (infoRect == null)
			return;
		mPaint.reset();
		mPaint.setStyle(Style.FILL_AND_STROKE);
		canvas.drawRect(infoRect, mPaint);

		int width = infoRect.width();
		int height = infoRect.height();
		// The area is cut into sixths across and thirds down: arrows fill the outer sixth between
		// the first and second third lines, and text is centred in the span from the arrow to the
		// middle. For a 300 by 90 area at 0,0, arrows take 50 pixels, the rows lie at 30 and 60,
		// textWidth is 100, and previous text centres at x 100.
		int regionWidth = width / 6;
		int regionHeight = height / 3;
		int top1 = infoRect.top + regionHeight;
		int top2 = top1 + regionHeight;
		int textWidth = width / 2 - regionWidth;
		int leftX = infoRect.centerX();
		int rightX = infoRect.centerX();
		if (max > 0) {
			if (previous != null) {
				Arrow.drawLeftArrow(canvas, infoRect.left, top1,
						infoRect.left + regionWidth, top2, Color.WHITE, mPaint);

				mPaint.reset();
				// Text is two thirds of a row high, e.g. 20 for 30-pixel rows; the arrow call is
				// given the same paint, so the paint is reset and set up again before any text is
				// drawn.
				mPaint.setTextSize(regionHeight * 2 / 3);
				mPaint.setTextAlign(Align.CENTER);
				mPaint.setColor(Color.WHITE);
				if (prevStrYMD != null)
					canvas.drawText(prevStrYMD, leftX - textWidth / 2, top1, mPaint);
				if (prevStrHMS != null)
					canvas.drawText(prevStrHMS, leftX - textWidth / 2, top2, mPaint);
				canvas.drawText(prevPosStr, leftX - textWidth / 2,
						infoRect.bottom, mPaint);
			}
			if (next != null) {
				Arrow.drawRightArrow(canvas, infoRect.right - regionWidth,
						top1, infoRect.right, top2, Color.WHITE, mPaint);

				mPaint.reset();
				mPaint.setTextSize(regionHeight * 2 / 3);
				mPaint.setTextAlign(Align.CENTER);
				mPaint.setColor(Color.WHITE);
				if (nextStrYMD != null)
					canvas.drawText(nextStrYMD, rightX + textWidth / 2, top1, mPaint);
				if (nextStrHMS != null)
					canvas.drawText(nextStrHMS, rightX + textWidth / 2, top2, mPaint);
				canvas.drawText(nextPosStr, rightX + textWidth / 2,
						infoRect.bottom, mPaint);
			}
		}
	}

	/**
	 * Text size equals the strip height, and the text starts one strip height in from the left,
	 * leaving a square at the left edge for the up arrow.
	 */
	public void drawTag(Canvas canvas) {
		if (tagRect == null)
			return;
		int tagWidth = tagRect.width() / 3;
		int tagHeight = tagRect.height();
		mPaint.reset();
		mPaint.setTextSize(tagRect.height());
		mPaint.setTextAlign(Align.LEFT);
		mPaint.setColor(Color.WHITE);
		canvas.drawText("打标事件", tagRect.left + tagHeight, tagRect.bottom,
				mPaint);
		Arrow.drawUpArrow(canvas, tagRect.left, tagRect.top, tagRect.left
				+ tagHeight, tagRect.bottom, Color.RED, mPaint);
	}

	/**
	 * A touch exactly on the vertical centre line, outside the info area, or on a side with no
	 * event yields NO.
	 */
	public int onTouchPreviousAndNext(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (infoRect.contains(x, y)) {
			if (x < infoRect.centerX() && previous != null) {
				return PREVIOUS;
			} else if (x > infoRect.centerX() && next != null) {
				return NEXT;
			}
		}
		return NO;
	}
}
