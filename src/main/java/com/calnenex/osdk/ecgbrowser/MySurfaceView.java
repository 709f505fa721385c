/*
 * Abstract SurfaceView base that draws frames on a background render thread and leaves the
 * painting to subclasses. When the surface is created, a new SurfaceRenderThread starts with the
 * stored FPS. Before each frame the thread calls checkOnDrawing; doDrawFrame then locks the
 * canvas, calls drawFrame and drawFPS, and posts the canvas. Destroying the surface stops the
 * thread, size and layout changes go to abstract hooks, and onMeasure fits the preferred 800x480
 * size to the parent's limits.
 */
package com.calnenex.osdk.ecgbrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class MySurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {
	private SurfaceHolder surfaceHolder;
	protected Paint mPaint = new Paint();
	protected int topHeight = 100;
	protected int fontSize = 10;

	protected int mMaxWidth = Integer.MAX_VALUE;
	protected int mMaxHeight = Integer.MAX_VALUE;

	protected int mWidthSize = 800;
	protected int mHeightSize = 480;


	/**
	 * 根据类名返回视图的名字,可以主动设置
	 */
	String name;

	public String getName() {
		// Falls back to the simple class name until setName is called, so each subclass gets its
		// own name by default.
		return name == null ? this.getClass().getSimpleName() : name;
	}


	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		topHeight = 0;
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		this.setFocusable(true);
		// Only stored here, since the render thread does not exist until surfaceCreated hands mFPS
		// to it.
		setFPS(50);

		setZOrderOnTop(false);
		// Layers this surface over other media surfaces but keeps it behind the window's own
		// views; the transparent format lets pixels that are not painted show through.
		setZOrderMediaOverlay(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MySurfaceView(Context context) {
		this(context, null);
	}


	public void setIsTop(boolean x) {
		setZOrderOnTop(x);
	}

	private SurfaceRenderThread th;

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceCreated();
		// Any thread left from an earlier surface is stopped first, so two threads never draw into
		// one holder.
		if (th != null) {
			th.stop();
			th = null;
		}

		th = new SurfaceRenderThread();
		th.setFPS(mFPS);
		th.start(render);
	}

	public boolean isShowFPS() {
		return isShowFPS;
	}

	public void setShowFPS(boolean isShowFPS) {
		this.isShowFPS = isShowFPS;
	}

	public long getmFramePerSec() {
		if (th == null)
			return 0;
		return th.getmFramePerSec();
	}

	private boolean isShowFPS = false;

	private int mFPS = 0;

	public void setFPS(int fps) {
		this.mFPS = fps;
		if (th != null)
			th.setFPS(fps);
	}

	SurfaceRenderThread.SurfaceRender render = new SurfaceRenderThread.SurfaceRender() {


		public void doDraw() {
			doDrawFrame();

		}

		public void onFrameFinished() {

		}

		public void onBeforeFrame() {
			checkOnDrawing();


		}

	};

	public void doDrawFrame() {
		Canvas c = null;
		try {
			// lockCanvas returns null when the surface is not ready, and then the frame is
			// skipped; the finally block posts only a canvas that was actually locked.
			c = surfaceHolder.lockCanvas(null);
			if (c != null) {
				c.save();

				drawFrame(c);
				drawFPS(c);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}

	}

	public void drawFPS(Canvas c) {

	}

	abstract void checkOnDrawing();

	/* Draw on canvas. */
	public abstract void drawFrame(Canvas canvas);

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		changeSize();

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

		if (th != null) {
			th.stop();
		}
		surfaceDestroyed();

	}

	public abstract void surfaceCreated();

	public abstract void surfaceDestroyed();

	public abstract void changeLayout();

	public abstract void changeSize();


	protected void setmSetMaxSleepMS(long ms) {
		// Has no effect before the first surface exists, because the value is only passed to a
		// running thread and is not kept.
		if (th != null)
			this.th.setmSetMaxSleepMS(ms);

	}

	public float getFPS() {
		return th == null ? 0 : th.getmFPS();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSize = resolveAdjustedSize(mWidthSize, mMaxWidth,
				widthMeasureSpec);
		int heightSize = resolveAdjustedSize(mHeightSize, mMaxHeight,
				heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			changeLayout();

		}
	}

	protected int resolveAdjustedSize(int desiredSize, int maxSize,int measureSpec) {
		int result = desiredSize;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (specMode) {
			// With the default fields and no limit from the spec, this gives min(800,
			// Integer.MAX_VALUE) = 800.
			case MeasureSpec.UNSPECIFIED:
				result = Math.min(desiredSize, maxSize);
				break;
			default:
				result = desiredSize;
				break;
			case MeasureSpec.AT_MOST:
				// For example, an AT_MOST width of 600 gives min(800, 600) = 600, and min(600,
				// mMaxWidth) then stays 600.
				result = Math.min(desiredSize, specSize);
				result = Math.min(result, maxSize);
				break;
			case MeasureSpec.EXACTLY:
				result = specSize;
				break;
		}
		return result;
	}

	protected void flush() {

	}


	public void setName(String name) {
		this.name = name;
	}

	public Bitmap getDrawingEcgImage() {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// CLEAR mode clears the pixels to transparent whatever colour is passed, so the image
			// holds only what drawFrame paints.
			canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
			drawFrame(canvas);
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}
}
