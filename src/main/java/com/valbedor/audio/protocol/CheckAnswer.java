/*
 * Tracks one outstanding command. Its constructor starts a thread that runs the command at once
 * and again every 400 ms until an answer arrives through commandAnswer, destroy is called, or
 * timeOut ms pass. The ok and running flags change under the instance lock, so isFinished and
 * checkOk see the loop's last decision.
 */
package com.valbedor.audio.protocol;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class CheckAnswer implements CommandAnswer {

	AtomicBoolean running = new AtomicBoolean(true);
	AtomicBoolean ok = new AtomicBoolean(false);
	private Runnable command = null;
	private long timeOut = 0;
	private long startTime = 0;
	private int id = 0;
	
	public CheckAnswer(final Runnable command, int id, final long timeOut) {
		this.command = command;
		this.id = id;
		this.timeOut = timeOut;
		this.startTime = System.currentTimeMillis();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				int count = 0;
				while(running.get()){
					// Each send happens under the instance lock, so commandAnswer waits for a
					// running send to finish; with timeOut 1200, sends happen near 0, 400 and 800
					// ms.
					synchronized (CheckAnswer.this) {
						if(System.currentTimeMillis()-startTime >=timeOut){
							ok.set(false);
							running.set(false);
						} else {
							command.run();
							count++;
							Log.v("CheckAnswer", "run id:"+CheckAnswer.this.id+",count="+count);
						}
					}
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(run, "CheckAnswer id:" + id).start();
	}
	
	public void destroy() {
		running.set(false);
		Log.v(getClass().getSimpleName(), "id:"+this.id+",destroy");
	}

	public boolean isFinished(){
		synchronized (CheckAnswer.this) {
			return !running.get();
		}
	}
	
	public boolean checkOk() {
		synchronized (CheckAnswer.this) {
			return ok.get();
		}
	}
	
	@Override
	public void commandAnswer(int q) {
		synchronized (CheckAnswer.this) {
			ok.set(true);
			running.set(false);
			Log.v(getClass().getSimpleName(), "id:"+this.id+",msg:"+q);
		}
	}
}
