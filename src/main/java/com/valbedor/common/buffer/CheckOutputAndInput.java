package com.valbedor.common.buffer;

import android.util.Log;

import com.calnenex.common.Counter;

/**
 * 输入与输出的速度检测
 *
 */
public class CheckOutputAndInput {
	/**
	 * WAIT holds output until bufferLength samples are buffered, NORMAL passes outputNum through,
	 * and OUTPUT adds extra samples to drain the surplus.
	 */
	static final int STATE_NORMAL=0;
	static final int STATE_OUTPUT=1;
	static final int STATE_WAIT=2;


	public static int maxBufferedSeconds=1;
	/**
	 * 缓冲区随着时间而增加
	 */
	private int bufferLength=0;
	
	private int ecgSample=0;
	private int fps=0;
	
	private int addNum=0;
	private float addSpeed=0;
	private float addNumMore=0f;
	private long outputStartTime=0;
	private long outputEndTime=0;
	private long lastBufferedNum=0;
	private long inputEcgNum=0;
	private long outputEcgNum=0;
	
	

	private int state=STATE_WAIT;
	int maxNps=0;
	int minNps=Integer.MAX_VALUE;
	

	/**
	 * Reports input samples per second to checkMaxBufferLength.
	 */
	private Counter counter=new Counter("CheckOutputAndInput");

	public CheckOutputAndInput() {
		counter.setFrameSec(1);
		counter.setCallback(new Counter.CounterCallback() {
			@Override
			public void countNumPerFrame(float num) {
				checkMaxBufferLength((int) num);
			}
		});
	}
	public void setEcgSample(int ecgSample) {
		this.ecgSample = ecgSample;
		// bufferLength never drops below one second of samples here and never shrinks.
		if(this.bufferLength<this.ecgSample){
			bufferLength=this.ecgSample;
		}
	}


	public void setFPs(int fps) {
		this.fps = fps;
	}
	
	public int getBufferLenght(){
		return bufferLength;
	}
	
	/**
	 * Grows bufferLength to twice the spread between the highest and lowest per-second input,
	 * capped at ecgSample*maxBufferedSeconds.
	 */
	private void checkMaxBufferLength(int num){
		if(num>maxNps){
			maxNps=num;
		}
		if(num<minNps){
			minNps=num;
		}
		int diff=Math.abs(maxNps-minNps);
		int a=diff*2;

		int maxBuffer=ecgSample*maxBufferedSeconds;
		if(a>maxBuffer){
			a=maxBuffer;
		}
		if(a>bufferLength){
			bufferLength=a;
			Log.d(TAGA,"---checkMaxBufferLength--- bufferLength:"+bufferLength+",diff="+diff);
		}
	}
	
	private static final String TAGA = "CheckOI";

	/**
	 * inputP and outputP are running totals. The return value is the number of samples to output
	 * now: 0 in WAIT.
	 */
	public int check(long inputP,long outputP,int outputNum){
		long inNum=inputP-this.inputEcgNum;
		counter.countNum((int) inNum);
		this.inputEcgNum=inputP;
		this.outputEcgNum=outputP;

		int outputADD= ecgSample;
		long bufferedNum=inputEcgNum-outputEcgNum;
		int retNum=0;
		
		switch (state) {
		case STATE_NORMAL:
			// Entry into OUTPUT needs one second of samples more than the exit threshold below,
			// which keeps the state from flapping.
			if(bufferedNum>bufferLength+outputADD){
				//重置加速状态
				addNum=0;
				addNumMore=0f;
				addSpeed=0;
				outputStartTime=0;
				outputEndTime=0;
				lastBufferedNum=0;

				outputStartTime = System.currentTimeMillis();
				flushSpeed(bufferedNum);
				changeState(STATE_OUTPUT);
				retNum=outputNum;
			}else if(bufferedNum<=0){
				changeState(STATE_WAIT);
			}else{
				retNum=outputNum;
			}
			break;
		case STATE_OUTPUT:
			if(bufferedNum<=bufferLength){
				changeState(STATE_NORMAL);
				//重置加速状态
				addNum=0;
				addNumMore=0f;
				addSpeed=0;
				outputStartTime=0;
				outputEndTime=0;
				lastBufferedNum=0;
			}else{
				
				flushSpeed(bufferedNum);

				// The fraction carries over, e.g. addSpeed 2.5 yields 2, 3, 2, 3.
				float n=addNumMore+addSpeed;
				addNum=(int) n;
				addNumMore=n-addNum;
				

			}
			retNum=outputNum+addNum;
			break;
		case STATE_WAIT:
			// bufferLength must be positive, so WAIT is held until a sample rate or input spread
			// is known.
			if(bufferLength>0&&bufferedNum>=bufferLength){
				changeState(STATE_NORMAL);
			}
			break;

		default:
			break;
		}
		return retNum;
		
	}
	private void flushSpeed(long bufferedNum) {
		if (lastBufferedNum<bufferedNum) {
			lastBufferedNum=bufferedNum;
			
		}
		
		
		//缓冲数据超出缓冲区长度越多，输出速度增加越多
		long many=(lastBufferedNum-bufferLength)/bufferLength;
		// Whole multiples of bufferLength beyond it set the rate, e.g. bufferLength 200, peak 700
		// and fps 50 give 2*200/50 = 8 extra per call. The rate only rises within one OUTPUT run.
		float s=(float)many*ecgSample;
		s=calSpeed(s);
		if(s>addSpeed){
			addSpeed=s;
		}
	}
	
	private float calSpeed(float num) {
		return num/fps;
	}
	
	public void changeState(int newState) {
		if(state!=newState){
			
			
			long bufferedNum=inputEcgNum-outputEcgNum;
			Log.d(TAGA,"---changeState--- bufferLength:"+bufferLength+",bufferedNum:"+bufferedNum);
			Log.d(TAGA,"---changeState--- oldstate:"+getStateName(state)+",newstate:"+getStateName(newState));
			state=newState;
		}
	}
	private String getStateName(int state) {
		String t=null;
		switch (state) {
		case STATE_NORMAL:
			t="STATE_NORMAL("+state+")";
			break;
		case STATE_OUTPUT:
			t="STATE_OUTPUT("+state+")";
			break;
		case STATE_WAIT:
			t="STATE_WAIT("+state+")";
			break;
		default:
			t="UNKNOWN-STATE("+state+")";
			break;
		}
		return t;
	}
	public int getState() {
		return state;
	}
}
