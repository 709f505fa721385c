/*
 * Draws frames on a dedicated thread into a SurfaceView. surfaceCreated starts one loop thread
 * that keeps calling doDraw while threadIsAlive holds. doDraw paints only after flush has set
 * ondrawing. Once a frame is posted it calls flush itself, so drawing continues until the surface
 * is destroyed. Each cycle sleeps to hold the target rate from setFPS and measures the achieved
 * rate for getFPS. surfaceDestroyed clears the flags under the holder lock, which serializes it
 * with posting a canvas.
 */
package com.valbedor.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

public abstract class MySurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {
	protected Paint mPaint = new Paint();
	protected TextView zousuText,zengyiText,fpsText;
	protected int fontSize;
	
	protected int mMaxWidth = Integer.MAX_VALUE;
    protected int mMaxHeight = Integer.MAX_VALUE;
    
    protected int mWidthSize = 800;
    protected int mHeightSize = 480;
    
    private float mFPS = 0;
    
	private SurfaceHolder sfh;
	
	 boolean threadIsAlive = false;
	 
	 boolean ondrawing = false;
	 
	 private volatile Thread drawThread;
	
	 private long lastSecondStart=0;
	 private long countFrame = 0;
	
	 public MySurfaceView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs,defStyleAttr);
		sfh = this.getHolder();
		sfh.addCallback(this);
		setKeepScreenOn(true);
		setFocusable(true);
		// Field initializers have already run, so this replaces the default of 25 with 30 and a
		// frame period of 1000/30 = 33 ms.
		setFPS(30);//默认30fps
		setZOrderOnTop(false);  
		// With a TRANSPARENT surface format, only what drawFrame paints hides the content behind
		// the surface.
		setZOrderMediaOverlay(true);  
		getHolder().setFormat(PixelFormat.TRANSPARENT);
	}
	 
    String name;
    public String getName() {
		return this.name ==null?getClass().getSimpleName():name;
	}
	
	public void setInfoTextView(TextView zousuText, TextView zengyiText,
			TextView fpsText) {
		this.zousuText = zousuText;
		this.zengyiText = zengyiText;
		this.fpsText = fpsText;
	}
    
    public MySurfaceView(Context context) {
		this(context,null);
	}
    
    public MySurfaceView(Context context,AttributeSet attr) {
		this(context,attr,0);
	}
	
    public void setIsTop(boolean isTop){
    	setZOrderOnTop(isTop);  
    }
    
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceCreated();
		Log.d("mySurfaceView", "surfaceCreated_________threadIsAlive:"+threadIsAlive);
		// The flag prevents a second loop thread when surfaceCreated fires again while the first
		// is still running.
		if(!threadIsAlive){
			threadIsAlive = true;
			drawThread = new Thread(new Runnable(){
				public void run() {
					Log.d("mySurfaceView", "run---------------");
					// The identity check makes a thread exit if drawThread has since been pointed
					// at a newer thread.
					while(threadIsAlive && drawThread == Thread.currentThread()){
						doDraw();
					}
				}
    		},getName());
			drawThread.start();
		}
	}
	
	public abstract void surfaceCreated();

	int countDraw = 0;
	public void flush() {
		// Requests a frame; the loop ignores draw calls until this has been called at least once.
		ondrawing = true;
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

	/**
	 * 返回设定的帧率,用于表示画面的刷新速率  
	 * @return
	 */
	public long getmFramePerSec() {
		// Returns the configured target rate, not the measured one (see getFPS).
		return mSetFramePerSec;
	}
	
	public void setFPS(long fps){
	    this.mSetFramePerSec = fps;
	    // Integer division, so 30 fps gives 33 ms. An fps of 0 throws ArithmeticException.
	    mSetMaxSleepMS = (long)(1000/mSetFramePerSec);
	}
	
	protected int topHeight = 0;
	private long mSetFramePerSec = 25;
	private long mSetMaxSleepMS = 0;
	private boolean isShowFPS = false;
	public abstract void drawFrame(Canvas canvas);
	
	private long lastFrameStartTime = 0;
	public void doDraw() {
		// The first call seeds both timers so the first rate sample and sleep are measured from
		// here.
		if(lastSecondStart == 0)
			lastSecondStart = System.currentTimeMillis();
		if(lastFrameStartTime ==0)
			lastFrameStartTime  = System.currentTimeMillis();
		
		//没有绘制请求或线程已停止时，不执行任何操作
		if(!ondrawing || !threadIsAlive)
			return ;
		long tmpMaxSleepMs = 1;
		Canvas canvas=null;
		try{
			if(threadIsAlive){ 
				Surface surface = sfh.getSurface();
				// lockCanvas is only attempted on a valid surface. Otherwise canvas stays null and
				// the frame is dropped.
				if(surface != null && surface.isValid()){
					//获得画布
					canvas = sfh.lockCanvas(null);
				}
			}
			if(canvas!=null){
				canvas.save();
				// Only frames that actually got a canvas count toward the measured rate.
				countFrame++;
				
				//绘制画面
				drawFrame(canvas);
				drawFPS(canvas);
			}
			
			ondrawing = false;
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(canvas!=null){
				// Holding the holder lock serializes the post with surfaceDestroyed; the canvas is
				// always unlocked so the holder's surface lock is released.
				synchronized(sfh){ //局部同步，提交画布时锁定，与surfaceDestroyed互斥
					sfh.unlockCanvasAndPost(canvas);
				}
				ondrawing = false;
			}else
				ondrawing = false;
		}
		
		// Re-arms the request so the loop draws continuously once the first flush has arrived.
		flush();
		
		long currentTime = System.currentTimeMillis();

		
		// Samples the rate every mSetFramePerSec frames. For example, 30 frames in 1200 ms gives
		// 30/1.2 = 25.0 fps. A zero elapsed time is replaced by 1 second to avoid dividing by
		// zero.
		if(countFrame >= mSetFramePerSec){
			float delay = (float)(currentTime - lastSecondStart)/1000;
			if(delay == 0){
				delay = 1;
			}
			mFPS = (float)countFrame/delay;
			mFPS = FloatChangeLength(mFPS, 10);
					
			lastSecondStart = currentTime;
			countFrame = 0;
		}
		
		// lastFrameStartTime was reset after the previous sleep, so this measures only the work
		// since then.
		long processTime = currentTime - lastFrameStartTime;
	
	
		lastFrameStartTime = currentTime;
		// Example: period 33 ms and 12 ms of work gives a 21 ms sleep. Work of 33 ms or more still
		// sleeps 1 ms.
		long sleepTime = processTime < mSetMaxSleepMS?mSetMaxSleepMS - processTime:tmpMaxSleepMs;
		
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reset after sleeping so the sleep itself is not counted as processing time in the next
		// cycle.
		lastFrameStartTime = System.currentTimeMillis();
		
	}
	
	public void drawFPS(Canvas canvas){
		
	}

	/**
	 * Rounds to a step of 1/l, for example f = 24.96 with l = 10 gives round(249.6)/10 = 25.0.
	 */
	public static float FloatChangeLength(float f, int l) { 
		return Float.valueOf((float)Math.round(f * l) / l); 
	} 

	public float getFPS(){
	    return mFPS;
	}
	
	public abstract void changeSize();
	public abstract void changeLayout();

	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(getName(), "surfaceChanged");
		changeSize();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(getName(), "surfaceDestroyed");
		// Taking the same lock as the post in doDraw means no unlockCanvasAndPost is in progress
		// while the flags are cleared. The loop thread then leaves its while loop.
		synchronized(sfh){
			threadIsAlive =false;
			ondrawing = false;
			surfaceDestroyed();
		}
	}
	
	public abstract void surfaceDestroyed();


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveAdjustedSize(mWidthSize, mMaxWidth,
					widthMeasureSpec), resolveAdjustedSize(mHeightSize,
					mMaxHeight, heightMeasureSpec));
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			changeLayout();
		}
	}
	
	/**
	 * Example: desired 800, max unlimited, AT_MOST 600 gives 600; UNSPECIFIED gives 800; EXACTLY
	 * 1024 gives 1024.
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
	
	
}
