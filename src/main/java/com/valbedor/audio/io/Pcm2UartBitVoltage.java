/*
 * Decodes captured audio samples back into a bit stream, treating each run of same-sign samples as
 * one or two bits. addPcm copies chunks into a 200-slot RingBuffer. readAll takes the next unread
 * chunk, splits its samples into runs of positive and negative level, keeps runs of plausible
 * length, maps each to bits and drains the queued bits. The run list and the bit queue are each
 * guarded by their own lock. A second ring, fed by cutBuffer, holds the input re-cut into
 * 1200-sample blocks for updateBuffer2th.
 */
package com.valbedor.audio.io;

import android.text.format.Time;

import com.valbedor.audio.App;
import com.valbedor.audio.uart.WriteByteToFile;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 	<br>
 *  将波形数据还原为uart相关bit，
 *  等同于 uart接收
 */
public class Pcm2UartBitVoltage {
	/**
	 * Patterns that add appends: one bit for a short run, two for a long one.
	 */
	static final Boolean[] volHigh1bit={true};
	static final Boolean[] volHigh2bit={true,true};
	static final Boolean[] volLow1bit={false};
	static final Boolean[] volLow2bit={false,false};
	/**
	 * Run lengths in samples: 2 to 5 count as valid; up to 3 gives one bit, and 4 or 5 give two.
	 */
	int smallNum1=2,smallNum2=3;
	int largeNum1=4,largeNum2=5;
	boolean _high,_low;
	final static int BUFFER_SIZE=1200;
	RingBuffer mRingBuffer=new RingBuffer(200);//缓存200块
	int mRingBufferReadPoint=0;
	long mLastIndex=0;
	WriteByteToFile uart,input;
	Pcm2UartBitVoltage(boolean high){
		setVoltageHigh(high);
	}
	
	/**
	 * Opens two output files named after the current time under App.DIR_SD_CARD.
	 */
	public void initTestFile(){
		Time time=new Time();
		time.setToNow();
		uart=new WriteByteToFile(App.DIR_SD_CARD+time.format2445()+"_uart_io"+".txt");
		input=new WriteByteToFile(App.DIR_SD_CARD+time.format2445()+"_uart_mic"+".txt");
	}
	
	public void addPcm(short[] data,int offset,int len) {
		short[] buffer=new short[len];
		System.arraycopy(data, offset, buffer, 0, len);
		mRingBuffer.addData(buffer);
	}
	

	/**
	 * Takes the slot at the read point only if its stamp is not older than the last one read. An
	 * older stamp means the writer has not refilled that slot yet, so the read point stays put
	 * until it has. Runs are built under the bitVols lock.
	 */
	private void update(){
		AudioData data=mRingBuffer.readData(mRingBufferReadPoint);
		if(data==null)
			return;
		if(data.index>=mLastIndex){
			mLastIndex=data.index;
		}else{
			return;
		}
		mRingBufferReadPoint++;
		if(mRingBufferReadPoint>=mRingBuffer.getSize()){
			mRingBufferReadPoint=0;
		}
		
		short[] pcm=(short[]) data.data;
		synchronized (bitVols) {
			for(short k:pcm){
				countVoltage(k, (short) 0);
			}
			addAllVoltage();
		}
		
	}
	
	//决定了brick该在哪里切
	private void updateBuffer(){
		AudioData data=mRingBuffer.readData(mRingBufferReadPoint);
		if(data==null)
			return;
		if(data.index>=mLastIndex){
			mLastIndex=data.index;
		}else{
			return;
		}
		mRingBufferReadPoint++;
		if(mRingBufferReadPoint>=mRingBuffer.getSize()){
			mRingBufferReadPoint=0;
		}
		 short[] pcm=(short[])data.data ;
		 cutBuffer(pcm,0,pcm.length);
	}
	RingBuffer mRingBuffer2th=new RingBuffer(200);
	int mRingBufferReadPoint2th=0;
	long mLastIndex2th=0;
	private void updateBuffer2th(){
		AudioData data=mRingBuffer2th.readData(mRingBufferReadPoint2th);
		if(data==null)
			return;
		if(data.index>=mLastIndex2th){
			mLastIndex2th=data.index;
		}else{
			return;
		}
		mRingBufferReadPoint2th++;
		if(mRingBufferReadPoint2th>=mRingBuffer2th.getSize()){
			mRingBufferReadPoint2th=0;
		}
		
		short[] pcm=(short[]) data.data;
		for(short k:pcm){
			countVoltage(k, (short) 0);
		}
		addAllVoltage();
	}
	
	final short[] buffer = new short[BUFFER_SIZE];
	int bufferSize = 0;
	/**
	 * Prepends the carried remainder, emits whole 1200-sample blocks and carries the rest.
	 * Example: 500 carried plus 2000 new gives 2500, two blocks of 1200, and 100 carried over.
	 */
	void cutBuffer(short[] data,int offset,int len){
		int total=len+bufferSize;
		short[] all=new short[total];
		int des=0;
		if(bufferSize>0){
			System.arraycopy(buffer, 0, all, des, bufferSize);
			des+=bufferSize;
			bufferSize=0;
		}
		System.arraycopy(data,offset,all, des, len);
		int num=total/BUFFER_SIZE;
		int src=0;
		for(int i=0;i<num;i++){
			short[] right=new short[BUFFER_SIZE];
			System.arraycopy(all, src, right, 0, BUFFER_SIZE);
			src+=BUFFER_SIZE;
			mRingBuffer2th.addData(right);
		}
		int left=total%BUFFER_SIZE;
		if(left>0){
			System.arraycopy(all, src, buffer, 0,left);
			bufferSize=left;
		}
	}
	
	LinkedList<Boolean> bits=new LinkedList<Boolean>();
	/**
	 * 	注意：此处 不能场寄存，否则内存溢出
	 */
	public boolean[] readAll() {
		// update decodes at most one ring slot per call; the queue is then drained in order, and
		// null is returned when no bits are ready.
		long time=System.currentTimeMillis();
		update();
		synchronized (bits) {
			if(bits.isEmpty()){
				return null;
			}
			boolean[] btemps=new boolean[bits.size()];
			for(int i=0;i<btemps.length;i++)
				btemps[i]=bits.poll();
			time=System.currentTimeMillis();
			return  btemps;
		}
	}
	
	/**
	 * Closes any test files, then drops partial runs, queued bits, the carried remainder, and both
	 * rings with their read positions.
	 */
	public void clear() {
		if(input!=null){
			input.close();
		}
		if(uart!=null){
			uart.close();
		}
		
		synchronized (bitVols) {
			mCurrentVol.clear();
			bitVols.clear();
			count0=0;
		}
		synchronized (bits) {
			bits.clear();
		}
		bufferSize=0;
		
		
		mRingBufferReadPoint=0;
		mLastIndex=0;
		if(mRingBuffer!=null)
			mRingBuffer.clear();
		
		mRingBufferReadPoint2th=0;
		mLastIndex2th=0;
		if(mRingBuffer2th!=null)
			mRingBuffer2th.clear();
	}
	
	
	public void setVoltageHigh(boolean high) {
		_high=high;
		_low=!high;
	}
	
	private BitData mCurrentVol=new BitData();
	
	
	boolean test=false;
	 
	private ArrayList<BitData> bitVols=new ArrayList<BitData>();
	int count0=0;
	/**
	 * A sample above the reference reads as _high and one below as _low, so setVoltageHigh(false)
	 * swaps the polarity. A change of level closes the current run into bitVols. However many zero
	 * samples came before, the next nonzero sample adds only one extra count to its run.
	 */
	private void countVoltage(short pcm, short offPcm) {
		boolean vol=_high;
		if(pcm<offPcm){
			vol=_low;
		}else if(pcm>offPcm){
			vol=_high;
		}else{
			count0++;
			return;
		}
		if(mCurrentVol.vol!=vol){
			// old one
			bitVols.add(new BitData(mCurrentVol));
			//update
			mCurrentVol.vol=vol;
			mCurrentVol.count=1;
		}else{
			mCurrentVol.count++;
		}
		
		if(count0>0){
			mCurrentVol.count++;
			count0=0;
		}
	}

	/**
	 * Each run is judged together with the two runs that follow it, so the last two are held back
	 * for the next call. Example, with _high true: runs of 3 high, 5 low, 2 high and 4 low emit
	 * true, then false,false, and keep the runs of 2 and 4.
	 */
	void addAllVoltage() {
		int size=bitVols.size();
		if(size<3)
			return ;
		for(int i=0;i<size-2;i++){
			BitData b1=bitVols.get(i);
			BitData b2=bitVols.get(i+1);
			BitData b3=bitVols.get(i+2);
			if(checkBitData(b1, b2, b3)){
				add(b1);
			}
		}
		
		BitData b2=bitVols.get(size-2);
		BitData b3=bitVols.get(size-1);
		bitVols.clear();
		bitVols.add(b2);
		bitVols.add(b3);
	}

	/**
	 * 
	 * <br>合并   
	 */
	private boolean checkBitData(BitData b1, BitData b2, BitData b3) {
		
		// Rejects b1 when its length is outside 2 to 5. When only the middle run is out of range
		// and b3 is valid, b2 is repaired before it becomes b1: it is reset to 2 samples if it
		// sits between two runs of the other level; otherwise its count is added to the shorter
		// neighbour, or to b3 on a tie.
		if(isErrorData(b1.count)){
			return false;	
		}
			
		//无用数据
		if(isErrorData(b2.count)){
			if(!isErrorData(b3.count)){
				//合并唯一班的数据
				if(b1.vol==b3.vol&&b1.vol!=b2.vol){
					//归入b2
					b2.count=smallNum1;
				}else{
					//1 和 3 归并
					if(b1.count<b3.count){
						b1.count+=b2.count;
					}else{
						b3.count+=b2.count;
					}
					
				}
				
			}
		}
		return true;
	}
	
	/**
	 * Runs longer than 5 samples produce no bits; pattern elements are appended to the queue one
	 * by one.
	 */
	private void add(BitData bit) {
		int count=bit.count;
		boolean vol=bit.vol;
	
		Boolean[] bits=null;
		if(count<=smallNum2){
			bits=vol?volHigh1bit:volLow1bit;
		}else if(count<=largeNum2){
			bits=vol?volHigh2bit:volLow2bit;
		}
		if(bits==null)
			return;
		
		synchronized (this.bits) {
			for(int i=0;i<bits.length;i++){
				this.bits.add(bits[i]);
			}
		}
	}

	/**
	 * 	<br>错误数据
	 */
	boolean isErrorData(int count) {
		if(count<smallNum1||count>largeNum2){
			return true;
		}
		return false;
	}
	
}
