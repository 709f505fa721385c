/*
 * Retries a command on a background thread until an answer arrives, a timeout passes or destroy is
 * called, and lets callers poll the result. Every ControlCenter.SEND_RETRY_TIME ms the thread
 * either reruns the command or, once timeOut ms have passed since construction, marks failure and
 * stops.
 */
package com.valbedor.protocol.connect;

import com.valbedor.protocol.ControlCenter;

import java.util.concurrent.atomic.AtomicBoolean;

public class CheckAnswer implements CommandAnswerLisener {
	
	AtomicBoolean running=new AtomicBoolean(true);
	AtomicBoolean ok=new AtomicBoolean(false);
	Runnable command=null;
	long timeOut=0;
	long startTime=0;
	int id=0;
	public CheckAnswer(Runnable command ,int id  ,long timeout ) {
		super();
		this.command = command;
		this.id=id;
		this.timeOut=timeout;
		startTime= System.currentTimeMillis();
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (running.get()) {
					synchronized (CheckAnswer.this) {
						if(System.currentTimeMillis()-startTime>=timeOut){
							ok.set(false);
							running.set(false);
						}else{
							CheckAnswer.this.command.run();
						}
					}
					try {
						Thread.sleep(ControlCenter.SEND_RETRY_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		},"CheckAnswer id:"+id) .start();
	}

	@Override
	public void commandAnswer(int id, int answer) {
		synchronized (this) {
			ok.set(true);
			running.set(false);
		}
	}
	/**
	 * Ends the loop after its current sleep and leaves ok unchanged.
	 */
	public void destroy(){
		running.set(false);
	}
	public boolean isFinished(){
		synchronized (this) {
			return !(running.get());
		}
	}
	public boolean checkOk(){
		synchronized (this) {
			return ok.get();
		}
	}
	
}
