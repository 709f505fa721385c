/*
 * Splits a raw byte stream into packets that begin with the 0xFF head byte and passes each one to
 * PackageDecode. Decoded values go to the PackageSplitLitsener. Bytes that cannot yet complete a
 * packet are kept in mByteBuffer and put in front of the next chunk; bufferBlock guards that
 * buffer. Bytes outside any decoded packet are counted and reported as one type -1 event when the
 * next head byte is found, even if that happens in a later call.
 */
package com.valbedor.protocol.bytestream;

import android.util.Log;

import com.valbedor.audio.bytestream.PackageSplitLitsener;
import com.valbedor.protocol.connect.PackageDecode;

public  class BytePackageSplit {
	
	public final static byte HEAD = -1;
	private byte[] mByteBuffer = null;
	private int mByteBufferLen = 0;
	private int mMaxLength = 0;
	private Object bufferBlock = new Object();
	private PackageDecode mPackageDecode;
	private PackageSplitLitsener mPackageSplitLitsener;
	public PackageSplitLitsener getmPackageSplitLitsener() {
		return mPackageSplitLitsener;
	}


	public void setmPackageSplitLitsener(PackageSplitLitsener packageSplitLitsener) {
		this.mPackageSplitLitsener = packageSplitLitsener;
	}

	int countNullData = 0;

	public BytePackageSplit(int maxLength, PackageDecode packageDecode){
		mMaxLength = maxLength;
		mPackageDecode = packageDecode;
		init();
	}


	private void init(){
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
	 * A listener must be set before any call. Example: for FF 03 09 00 0C, pKLen is 3 and the type
	 * is 9. The length byte is at index 1, so the packet covers indexes 1..4 and scanning resumes
	 * at index 5.
	 */
	public void split(byte[] buf,int readlen){
		byte[] localBuf = buf;
		int len = readlen;
	    if(mByteBufferLen != 0){
			len = mByteBufferLen + readlen;
			localBuf = new byte[len];
			synchronized (bufferBlock) {
				System.arraycopy(mByteBuffer, 0, localBuf, 0, mByteBufferLen);
				System.arraycopy(buf, 0, localBuf, mByteBufferLen, readlen);
				mByteBufferLen = 0;
			}
		}
		
		if(len <= 2){		
			synchronized (bufferBlock) {
					System.arraycopy(localBuf, 0, mByteBuffer, 0, len);				
				mByteBufferLen = len;
			}
			return;
		}
		
		
		for(int i =0 ; i<len; ){
			//头不对，后移一个字节
			if(localBuf[i] != HEAD){
				countNullData ++;
				i++;
				continue;
			}
			
			if(countNullData > 0){
				mPackageSplitLitsener.splitedOne(-1, new short[1], countNullData);
				countNullData = 0;
			}
			
			int dataLen = len - i;
			if(dataLen < 4){
				synchronized (bufferBlock) {
					byte[] temp = localBuf;
					System.arraycopy(temp, i, mByteBuffer, 0, dataLen);
					mByteBufferLen = dataLen;
					return;
				}
			}
			
			int pKLen = localBuf[++i]&0xff;
			//数据不完整，放到buffer里头
			if(pKLen +i >= len){
				synchronized (bufferBlock) {
					byte[] temp = localBuf;
					System.arraycopy(temp, i-1, mByteBuffer, 0, dataLen);
					mByteBufferLen = dataLen;
					return;
				}
			}

			//下一个字节是 pkTyp
			int pkTyp = localBuf[++i]&0xff;
			//从长度字节开始解码
			short[] values = null;
			if(pKLen > 0&& pKLen != 255){
				values = mPackageDecode.decode(localBuf,i - 1);
			}

			//跳过指令长度
			if(values != null){
				mPackageSplitLitsener.splitedOne(pkTyp,values,pKLen +2);
				i = i+pKLen;
			}else {
				countNullData ++;
				Log.w("BytePackageSplit", "LOST PACKAGE---  type="+pkTyp);
				// Steps back to the length byte so that a head byte inside a rejected packet can
				// still start a real one. A pKLen of 0 or 255 always ends up here.
				i = i - 1;

			}	
		}		
	}
}
