/*
 * Abstract base for a plain View that redraws itself continuously on the UI thread. Each onDraw
 * paints through doDraw and schedules another invalidate 20 ms later, so no render thread is
 * needed. doDraw counts frames, and every mSetFramePerSec frames it turns the count and the
 * elapsed time into a measured rate, readable through getFPS. Sizes are resolved against desired
 * and maximum dimensions. Subclasses react through changeSize, changeLayout and the surface
 * callback hooks.
 */
package com.valbedor.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

public abstract class MyView extends View implements SurfaceHolder.Callback {

	protected Paint mPaint = new Paint();
	protected int fontSize;
	String name;

	protected int mMaxWidth = Integer.MAX_VALUE;
	protected int mMaxHeight = Integer.MAX_VALUE;
	protected int mWidthSize = 800;
	protected int mHeightSize = 480;

	private SurfaceHolder sfh;

	public String getName() {
		return name == null ? this.getClass().getSimpleName() : name;
	}

	/**
	 * Info labels set by setInfoTextView; this class only stores them for subclasses.
	 */
	protected TextView zousuText;
	protected TextView fpsText;
	protected TextView zengyiText;

	public void setInfoTextView(TextView zousuText, TextView zengyiText,
			TextView fpsText) {
		this.zousuText = zousuText;
		this.zengyiText = zengyiText;
		this.fpsText = fpsText;

	}

	public MyView(Context context) {
		this(context, null);
	}

	public abstract void surfaceCreated();

	@Override
	protected void onDraw(Canvas canvas) {
		doDraw(canvas);
		// Re-posting after every draw keeps frames coming about every 20 ms while the view keeps
		// drawing; flush requests an extra redraw at once.
		this.postInvalidateDelayed(20);
	}

	public void flush() {
		this.postInvalidate();
	}

	public MyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both flags are cleared in surfaceDestroyed, and ondrawing is also cleared after each frame.
	 */
	boolean threadIsAlive = false;
	boolean ondrawing = false;

	private long lastSecondStart = 0;
	private long countFrame = 0;
	/**
	 * Serves both as the configured rate and as the number of frames between measured-rate
	 * updates.
	 */
	private long mSetFramePerSec = 25;
	private long mSetMaxSleepMS = 0;
	private boolean isShowFPS = false;

	public boolean isShowFPS() {
		return isShowFPS;
	}

	public void setShowFPS(boolean isShowFPS) {
		this.isShowFPS = isShowFPS;
	}

	public long getmFramePerSec() {
		return mSetFramePerSec;
	}

	public void setFPS(long fps) {
		mSetFramePerSec = fps;
		// Whole-millisecond division: 25 gives 40 and 30 gives 33; fps 0 throws
		// ArithmeticException from the long division.
		mSetMaxSleepMS = 1000 / fps;
	}

	private long lastFrameStartTime = 0;
	int countDraw = 0;

	public void doDraw(Canvas c) {
		// Both timestamps are seeded on the first frame, so the first measurement spans from it.
		if (lastSecondStart == 0) {
			lastSecondStart = System.currentTimeMillis();
		}
		if (lastFrameStartTime == 0) {
			lastFrameStartTime = System.currentTimeMillis();

		}
		countFrame++;
		drawFrame(c);
		drawFPS(c);
		ondrawing = false;

		long startTime = System.currentTimeMillis();
		// recompute the measured frame rate once per mSetFramePerSec frames
		if (countFrame >= mSetFramePerSec) {
			// Example: 25 frames over 1250 ms give 1.25 s and 20.0 fps. A zero elapsed time is
			// replaced by 1 s to avoid dividing by zero.
			float second = (startTime - lastSecondStart) / 1000.0f;
			if (second == 0) {
				second = 1;
			}
			float fps = countFrame / second;
			mFPS = FloatChangeLength(fps, 10);
			Log.v("MyView", "draw---------------mFPS=" + mFPS + ",setfps"
					+ mSetFramePerSec);
			lastSecondStart = startTime;
			countFrame = 0;

		}

		lastFrameStartTime = startTime;
		lastFrameStartTime = System.currentTimeMillis();


	}

	public abstract void drawFrame(Canvas canvas);

	public void drawFPS(Canvas canvas) {
	}

	public abstract void surfaceDestroyed();

	/**
	 * Rounds to a precision of 1/weishu: 23.456 with 10 becomes round(234.56) = 235, then 23.5.
	 */
	public static float FloatChangeLength(float floatData, int weishu) {
		return Float.valueOf((float) Math.round(floatData * weishu) / weishu);
	}

	private float mFPS = 0;

	public float getFPS() {
		return mFPS;
	}

	public abstract void changeSize();

	public abstract void changeLayout();

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v(getName(), "surfaceChanged");
		changeSize();

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v(getName(), "surfaceDestroyed");
		// Flags are cleared and the subclass hook runs under the holder's monitor.
		synchronized (holder) {
			threadIsAlive = false;
			ondrawing = false;
			surfaceDestroyed();
		}
	}

	public MyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every instance gets a white background and the drawing cache enabled.
		this.setBackgroundColor(Color.WHITE);
		this.setDrawingCacheEnabled(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int calculatedWidth = resolveAdjustedSize(mWidthSize, mMaxWidth,
				widthMeasureSpec);
		int calculatedHeight = resolveAdjustedSize(mHeightSize, mMaxHeight,
				heightMeasureSpec);
		setMeasuredDimension(calculatedWidth, calculatedHeight);
	}

	/**
	 * EXACTLY takes the parent size; AT_MOST takes the smallest of desired, parent and max;
	 * UNSPECIFIED takes the smaller of desired and max.
	 */
	protected int resolveAdjustedSize(int desiredSize, int maxSize,
			int measureSpec) {
		int result = desiredSize;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			result = Math.min(desiredSize, maxSize);
			break;
		case MeasureSpec.AT_MOST:
			result = Math.min(Math.min(desiredSize, specSize), maxSize);
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		}
		return result;
	}

	public void setName(String name) {
		this.name = name;

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			changeLayout();
		}
	}
}
