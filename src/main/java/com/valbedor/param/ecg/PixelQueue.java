/*
 * Fixed-length buffer of pixel values with two read modes. In forward mode, getValue reads by
 * absolute index. Otherwise it reads relative to mPoint, so index 0 is the slot at the write
 * position. add writes at mPoint and advances it, wrapping to 0. addAtHead steps back before
 * writing.
 */
package com.valbedor.param.ecg;

import android.util.Log;

public class PixelQueue
{	
	int mPoint = 0;
	boolean mModeForward=true;
	final short[] mData;
	int mLength = 0;
	boolean mIsFull = false;
	final short mDefaultValue;

	public PixelQueue(int length,short defaultValue,boolean modeForward)
	{
		mData = new short[length];
		mLength = length;
		mDefaultValue = defaultValue;
		changeMode(modeForward);
		initAllData(defaultValue);
	}
	/**
	 * The snapshot array holds only the written slots when not full, and it is treated as full
	 * with mPoint on its last index.
	 */
	public PixelQueue(PixelQueue pixelArray){
		 this.mData=pixelArray.copyData();
		 this.mLength=mData.length;
		 this.mDefaultValue=pixelArray.mDefaultValue;
		 changeMode(pixelArray.mModeForward);
		 mPoint=mLength-1;
		 mIsFull=true;
	}
	
	public boolean isForward(){
		return this.mModeForward;
	}
	
	
	public int getPoint()
	{
		return mPoint;
	}
	
	public void init(){
		initAllData(mDefaultValue);
	}
	
	private void initAllData(short value)
	{
		synchronized (this)
		{
			for (int i = 0; i < mData.length; i++)
			{
				mData[i] = value;
			}
			mPoint = 0;
			mIsFull = false;
		
		}
	}
	public short getValue(int point){
		int tpoint=0;
		if(mModeForward){
			tpoint=(point)%mLength;
		}else{
			// Example: length 5 and mPoint 2 make getValue(0) read slot 2 and getValue(3) read
			// slot 0.
			tpoint=(mPoint+point)%mLength;
		}
		return mData[tpoint];
	}
	
	
	public PixelQueue copy(){
		return new PixelQueue(this);
	}
	private short[] copyData(){
		int datalen=0;
		short[] rdata=null;
		if(mIsFull){
			datalen=mLength;
			rdata=new short[mLength];
		}else{
			datalen=getDataLen();
			rdata=new short[datalen];
		}
		
		if(datalen<=0) return null;
		for(int i=0;i<rdata.length;i++){
			
			rdata[i]=mData[i];
		}
		return rdata;
	}
	
	public void changeMode(boolean modeForward){
		this.mModeForward=modeForward;
	}
	public void add(short data)
	{
		if(mPoint>=mData.length) return;
		mData[mPoint] = data;
		movePointForward();
	}
	public void addAtHead(short data){

			// Wraps below 0 to the last slot, so the first call on a new queue writes index length
			// - 1.
			movePointBack();
			mData[mPoint] = data;
		
	}
	private void movePointBack(){
		mPoint--;
		mPoint=(mPoint+mData.length)%mData.length;
	}
	private void movePointForward(){
		mPoint++;
		// Marks full once the pointer reaches the last slot, before wrapping; with length 5 this
		// happens on the fourth add.
		if(mPoint>=mData.length-1) mIsFull=true;
		mPoint=mPoint%mData.length;
	}

	public short[] getData()
	{
		return mData;
	}
	public int getLength(){
		return mData.length;
	}
	public int getDataLen(){
		// Counts slots up to and including mPoint while not full; getLength always returns the
		// capacity.
		return mIsFull?mData.length:mPoint+1;
	}
	public void print(){
		for(int i=0;i<mData.length;i++){
			Log.v("CircularQueue", "data["+i+"]="+mData[i]);}
		Log.v("CircularQueue", "point="+mPoint);
	}




}
