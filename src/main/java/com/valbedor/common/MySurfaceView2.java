/*
 * Abstract base for views that draw on a SurfaceView from a render thread. When the surface is
 * created, it starts a fresh SurfaceRenderThread whose callback, held in the render field, calls
 * doDrawFrame. That method locks the holder's canvas, lets the subclass paint through drawFrame
 * and can overlay a frame-rate readout. A surfaceDestroyed flag, guarded by the view's own
 * monitor, halts drawing before the thread is stopped and the subclass hook runs. Sizing follows
 * measure specs clamped to a desired and a maximum size, and getDrawingEcgImage renders the same
 * frame into an off-screen bitmap.
 */
package com.valbedor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract  class MySurfaceView2 extends SurfaceView implements
		SurfaceHolder.Callback {


	protected Paint mPaint = new Paint();

	/**
	 * The constructor resets this to 0, so the 100 here never survives construction.
	 */
	protected int topHeight = 100;




	protected int fontSize = 10;

	String name;


	/**
	 * Upper bounds applied in resolveAdjustedSize unless the parent dictates an exact size; by
	 * default they are unbounded.
	 */
	protected int mMaxWidth = Integer.MAX_VALUE;
	protected int mMaxHeight = Integer.MAX_VALUE;
	/**
	 * Preferred size in pixels requested from the parent in onMeasure.
	 */
	protected int mWidthSize = 800;
	protected int mHeightSize = 480;



	private SurfaceRenderThread th;
	/**
	 * Target rate kept here so it outlives each thread: surfaceCreated hands it to every new
	 * thread.
	 */
	private int mFPS = 0;
	private boolean isShowFPS = false;
	private SurfaceHolder sfh;
	/**
	 * Read and written only inside synchronized (this), the same monitor doDrawFrame holds while
	 * painting.
	 */
	private boolean surfaceDestroyed = false;

	public String getName() {
		// Used as the log tag; falls back to the runtime subclass's simple name when none was set.
		return name == null ? this.getClass().getSimpleName() : name;
	}

	public MySurfaceView2(Context context) {
		this(context, null);
	}

	public abstract void surfaceCreated();

	public void flush() {

	}

	public void setIsTop(boolean isTop) {
		this.setZOrderOnTop(isTop);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (this) {
			surfaceDestroyed = false;
		}
		surfaceCreated();
		// An earlier thread is stopped and dropped before a replacement is created and started
		// with the stored rate.
		if (th != null) {
			th.stop();
			th = null;
		}
		th = new SurfaceRenderThread(this.getContext());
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
		return th == null ? 0 : th.getmFramePerSec();
	}

	/**
	 * Before a thread exists the value is only stored; the constructor calls this with 50 while th
	 * is still null.
	 */
	public void setFPS(int fps) {
		mFPS = fps;
		if (th != null) {
			th.setFPS(fps);
		}
	}

	public void doDrawFrame() {
		// Holding the monitor for the whole frame means surfaceDestroyed cannot set its flag
		// mid-draw, and once it is set later calls return without locking the canvas.
		synchronized (this) {
			if (surfaceDestroyed)
				return;
			Canvas canvas = null;
			try {
				canvas = sfh.lockCanvas(null);
				if (canvas != null) {
					canvas.save();
					drawFrame(canvas);
					if (isShowFPS) {
						drawFPS(canvas);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Posting in finally releases the surface even when drawFrame throws; the
				// exception itself is only printed.
				if (canvas != null) {

					sfh.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	void checkOnDrawing() {
	}

	/**
	 * Forwarded only to a running thread and not stored, so a thread created by a later
	 * surfaceCreated does not receive it.
	 */
	protected void setmSetMaxSleepMS(long mSetMaxSleepMS) {
		if (th != null) {
			th.setmSetMaxSleepMS(mSetMaxSleepMS);
		}
	}

	/**
	 * Callback given to each render thread: onBeforeFrame runs checkOnDrawing, a no-op here, and
	 * doDraw paints one frame via doDrawFrame.
	 */
	SurfaceRenderThread.SurfaceRender render = new SurfaceRenderThread.SurfaceRender() {

		@Override
		public void onBeforeFrame() {
			checkOnDrawing();
		}

		@Override
		public void doDraw() {
			doDrawFrame();

		}

		@Override
		public void onFrameFinished() {

		}
	};

	public abstract void drawFrame(Canvas canvas);

	private Paint mPaintFps = new Paint();

	public void drawFPS(Canvas canvas) {
		// Truncates to one decimal: 23.47 becomes 234.7, then 234, then 23.4.
		float fps = (float) ((int) (getFPS() * 10)) / 10;

		mPaintFps.setARGB(100, 255, 0, 0);
		mPaintFps.setTextAlign(Paint.Align.RIGHT);
		// Text height of 2 mm converted to pixels through the shared Screen's horizontal dots per
		// millimetre.
		float fontSize = Screen.getShareScreen().getXDPMM() * 2;
		mPaintFps.setTextSize(fontSize);
		int height = 20;
		int width = this.getWidth();
		// Right-aligned at the view's right edge, 20 px above the bottom, in semi-transparent red.
		canvas.drawText("fps:" + fps, width, this.getHeight() - height,
				mPaintFps);
	}

	public abstract void surfaceDestroyed();

	public float getFPS() {
		return th == null ? 0 : th.getmFPS();

	}

	public abstract void changeSize();

	public abstract void changeLayout();

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(getName(), "surfaceChanged");
		changeSize();

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (this) {
			// The flag is set before the thread is stopped so no new frame starts; th is kept and
			// replaced on the next surfaceCreated.
			surfaceDestroyed = true;
		}
		Log.d(getName(), "surfaceDestroyed");
		if (th != null) {
			th.stop();
		}
		surfaceDestroyed();
	}

	public MySurfaceView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MySurfaceView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		topHeight = 0;
		sfh = this.getHolder();

		sfh.addCallback(this);
		surfaceDestroyed = false;
		this.setFocusable(true);
		setFPS(50);
		// Layered as a media overlay rather than on top, with a transparent pixel format so areas
		// the subclass leaves unpainted show what lies beneath.
		this.setZOrderOnTop(false);
		this.setZOrderMediaOverlay(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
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
	 * With desired 800 and no max: UNSPECIFIED gives 800, AT_MOST 600 gives min(800, 600) = 600,
	 * and EXACTLY 1024 gives 1024 even though it exceeds the desired size.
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
		// Subclass relayout runs only when the view's bounds changed.
		if (changed) {
			changeLayout();
		}
	}

	public Bitmap getDrawingEcgImage() {
		try {
			// Draws the current frame into a new ARGB_8888 bitmap the size of the view; CLEAR mode
			// wipes it to fully transparent, ignoring the white colour. Returns null when the
			// allocation runs out of memory.
			Bitmap b = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
			drawFrame(c);
			return b;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

}
