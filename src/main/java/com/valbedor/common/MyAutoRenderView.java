/*
 * An abstract View that keeps redrawing itself while rendering is on. startRender calls
 * surfaceCreated and posts the first invalidation. Each onDraw then calls the subclass's
 * drawFrame, may draw an FPS label, calls mRenderChecker.draw() and posts the next invalidation,
 * so frames follow the display's animation timing. stopRender calls surfaceDestroyed and clears
 * the flag, after which onDraw returns early and posts nothing more, ending the loop. Subclasses
 * supply drawing, sizing and layout hooks; measuring clamps a default 800 by 480 size to the
 * measure spec and the max fields.
 */
package com.valbedor.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

public abstract class MyAutoRenderView extends View {
	protected Paint mPaint = new Paint();
	protected int topHeight = 100;
	protected int fontSize = 10;
	private RenderChecker mRenderChecker = new RenderChecker();

	protected int mMaxWidth = Integer.MAX_VALUE;
	protected int mMaxHeight = Integer.MAX_VALUE;

	protected int mWidthSize = 800;
	protected int mHeightSize = 480;

	private int mFPS = 0;
	private String name;
	private boolean isShowFPS = false;
	private Handler handler = new Handler();
	/**
	 * Gates the redraw loop: onDraw draws and posts the next frame only while this is true.
	 */
	private boolean rendering = false;

	@SuppressLint("NewApi")
	public MyAutoRenderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		topHeight = 0;
		setFocusable(true);
		setFPS(50);
	}

	public String getName() {
		// 获取对象的名字
		return name == null ? this.getClass().getSimpleName() : name;
	}

	public MyAutoRenderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public MyAutoRenderView(Context context) {
		this(context, null, 0);
	}

	public abstract void surfaceCreated();

	public abstract void surfaceDestroyed();

	/**
	 * surfaceCreated runs on every call, but only the call that finds rendering off posts the
	 * first invalidation, so repeated calls do not start a second chain.
	 */
	public void startRender() {
		surfaceCreated();
		if (!rendering) {
			rendering = true;
			doDrawFrame();
		}
		mRenderChecker.clear();
	}

	public boolean isShowFPS() {
		return isShowFPS;
	}

	public void setShowFPS(boolean isShowFPS) {
		this.isShowFPS = isShowFPS;
	}

	public long getmFramePerSec() {
		return mRenderChecker.getTopFps();
	}

	public void setFPS(int render_fps) {
		mFPS = render_fps;
		mRenderChecker.setTopFps(render_fps);
	}

	public void doDrawFrame() {
		ViewCompat.postInvalidateOnAnimation(this);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// In the layout editor one frame is drawn with no loop and no FPS label.
		if (isInEditMode()) {
			drawFrame(canvas);
			return;
		}
		if (!rendering) {
			return;
		}
		drawFrame(canvas);
		drawFPS(canvas);
		// Posting again from inside onDraw is what keeps the loop going; each drawn frame
		// schedules the next.
		if (rendering) {
			mRenderChecker.draw();
			doDrawFrame();
		}
	}

	/**
	 * The value is cast to int before it is passed on.
	 */
	protected void setmSetMaxSleepMS(long mSetMaxSleepMS) {
		mRenderChecker.setTopFrameTimeMs((int) mSetMaxSleepMS);
	}

	public void drawFPS(Canvas canvas) {
		if (!isShowFPS) {
			return;
		}
		mPaint.reset();
		mPaint.setTextSize(fontSize);// 小号的字体
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.GRAY);
		// The label is centred at x = width/2 - topHeight with its baseline at fontSize; topHeight
		// is 0 after construction, so in an 800-pixel-wide view it sits at x 400, y 10.
		canvas.drawText("fps:" + getFPS(),
				(getWidth() / 2) - topHeight, fontSize, mPaint);
	}

	public float getFPS() {
		return mRenderChecker.getCurrentFps();
	}

	public abstract void drawFrame(Canvas canvas);

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(getName(), "surfaceChanged");
		changeSize();
	}

	public abstract void changeSize();

	public void stopRender() {
		// A frame already posted still reaches onDraw, but it returns at once because rendering is
		// false.
		surfaceDestroyed();
		if (rendering)
			rendering = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
				resolveAdjustedSize(mWidthSize, mMaxWidth, widthMeasureSpec),
				resolveAdjustedSize(mHeightSize, mMaxHeight, heightMeasureSpec));
	}

	public abstract void changeLayout();

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			changeLayout();
		}
	}

	protected int resolveAdjustedSize(int desiredSize, int maxSize,
			int measureSpec) {
		// With desired 800 and max Integer.MAX_VALUE: AT_MOST 600 gives 600, UNSPECIFIED gives
		// 800, and EXACTLY 1000 gives 1000, ignoring the max.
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

	public void flush() {
	}

	public Bitmap getDrawingEcgImage() {
		try {
			// Draws into an offscreen bitmap the size of the view. A view with width or height 0
			// makes createBitmap throw IllegalArgumentException, which is not caught; only running
			// out of memory returns null.
			Bitmap bitmap = Bitmap.createBitmap(this.getWidth(),
					this.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Clears the bitmap to transparent before drawFrame paints on it.
			canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
			this.drawFrame(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

}
