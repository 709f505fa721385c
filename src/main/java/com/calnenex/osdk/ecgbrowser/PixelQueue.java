package com.calnenex.osdk.ecgbrowser;

import android.util.Log;

/**
 * Fixed-size ring of pixel values; mPoint is the next write slot for add and the head for
 * addAtHead.
 */
public class PixelQueue {
	int mPoint = 0;
	boolean mModeForward = true;
	int mLength = 0;
	boolean mIsFull = false;
	final int[] mData;
	final int mDefaultValue;

	public PixelQueue(int len, int defaultValue, boolean isForward) {
		mData = new int[len];
		mLength = len;
		mDefaultValue = defaultValue;
		changeMode(isForward);
		initAllData(defaultValue);
	}

	public PixelQueue(PixelQueue q) {
		mData = q.copyData();
		mLength = mData.length;
		mDefaultValue = q.mDefaultValue;
		changeMode(q.mModeForward);
		// A copy is treated as full, with its point on the last index.
		mPoint = mLength - 1;
		mIsFull = true;
	}

	public boolean isForward() {
		return mModeForward;
	}

	public int getPoint() {
		return mPoint;
	}

	public void init() {
		initAllData(mDefaultValue);
	}

	private void initAllData(int defaultValue) {
		synchronized (this) {
			for (int i = 0; i < mData.length; i++)
				mData[i] = defaultValue;
			this.mPoint = 0;
			this.mIsFull = false;
		}
	}
	/**
	 * Gain the value far one pixel by param.
	 * @param position 0 to pixels_length
	 * */
	public int getValue(int position) {
		int index = 0;
		if (this.mModeForward) {
			// Forward mode ignores mPoint; the other mode counts from the head, e.g. length 5,
			// mPoint 3, position 4 reads index 2.
			index = (position) % mLength;
			return mData[index];
		}
		index = (mPoint + position) % mLength;
		return mData[index];
	}

	public PixelQueue copy(){
		return new PixelQueue(this);
	}

	/*
	 * Gain all data in the PixelQueue
	 * */
	private int[] copyData(){
		int len = 0;
		int[] mCopyData=null;

		if (mIsFull) {
			len = mLength;
			mCopyData = new int[len];
		}else {
			len = getDataLen();
			mCopyData = new int[len];
		}
		if (len <= 0) {
			return null;
		}

		for (int i = 0; i < mCopyData.length; i++) {
			mCopyData[i] = mData[i];
		}
		return mCopyData;
	}

	/**
	 * Set the display direction
	 * */
	public void changeMode(boolean forward) {
		this.mModeForward = forward;
	}
	
	/**
	 * Add data at tail of PixelQueue
	 * */
	public void add(int n) {
		if (mPoint >= mData.length) {
			return;
		}
		mData[mPoint] = n;
		movePointForward();
	}
	/**
	 * Add data at head of PixelQueue
	 * 
	 * @param n : added data.
	 * */
	public void addAtHead(int n) {
		movePointBack();
		mData[mPoint] = n;

	}

	private void movePointBack() {
		mPoint--;
		// Adding the length before the modulo keeps the index non-negative, so 0 wraps to
		// length-1.
		mPoint = (mPoint + mData.length) % mData.length;
	}

	private void movePointForward() {
		mPoint++;

		// Full is set one slot early: with length 4 the third add moves the point to 3 and
		// getDataLen then returns 4.
		if (mPoint >= mData.length - 1)
			mIsFull = true;
		mPoint = mPoint % mData.length;
	}
	/**
	 * @return Get origin int[] data in PixelQueue.
	 * */
	public int[] getData() {
		// This is the backing array itself, so writes to it change the queue.
		return mData;
	}
	/**
	 * @return Get the length of origin PixelQueue.
	 * */
	public int getLength() {
		return mData.length;
	}

	/**
	 * @return Get the length of added data to PixelQueue.
	 * */
	public int getDataLen() {

		return mIsFull ? mData.length : (mPoint+1);

	}

	public void print() {
		for (int i = 0; i < mData.length; i++)
			Log.v("CircularQueue", "data[" + i + "]=" + mData[i]);
		Log.v("CircularQueue", "point=" + mPoint);
	}

}
