/*
 * Shows a progress message: a title over a black rectangle, with a row of dots that grows by one
 * on each draw, from 1 to 10 and back to 1. start sets the title, and finish only marks the work
 * as done. A later draw clears the message once more than minTime milliseconds have passed since
 * start, so it stays visible at least that long.
 */
package com.valbedor.param.ecg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

/**记录更新信息
 */
public class UpdateMsg {
	Paint mPaint = new Paint();
	Rect msgRect = new Rect();

	boolean runing = false;
	String title;
	int count = 1;
	long startTime = 0;
	long minTime = 1500;

	public UpdateMsg() {

	}

	public void setMsgRect(Rect rect) {
		msgRect.set(rect);
	}

	/**
	 * Restarting while running clears the old title and dot count before the new title is set.
	 */
	public void start(String title) {
		if (runing) {
			stop();
		}
		this.title = title;
		count = 1;
		runing = true;
		startTime = System.currentTimeMillis();
	}

	public void finish() {
		runing = false;
	}

	void stop() {
		title = null;
		count = 1;
	}

	/**
	 * Becomes true when a draw clears the title, not when finish is called.
	 */
	public boolean isFinished() {
		return (title == null);
	}

	public void draw(Canvas canvas) {
		if (title == null)
			return;
		mPaint.setColor(Color.BLACK);
		canvas.drawRect(msgRect, mPaint);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setTextSize(30);
		canvas.drawText(title, msgRect.centerX(), msgRect.centerY(), mPaint);
		mPaint.setTextSize(5);
		StringBuffer tmp = new StringBuffer();
		for (int i = 0; i < count; i++) {
			tmp.append(".");
		}
		canvas.drawText(tmp.toString(), msgRect.centerX(),
				msgRect.centerY() + 10, mPaint);
		count++;
		if (count > 10) {
			count = 1;
		}
		if (System.currentTimeMillis() - startTime > minTime && !runing) {
			stop();
		}
	}
}
