/*
 * Splits a byte stream into 4-byte packages that start with the 0xff head byte, hands each to a
 * PackageDecode, and reports the result to a PackageSplitLitsener. Bytes at the end of one call
 * that cannot yet form a package are kept in mByteBuffer under bufferBlock and prepended to the
 * next call's data. Runs of bytes that are not a valid package are counted, then reported as one
 * head-typed event when the next head byte appears. A listener must be set before split meets a
 * head byte, or the call to it throws.
 */
package com.valbedor.audio.bytestream;

import android.util.Log;

public class BytePackageSplit {
	public final static byte HEAD=(byte)0xff;
	
	/**
	 * Holds the tail carried over from the previous split call. Up to three bytes are copied into
	 * it, so mMaxLength must be at least 3.
	 */
	private byte[] mByteBuffer = null;
	private int mByteBufferLen = 0;
	private int mMaxLength = 0;
	private PackageSplitLitsener mPackageSplitLitsener;
	private Object bufferBlock = new Object();
	private PackageDecode mPackageDecode;
	
	private long countErrPackNum = 0;
	/**
	 * Counts bytes skipped since the last reported run, including head bytes whose decode failed;
	 * it carries over between calls.
	 */
	private int countNullData = 0;

	public PackageSplitLitsener getmPackageSplitLitsener() {
		return mPackageSplitLitsener;
	}

	public void setmPackageSplitLitsener(PackageSplitLitsener mPackageSplitLitsener) {
		this.mPackageSplitLitsener = mPackageSplitLitsener;
	}

	public BytePackageSplit(int MaxLength,PackageDecode mPackageDecode) {
		this.mMaxLength = MaxLength;
		this.mPackageDecode = mPackageDecode;
		init();
	}


	private void init() {
		synchronized (bufferBlock) {
			mByteBuffer = new byte[mMaxLength];
			mByteBufferLen = 0;
		}
	}
	public void clear(){
		synchronized (bufferBlock) {
			mByteBuffer = new byte[mMaxLength];
			mByteBufferLen = 0;
		}
	}
	
	/**
	 * Each head byte with at least four bytes from it is decoded at offset i+1. On success the
	 * listener gets the type, the package and bytelen 4, and the scan jumps past the package. On
	 * failure only the head byte is counted as skipped and the scan resumes at the next byte.
	 */
	public void split(byte[] data, int len) {
		// Prepends the saved tail so a package cut across two reads is scanned whole; the saved
		// length is reset before scanning.
		if (mByteBufferLen != 0) {
			byte[] oldData = null;
			int oldLen = 0;
			synchronized (bufferBlock) {
				len += mByteBufferLen;
				oldData = data;
				oldLen = len - mByteBufferLen;

				data = new byte[len];
				System.arraycopy(mByteBuffer, 0, data, 0, mByteBufferLen);
				System.arraycopy(oldData, 0, data, mByteBufferLen,
						oldLen);
				mByteBufferLen = 0;
			}
		}
		// With two or fewer bytes no package can be complete, so all of them are saved for the
		// next call.
		if (len <= 2) {
			synchronized (bufferBlock) {
				mByteBufferLen = 0;
				System.arraycopy(data, 0, mByteBuffer, 0, len);
				mByteBufferLen = len;
			}
			return ;
		}
		
		byte type = HEAD;
		for (int i = 0; i < len; i++) {
			if (data[i] == HEAD) {
				// Reports the run of skipped bytes as one event with the head type, a one-element
				// array and the run length as bytelen.
				if(countNullData>0){
					mPackageSplitLitsener.splitedOne(HEAD, new short[1], countNullData);
					countNullData=0;
				}
				int lastLen = len - i;
				// Example: for data ff a b c ff d (len 6), the first head decodes and the scan
				// jumps to index 4. There lastLen is 2, so ff d is saved and prepended next time.
				if (lastLen < 4) {
					synchronized (bufferBlock) {
						System.arraycopy(data, i, mByteBuffer, 0, lastLen);
						mByteBufferLen = lastLen;
					}
					return;
				}
				
				if (i + 2 < len) {
					//get data
					short[] package1 = this.mPackageDecode.decode(data, i+1);
					if (package1 == null) {
						countErrPackNum++;
						countNullData++;
						Log.w("BytePackageSplit", "LOST PACKAGE---"+"  type=" + HEAD+",countErrPackNum="+countErrPackNum);
						continue;
					}
					
					
					type= this.mPackageDecode.getType(data, i+1);
					mPackageSplitLitsener.splitedOne(type, package1, 4);

					// skip the rest of the 4-byte package
					i = i + 3;
					continue;
					
				} else {
					synchronized (bufferBlock) {
						System.arraycopy(data, i, mByteBuffer, 0, lastLen);
						mByteBufferLen = lastLen;
					}
					return;
				}
			}
			// Non-head bytes are counted, not saved, so a trailing run is reported only once a
			// later head byte arrives.
			countNullData++;
		}

	}

}
