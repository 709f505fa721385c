/*
 * Ring buffer of shorts with fixed capacity. mPoint is the next write slot, and mLen counts stored
 * values up to the capacity, so once full each add overwrites the oldest value. Every mutator and
 * most readers lock on the instance.
 */
package com.valbedor.param.ecg;

import android.util.Log;

public class PackageQueue 
{
	int mPoint=0;
	short[] mData;
	int mLen=0;
	final short mDefaultValue;
	public PackageQueue(int len,short defaultValue){
		mDefaultValue=defaultValue;
		mData=new short[len];
		initAllData(defaultValue);
	}
	public PackageQueue(PackageQueue ecgPackageCache) {
		synchronized(ecgPackageCache){
			this.mData=ecgPackageCache.copyDataArray();
			this.mDefaultValue=ecgPackageCache.mDefaultValue;
			this.mLen=ecgPackageCache.mLen;
			// The copy keeps the full-length array, so the write index is kept as it is.
			mPoint=ecgPackageCache.mPoint;
		}
	}
	public boolean isDefaultValue(short value){
		return value==mDefaultValue;
	}
	public int getDefaultValue()
	{
		return mDefaultValue;
	}
	
	private void initAllData(short value)
	{
		synchronized (this){
			for(int i=0;i<mData.length;i++){
				mData[i]=value;
			}	
			mPoint=0;
			mLen=0;
		}
	}
	public void add(short data){
		synchronized (this){
			mData[mPoint]=data;
			mLen++;
			// Caps the count at capacity once writes begin overwriting old values.
			if(mLen>mData.length) mLen=mData.length;
			movePoint();
		}
	}
	public void addArray(short[] data){
		synchronized (this){
			for(int i=0;i<data.length;i++){
				mData[mPoint]=data[i];
				mLen++;
				movePoint();
			}
			if(mLen>mData.length) mLen=mData.length;
		}
	}
	private void movePoint(){
		mPoint++;
		// Wraps to 0 after the last slot; for example, capacity 5 and mPoint 4 give 0.
		mPoint=(mPoint+mData.length)%mData.length;
	}
	public short[] getData(int offset,int len){
		// Returns null, before locking, when the request exceeds the capacity, even if fewer
		// values are stored.
		if(len+offset>mData.length)
			return null;
		synchronized(this){
			int datanum=Math.min(len,getLength());
			short[] rdata=new short[datanum];
			// Returns the newest values oldest first, skipping the newest offset entries. Example:
			// capacity 5 after adding 1..7 holds {6,7,3,4,5} with mPoint 2; getData(0, 3) starts
			// at (2-3+5)%5 = 4 and returns {5, 6, 7}.
			int start=(mPoint-datanum-offset+mData.length)%mData.length;
			for(int i=0;i<rdata.length;i++){
				int pos=nextPoint(start+i);
				rdata[i]=mData[pos];
			}
			return rdata;
		}
		
	}
	public short getValue(int offset){
		// Offset is counted from the write slot; when the buffer is full, offset 0 is the oldest
		// value.
		return mData[(mPoint+offset+mData.length)%mData.length];
	}
	
	private short[] copyDataArray(){
		short[] result = new short[mData.length];
		for(int i=0;i<result.length;i++){
			result[i]=mData[i];
		}
		return result;
	}
	public short[] getData(int len){
		return getData(0, len);
	}
	private int nextPoint(int currPoint){
		return currPoint%mData.length;
	}
	public  int getLength() {
		synchronized(this){
			return mLen>mData.length?mData.length:mLen;
		}
		
	}
	boolean isFull(){
		synchronized(this)
		{
			return mLen==mData.length;
		}
	}
	
	/**
	 * A buffer that has not wrapped holds its values in order at the start of the array, so
	 * shrinking the array to that prefix makes it exactly full; mPoint resets so getValue(0) is
	 * the oldest value.
	 */
	public void redjust()
	{
		if (isFull())
			return;
		
		synchronized (this)
		{
			int bufferLen = getLength();
			short[] dataList = new short[bufferLen];
			System.arraycopy(mData,0, dataList, 0, bufferLen);
			mData = dataList;
			mPoint = 0;
		}
	}
	
	public void print(){
		Log.v("arrayQueue", "point="+mPoint+",len="+mLen);
		for(int i=0;i<mData.length;i++){
			Log.v("arrayQueue", "mdata["+i+"]="+mData[i]);
		}
	}
	public PackageQueue copy() {
		return new PackageQueue(this);
	}
}
