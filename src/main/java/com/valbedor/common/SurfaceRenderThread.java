/*
 * Drives a SurfaceRender from its own thread. start() stores the render and launches a loop that
 * runs onBeforeFrame, doDraw and onFrameFinished on each pass, then sleeps so each pass lasts
 * about 1000/fps milliseconds. stop() clears the running flag and the thread field, which the loop
 * and each frame step check, so a frame in progress skips its remaining steps. The loop also
 * measures the achieved frame rate into mFPS about once a second. The render, running flag and
 * thread field are shared between caller and loop thread; start() and the loop's exit block
 * synchronize on this object.
 */
package com.valbedor.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 功能：surfaceView画图线程
 * 
 *  每帧依次调用：onBeforeFrame ---> doDraw ---> onFrameFinished
 *  1，启动：start(SurfaceRender render)
 *  2，设置帧速：setFPS(int fps)
 *  3，停止：stop()
 */
public class SurfaceRenderThread {
	private Context mContext;
	private Handler mHandler;
	/**
	 * Frames per second measured over the last window of at least one second, rounded to one
	 * decimal; 0 until the first window ends.
	 */
	private float mFPS=0;
	private long lastSecondStart=0;
	private long countFrame=0;

	private long mSetFramePerSec = 25;
	/**
	 * Target length of one pass in milliseconds; while it is 0 (before setFPS), each pass sleeps
	 * only 1 ms.
	 */
	protected long mSetMaxSleepMS = 0;
	private long lastFrameStartTime=0;


	private volatile Thread thread = null;
	private AtomicBoolean running = new AtomicBoolean(false);
	private String name = getClass().getSimpleName();
	
	private SurfaceRender render=null;






	public long getmSetMaxSleepMS() {
		return mSetMaxSleepMS;
	}

	public float getmFPS() {
		return mFPS;
	}

	public void setmSetMaxSleepMS(long mSetMaxSleepMS) {
		this.mSetMaxSleepMS = mSetMaxSleepMS;
	}

	public interface SurfaceRender{
		public void onBeforeFrame();
		public void doDraw();
		public void onFrameFinished();
	}
	private Runnable mRunnable = new Runnable(){
		@Override
		public void run() {
			Log.v(SurfaceRenderThread.class.getSimpleName(),"run---------------");
			Thread self = Thread.currentThread();
			SurfaceRender own = render;
			// Loops until stop() clears running or a later start() replaces this thread, then
			// onFrameFinished is called once more and the render is dropped if it is still current.
			while (running.get() && thread == self) {
				checkFlush();
			}
			synchronized (SurfaceRenderThread.this) {
				if (thread == null) {
					finished();
				} else if (own != null) {
					own.onFrameFinished();
				}
			}
		}
	};
	public SurfaceRenderThread(Context context){
		this.mContext = context.getApplicationContext();
		Looper mainLooper = this.mContext.getMainLooper();
		// Runs fillRender on the main thread whenever a message reaches this handler.
		mHandler = new Handler(mainLooper) {
			@Override
			public void handleMessage(Message msg) {
				fillRender();
			}
		};
	}

	/**
	 * Ignored while already running, so the first render stays in use until stop().
	 */
	public synchronized void start(SurfaceRender render){
		if(running.get()){
			
		}else{
			this.render=render;
			running.set(true);
			thread = new Thread(mRunnable, name);
			thread.start();
		}
	}

	public boolean isRunning(){
		return running.get();
	}

	public long getmFramePerSec() {
		return mSetFramePerSec;
	}

	public void setFPS(int fps){
		mSetFramePerSec = fps;
		// Integer division: setFPS(25) gives 40 ms per pass, setFPS(30) gives 33.
		mSetMaxSleepMS = 1000 / fps;

	}
	

	public void stop(){
		if(running.get()){
			running.set(false);
			if(thread != null){
				thread.interrupt();
			}
			// Clearing the field makes the loop's exit block treat this as a real stop and drop
			// the render through finished().
			thread = null;
		}
		
	}
	private void finished() {
		render.onFrameFinished();
		render=null;
	}
	
	private void checkFlush(){
		if(lastSecondStart==0){
			//初始化
			lastSecondStart=System.currentTimeMillis();
		}
		if(lastFrameStartTime==0){
			//初始化
			lastFrameStartTime=System.currentTimeMillis();
		}
		timeToFillRender();
		long now=System.currentTimeMillis();
		long dTime=now-lastSecondStart;
		if(dTime>=1000){
			float d=dTime/1000.0f;
			if(d==0){
				d=1;
			}
			// Example: 50 frames over a 2000 ms window gives 50 / 2.0 = 25.0.
			mFPS=countFrame/d;
			mFPS=FloatChangeLength(mFPS,10);
			lastSecondStart=now;
			countFrame=0;
		}
		

		
		// lastFrameStartTime was reset after the previous sleep, so consume is the time this pass
		// spent drawing; with a 40 ms target and 15 ms of drawing the thread sleeps 25 ms.
		long consume=now-lastFrameStartTime;
		lastFrameStartTime=now;
		
		
		
		long t=0;
		if(consume<mSetMaxSleepMS){
			t=mSetMaxSleepMS-consume;
		}else{
			t=1;
		}
		try {
			Thread.sleep(t);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		lastFrameStartTime=System.currentTimeMillis();
	}
	
	/**
	  * 将一个float四舍五入成指定小数位
	  * @param f 要转换的float
	  * @param b 乘数，如10表示保留小数点后1位
	  * @return 四舍五入后的float
	  */
	public static float FloatChangeLength(float f, int b){
	  // Example: f = 24.36, b = 10 gives round(243.6) = 244, so 24.4.
	  return ((float)(Math.round(f*b))/b);
	}

	private void timeToFillRender(){
		// Only the current loop thread draws, so a thread left behind by a restart cannot draw
		// with the new render.
		if (thread == Thread.currentThread()) {
			fillRender();
		}
	}
	
	private void fillRender(){
		SurfaceRender render=this.render;
		if(render!=null){
			if(running.get()){
				render.onBeforeFrame();
			}
			if (running.get()) {
				render.doDraw();
				countFrame++;
			}
			if (running.get()) {
				render.onFrameFinished();
			}
		}
	}
}
