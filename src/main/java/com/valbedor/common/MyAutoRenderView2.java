/*
 * Draws animation frames off the UI thread into a back bitmap and shows them by copying a front
 * bitmap in onDraw. startRender creates an OnCallRenderThread and hands it the render callback
 * object. Its onBeforeFrame keeps the back buffer (mRenderingBuffer) sized to the view, doDraw
 * paints the subclass frame into it, and onFrameFinished swaps it with the front buffer
 * (mViewBuffer) and requests a redraw. stopRender clears th. The next onFrameFinished that sees th
 * as null recycles both buffers. Subclasses supply drawFrame and the surfaceCreated,
 * surfaceDestroyed, changeSize and changeLayout hooks.
 */
package com.valbedor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * 可设置FPS的View<br/>
 * 使用OnCallRenderThread定时在后台缓冲区绘制,绘制完成后交换缓冲区并刷新View<br/>
 */
public abstract class MyAutoRenderView2 extends View {
	protected Paint mPaint = new Paint();
	
	
	protected int topHeight = 100,fontSize=10;
	
	protected int mMaxWidth = Integer.MAX_VALUE;
    protected int mMaxHeight = Integer.MAX_VALUE;
    
    protected int mWidthSize = 800;
    protected int mHeightSize = 480;
    private OnCallRenderThread th;
    private int mFPS = 0;
    
    private boolean isShowFPS = false;
	
    public MyAutoRenderView2(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs,defStyleAttr);
		 // Overrides the field initializer value of 100, so instances start with no top offset.
		 topHeight=0;
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		setKeepScreenOn(true);
		setFocusable(true);
		// th does not exist yet, so this only stores 50 in mFPS; the value is passed to the thread
		// when startRender creates it.
		setFPS(50);//默认50fps
	}
    
    public MyAutoRenderView2(Context context) {
		this(context,null);
	}
    
    public MyAutoRenderView2(Context context,AttributeSet attr) {
		this(context,attr,0);
	}
    
    String name;
    public String getName() {
		return this.name ==null?getClass().getSimpleName():name;
	}
    
    public void startRender() {
    	// Reuses the SurfaceView-style callbacks with a null holder. Calling it again replaces any
    	// running thread.
    	surfaceCreated(null);
    }
    public void stopRender() {
    	surfaceDestroyed(null);
    }
    
	private void surfaceCreated(SurfaceHolder holder) {
		surfaceCreated();
		// The old thread is stopped before a new one starts, so two threads never swap the same
		// pair of buffers.
		if(this.th != null) {
			th.stop();
			th = null;
		}
		th = new OnCallRenderThread(getContext());
		th.setFps(this.mFPS);
		th.start(render);
    }
	
	 void checkOnDrawing() {
		 checkViewBuffer(getWidth(),getHeight());
	 }
	
	/** 
	 * checks whether the flag is set to display the FPS parameter in surfaceView.
	 * @return true if the fps is allowed to be displayed,
	 * false otherwise.
	 */
	public boolean isShowFPS() {
		return isShowFPS;
	}

	/**
	 * enables the display of FPS in surfaceView
	 * @param isShowFPS if true, then the frame frequency will be displayed.
	 */
	public void setShowFPS(boolean isShowFPS) {
		this.isShowFPS = isShowFPS;
	}
	

	
	SurfaceRenderThread.SurfaceRender render = new SurfaceRenderThread.SurfaceRender(){
		@Override
		public void onFrameFinished() {
			// Reads th once so a concurrent stopRender nulling the field cannot change the branch
			// taken midway.
			OnCallRenderThread thread = MyAutoRenderView2.this.th;
			// A null thread means rendering was stopped, so this callback releases both bitmaps
			// instead of showing the frame.
			if(thread == null) {
				if(mViewBuffer != null) {
					mViewBuffer.recycle();
					mViewBuffer = null;
				}
				if(mRenderingBuffer != null) {
					mRenderingBuffer.recycle();
					mRenderingBuffer = null;
				}
				
			}else {
				// The freshly drawn back buffer becomes the displayed one, and the previous front
				// bitmap is reused as the next back buffer. No bitmap is allocated per frame.
				Bitmap tmp = mViewBuffer;
				mViewBuffer = mRenderingBuffer;
				mRenderingBuffer = tmp;
				// onDraw calls renderStop after it has drawn the front buffer, pairing with this
				// call.
				thread.renderStart();
				ViewCompat.postInvalidateOnAnimation(MyAutoRenderView2.this);
			}
		}
		
		@Override
		public void onBeforeFrame() {
			checkOnDrawing();
		}
		@Override
		public void doDraw() {
			doDrawFrame();
		}
	};



	/**
	 * 返回当前帧率,用于表示画面的刷新速率  
	 * @return
	 */
    public float getmFramePerSec() {
    	OnCallRenderThread thread = th;
    	// Reports 0 while no render thread exists, for example before startRender or after
    	// stopRender.
    	return thread == null?0:thread.getmFramePerSec();
	}
    
	public void setFPS(int fps){
	    this.mFPS = fps;
	    OnCallRenderThread thread = th;
	    if(thread != null) {
	    	thread.setFps(mFPS);
	    }
	}
	
	private Bitmap mViewBuffer = null;
	private Bitmap mRenderingBuffer = null;
	
	public abstract void drawFrame(Canvas canvas);
	
	public void drawFPS(Canvas canvas) {
		
    }

	public void doDrawFrame() {
		Bitmap buffer = mRenderingBuffer;
		if(buffer == null) {
			// The buffer is null until the view has a positive size and a bitmap could be
			// allocated, so early frames are skipped.
			Log.w("MyAutoRenderView2", "---doDrawFrame--- buffer==null");
			return;
		}
		Canvas canvas = new Canvas(buffer);
		drawFrame(canvas);
		drawFPS(canvas);
	}
	
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Layout editors run no render thread, so the frame is drawn straight onto the view
		// canvas.
		if(isInEditMode()){
			drawFrame(canvas);
			return;
		}
		Bitmap buffer = mViewBuffer;
		if(buffer != null) {
			canvas.drawBitmap(buffer, 0,0, mPaint);
		}else {
			// Until the first swap there is no front bitmap, so the frame is drawn directly on the
			// UI thread instead.
			drawFrame(canvas);
		}
		OnCallRenderThread thread = this.th;
		if(thread != null) {
			thread.renderStop();
		}
	}
	
	private Bitmap createViewBuffer(int width,int height) {
		if(width>0 && height > 0) {
			try {
				// RGB_565 has no alpha channel. Mode.CLEAR ignores the colour and zeroes every
				// pixel.
				Bitmap ret = Bitmap.createBitmap(width, height, Config.RGB_565);
				Canvas canvas = new Canvas(ret);
				canvas.drawColor(Color.WHITE,Mode.CLEAR);
				return ret;
			} catch (OutOfMemoryError e) {
				return null;
			}
		}
		return null;
	}
	
	protected void setmSetMaxSleepMS(long mSetMaxSleepMS){
	    // Converts a frame period to a rate, for example 20 ms gives 1000/20 = 50 fps. A value of
	    // 0 gives Infinity, which the int cast turns into Integer.MAX_VALUE.
	    setFPS((int)(1000.0f/mSetMaxSleepMS));
	}


	public float getFPS(){
	    return getmFramePerSec();
	}

	public abstract void surfaceCreated();
	public abstract void surfaceDestroyed();
	
	protected void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(getName(), "surfaceChanged");
		changeSize();

	}
	private void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(getName(), "surfaceDestroyed");
		OnCallRenderThread threadTmp = this.th;
		this.th = null;
		if(threadTmp != null) {
			threadTmp.stop();
		}
		surfaceDestroyed();
	}
	
	public abstract void changeSize();

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveAdjustedSize(mWidthSize, mMaxWidth,
					widthMeasureSpec), resolveAdjustedSize(mHeightSize,
					mMaxHeight, heightMeasureSpec));
	}
	
	public abstract void changeLayout();

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			changeLayout();
			// Passes the new size through the surfaceChanged path so subclasses react to layout
			// changes through changeSize.
			surfaceChanged(null, 0, getWidth(), getHeight());
		}
	}
	
	/**
	 * Only the back buffer is resized here; the front bitmap keeps its old size until swapped. For
	 * example, after growing from 800x480 to 1024x600, the first swap shows the new-size bitmap
	 * and hands back the old 800x480 one. That bitmap is replaced on the next frame.
	 */
	private void checkViewBuffer(int newWidth,int newHeight) {
		Bitmap buffer = mRenderingBuffer;
		if(buffer != null) {
			int ow = buffer.getWidth();
			int oh = buffer.getHeight();
			if(ow != newWidth || oh != newHeight) {
				Bitmap tmp = createViewBuffer(newWidth, newHeight);
				// If allocation fails, the old-sized buffer stays in use rather than leaving no
				// buffer.
				if(tmp != null) {
					mRenderingBuffer.recycle();
					mRenderingBuffer = null;
					mRenderingBuffer = tmp;
				}
			}
		}else {
			Bitmap tmp = createViewBuffer(newWidth, newHeight);
			if(tmp != null)
				mRenderingBuffer = tmp;
		}
		
	}

	/**
	 * Example: desired 800, max unlimited, AT_MOST 600 gives 600; UNSPECIFIED gives 800; EXACTLY
	 * 1024 gives 1024, ignoring both desired and max sizes.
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
	
	/**
	 * <p>
	 * 获取当前View的Bitmap
	 * </P>
	 * @return
	 */
	public Bitmap getDrawingEcgImage(){
		try {
			// Renders a fresh frame into its own ARGB_8888 bitmap, cleared to transparent,
			// independent of the render thread's buffers. Returns null if memory runs out.
			Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE,Mode.CLEAR);
			this.drawFrame(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
		
	}
	public void flush() {
	}
	
}
