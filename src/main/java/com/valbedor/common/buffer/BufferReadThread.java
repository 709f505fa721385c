/*
 * Calls the subclass's readframe() on its own thread about fps times a second, starting from a
 * read position taken from a LastPackage. start() sets the position only when not already running,
 * and spawns a thread only when the previous one has closed. stop() clears running, after which
 * the loop calls finish(). That marks the reader closed, runs the clear() hook and notifies the
 * FinishCallBack.
 */
package com.valbedor.common.buffer;

import android.util.Log;

import java.io.IOException;

public abstract class BufferReadThread {
	
	ReadAble mReadAble;
	DataStruct tdata=new DataStruct();
	int fps=50;
	public void setName(String name) {
		this.name = name;
	}
	String name="BufferReadThread";


	boolean running=false;
	boolean closed=true;
	int readPoint=0;
	private long lastFrameStartTime=0;
	private long startPackageNum=0;

	public long getStartPackageNum() {
		return startPackageNum;
	}

	public void setReadAble(ReadAble mReadAble) {
		this.mReadAble = mReadAble;
	}

	public void setFps(int fps) {
		this.fps = fps;
	}

	public void setFrameMs(int frame){
		// Converts a frame period to a rate: setFrameMs(20) sets fps to 50.
		setFps(1000 / frame);
	}
	
	
	public  synchronized  void start() {
		start(null);
	}


	public  synchronized  void start(LastPackage lp) {
		if (!running) {
			running=true;
			if(lp==null){
				// With no position given, reading resumes from the readable's last package.
				lp=mReadAble.getLastPackageGroupNum();
			}
			lastPackage.lastPackageNum=lp.lastPackageNum;
			lastPackage.position=lp.position;
			Log.d("BufferReadThread", "start   ---   lastPackageNum=" + lastPackage.lastPackageNum + ",position=" + lastPackage.position);
			readPoint=lastPackage.position;
			lastFrameStartTime=System.currentTimeMillis();
			startPackageNum=lastPackage.lastPackageNum;
		}
		if(closed){
			count++;
			// count is static and shared by every instance, and each start appends to the current
			// name, so thread names grow with each restart.
			this.name=this.name+"-"+count;
			thread = new Thread(runnable, this.name);
			closed=false;
			thread.start();
		}
		
	}
	
	public synchronized  void finish() throws IOException {
		Log.d(this.getClass().getSimpleName(), " ---  finished");
		closed=true;
		clear();
		if(finishCallBack!=null){
			finishCallBack.finished();
		}
	}

	protected void clear() throws IOException {
		
	}
	public synchronized  boolean isrunning() {
		return running;
	}
	
	public synchronized void stop() {
		Log.d(this.getClass().getSimpleName(), " ---  stop");
		running=false;
	}
	static int count=0;
	Thread thread;
	
	LastPackage lastPackage=new LastPackage();
	Runnable runnable=new Runnable() {
		@Override
		public void run() {	
			closed=false;
			// The rate is read once per thread; setFps after start takes effect only on the next
			// thread.
			int ms=1000/fps;
			while (isrunning()) {
				readframe();
				// lastFrameStartTime is reset after each sleep, so use is the time readframe took;
				// at 50 fps a 5 ms read leads to a 15 ms sleep.
				long use = System.currentTimeMillis() - lastFrameStartTime;
				long sleep = 0;
				if (use < ms) {
					sleep = ms - use;
				} else {
					sleep = 1;
				}
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				lastFrameStartTime = System.currentTimeMillis();
			}
			try {
				finish();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	public abstract void readframe();

	public  interface FinishCallBack{
		public void finished();
	}
	FinishCallBack finishCallBack;
	public void setFinishCallBack(FinishCallBack finishCallBack) {
		this.finishCallBack = finishCallBack;
	}
	
	

}
