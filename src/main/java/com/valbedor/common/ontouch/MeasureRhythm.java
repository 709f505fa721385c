/*
 * Places five vertical rulers evenly across the panel rectangle and keeps, in values, the time
 * between each adjacent pair. onTouchEvent picks the ruler nearest a tap (touchOnClick) or drags
 * the picked one (touchMove). Both store the choice in mControlId, move the gray mTouchButton
 * strip onto that ruler and call caculate, which turns each pixel gap into rounded milliseconds
 * through the Scale. draw then paints the rulers, the strip and one label per gap, all with the
 * shared mPaint.
 */
package com.valbedor.common.ontouch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valbedor.param.ecg.Scale;

/**
 * 测量在同一导联	中心跳之间的时间间隔（心率的倒数）
 */
public class MeasureRhythm {

	final static int DEFAULT_RULER_NUM = 5;
	public final static int DEFAULT_BUTTON_WIDTH = 100;
	final static int DEFAULT_BUTTON_HEIGHT = 380;

	/** 0~4，-1 表示未选中 */
	int mControlId = -1;

	/** 界定实际范围 */
	Rect mPanelRect;

	MeasureRuler[] mRulers;
	Rect mTouchButton;
	Paint mPaint = new Paint();
	Scale mScale;
	final static int mColor = Color.BLACK;
	final static String name = "ms";
	int[] values;

	public MeasureRhythm(Scale mScale, Rect mPanelRect) {
		this.mPanelRect = mPanelRect;
		this.mTouchButton = new Rect();
		this.mScale = mScale;
		mRulers = new MeasureRuler[DEFAULT_RULER_NUM];
		mPaint.setColor(mColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);

		int start = this.mPanelRect.left;
		// The panel width is cut into six equal windows so the five rulers sit on the inner
		// boundaries; for example left 0 and width 600 give window 100 and rulers at 100, 200,
		// 300, 400 and 500.
		int window = this.mPanelRect.width() / (DEFAULT_RULER_NUM + 1);
		for (int i = 0; i < mRulers.length; i++) {
			this.mRulers[i] = new MeasureRuler();
			this.mRulers[i].setRect(start + window * (i + 1));
		}
		values = new int[DEFAULT_RULER_NUM - 1];
		caculate();
	}

	public void draw(Canvas canvas) {
		drawRulers(canvas);// 刻度
		drawButton(canvas);// 核心移动框
		drawInfo(canvas);// 距离信息
	}

	/**
	 * 已经选择1种页面，准备移动值。
	 * 
	 * @return
	 */
	boolean isSelectedOne() {
		return mControlId >= 0 && mControlId < DEFAULT_RULER_NUM;
	}

	void drawRulers(Canvas canvas) {
		int bottom = mPanelRect.bottom;
		int top = mPanelRect.top;
		float mPositon = 0;
		for (int i = 0; i < mRulers.length; i++) {
			mPositon = this.mRulers[i].getmPositon();
			canvas.drawLine(mPositon, top, mPositon, bottom, mPaint);
		}
	}

	public void onTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		if (!mPanelRect.contains(x, y))
			return;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// A down inside the strip keeps the current selection, while a down anywhere else
			// picks the nearest ruler; a move drags only while the finger stays inside the 100 px
			// strip around the ruler.
			if (!checkButton(x, y)) {
				touchOnClick(x);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (checkButton(x, y)) {
				touchMove(x);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			break;
		}
		}
	}

	boolean checkButton(int x, int y) {
		if (mTouchButton == null)
			return false;
		return mTouchButton.contains(x, y);
	}

	/**
	 * 点击在其中带的某个标尺附近
	 * 
	 * @param x
	 */
	void touchOnClick(int x) {
		int min = mPanelRect.width();
		int mindex = -1, distance;
		for (int i = 0; i < mRulers.length; i++) {
			distance = Math.abs(x - mRulers[i].mPositon);
			// min starts at the panel width and the test uses <=, so on a tie the later ruler
			// wins: with rulers at 100 and 200, a tap at 150 selects the one at 200.
			if (distance <= min) {
				min = distance;
				mindex = i;
			}
		}
		if (mindex != -1) {
			mControlId = mindex;

			if (mTouchButton == null) {
				mTouchButton = new Rect();
			}
			int mPositon = mRulers[mControlId].getmPositon();
			mTouchButton.set(mPositon - DEFAULT_BUTTON_WIDTH / 2, mPanelRect.top,
					mPositon + DEFAULT_BUTTON_WIDTH / 2, mPanelRect.bottom);
		}
		caculate();
	}

	void touchMove(int x) {
		if (isSelectedOne()) {
			int left = 0, right = 0;
			// An inner ruler may move up to, and onto, its neighbours' positions; the first and
			// last rulers are also kept half a strip width away from the panel edges. A position
			// outside this range is ignored, not clamped.
			if (this.mControlId > 0 && this.mControlId < mRulers.length - 1) {
				left = mRulers[mControlId - 1].mPositon;
				right = mRulers[mControlId + 1].mPositon;
			} else if (this.mControlId == 0) {
				left = this.mPanelRect.left + DEFAULT_BUTTON_WIDTH / 2;
				right = mRulers[mControlId + 1].mPositon;
			} else if (this.mControlId == mRulers.length - 1) {
				left = mRulers[mControlId - 1].mPositon;
				right = this.mPanelRect.right - DEFAULT_BUTTON_WIDTH / 2;
			}
			if (x < left || x > right) {
				return;
			}
			this.mRulers[mControlId].setRect(x);
			int mPositon = mRulers[mControlId].getmPositon();
			mTouchButton.set(mPositon - DEFAULT_BUTTON_WIDTH / 2, mPanelRect.top,
					mPositon + DEFAULT_BUTTON_WIDTH / 2, mPanelRect.bottom);
			caculate();
		}
	}

	void drawButton(Canvas canvas) {
		if (isSelectedOne()) {
			// drawInfo sets the colour back to black afterwards, so the next frame's rulers are
			// drawn black again; draw's call order relies on this.
			mPaint.setColor(Color.GRAY); // 设置灰色
			canvas.drawRect(mTouchButton, mPaint); // 画出矩形
		}
	}

	void drawInfo(Canvas canvas) {

		// 单个刻度高度
		final int h = this.mPanelRect.height() / (DEFAULT_RULER_NUM - 1);
		mPaint.setTextSize(20);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(mColor);

		for (int i = 0; i < this.values.length; i++) {
			String res = values[i] + name;
			// 1.确定AB宽度 B-A XB-XA
			int XA = this.mRulers[i].mPositon;
			int XB = this.mRulers[i + 1].mPositon;
			int YA = this.mPanelRect.top + i * h + 20;
			canvas.drawText(res, XA + (int) ((XB - XA) / 2), YA + h / 2, mPaint);
		}

	}

	void caculate() {
		for (int i = 0; i < values.length; i++) {
			values[i] = MeasureRuler.getPeriod(mRulers[i], mRulers[i + 1], mScale);
		}
	}

	void clear() {
		mTouchButton = null;
		mControlId = -1;
	}

}
