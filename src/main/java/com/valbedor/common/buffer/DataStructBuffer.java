/*
 * Fixed-size ring of preallocated DataStruct slots shared by a writer and readers. write copies
 * values into the next slot and wraps to slot 0 at the end, overwriting the oldest entry. read
 * copies one slot out by index. lastPackageNum holds the sequence number and slot of the latest
 * stored entry, so readers can tell where the newest data sits.
 */
package com.valbedor.common.buffer;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 
 * arrayLength 必须>0<br>
 */
public class DataStructBuffer implements WriteAble, ReadAble {

	private final DataStruct[] buffer;

	/**
	 * Next slot to fill, kept within 0..arrayLength-1.
	 */
	private int writePosition = 0;

	private int arrayLength = 0;

	/**
	 * Count of filled slots, capped at arrayLength once the ring has wrapped; isFull compares
	 * against it.
	 */
	private int dataSize = 0;
	
	/**
	 * While false, read returns -1; clear drops it during its reset.
	 */
	boolean readable = true;

	/* 分片最后的序列号和position */
	LastPackage lastPackageNum = new LastPackage();

	DataStructBuffer(int arrayLength) {
		if(arrayLength <= 0){
			throw new IllegalArgumentException("DataStructBuffer size>0 size:" + arrayLength);
		}
		this.buffer = new DataStruct[arrayLength];
		this.arrayLength = arrayLength;
		initBuffer();
		readOpen();

	}
	private void initBuffer(){
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = new DataStruct();
		}
	}

	public void readOpen(){
		readable = true;
	}
	@Override
	public DataStruct[] readAll() {
		ArrayList<DataStruct> form = new ArrayList<DataStruct>();
		for (int i = 0; i < buffer.length; i++) {
			form.add(new DataStruct(buffer[i]));
		}
		sortByPackageNum(form);
		// The copies come back newest sequence number first, not in slot order.
		DataStruct[] a = new DataStruct[buffer.length];
		for (int i = 0; i < a.length; i++) {
			a[i] = form.get(i);
		}
		return a;
	}

	// 排序
	private void sortByPackageNum(ArrayList<DataStruct> list) {
		Collections.sort(list, new Comparator<DataStruct>() {
			public int compare(DataStruct com1, DataStruct com2) {
				return (int) (com2.packageGroupNum - com1.packageGroupNum);
			}
		});
	}

	@Override
	public LastPackage getLastPackageGroupNum() {
		return new LastPackage(lastPackageNum);
	}

	@Override
	public int length() {
		return arrayLength;
	}

	/**
	 * Reads fail while the buffer is being cleared, and work again once it is empty.
	 */
	public void clear() {
		this.readable = false;
		this.lastPackageNum.lastPackageNum = 0;
		this.lastPackageNum.position = 0;
		this.dataSize = 0;
		this.writePosition = 0;
		// Slots are replaced by new DataStruct objects, so each returns to its default content.
		initBuffer();
		readOpen();
	}

	public boolean isFull() {
		return dataSize == arrayLength;
	}

	/**
	 * Returns the slot index used. Example with arrayLength 50: the 50th write fills slot 49,
	 * wraps writePosition to 0 and leaves dataSize at 50; the 51st write overwrites slot 0.
	 */
	public synchronized int write(long packageGroupNum, int type, Object data) {
		int writeP = writePosition;
		buffer[writePosition].set(packageGroupNum, type, data);
		// A slot left without data is neither counted nor advanced past, so the next write reuses
		// it.
		if (buffer[writePosition].isNoData()) {
			return writeP;
		}
		this.lastPackageNum.lastPackageNum = packageGroupNum;
		this.lastPackageNum.position = writePosition;
		dataSize++;
		if (dataSize >= arrayLength) {
			dataSize = arrayLength;
		}
		writePosition++;
		if (writePosition > arrayLength - 1) {
			writePosition = 0;
		}
		return writeP;
	}

	@Override
	public int write(DataStruct obj) {
		return write(obj.packageGroupNum, obj.type, obj.data);
	}

	@Override
	public synchronized long read(int readPosition, DataStruct ret) {
		if(!this.readable){
			return -1;
		}
		if (ret == null) {
			return -1;
		}
		// An out-of-range index also clears ret, so it cannot hold a previous slot's values.
		if (readPosition > arrayLength - 1 || readPosition < 0) {
			ret.clear();
			return -1;
		}
		DataStruct temp = buffer[readPosition];
		ret.set(temp.packageGroupNum, temp.type, temp.data);
		return ret.packageGroupNum;
	}

	public void print() {
		for (int i = 0; i < buffer.length; i++) {
			Log.v("DataStructBuffer", buffer[i].toString() + ",i=" + i);
		}
	}
	
	/**
	 * Writes 100 numbered samples into 50 slots, so slot i ends up holding sequence 50+i, and
	 * reads of indexes 50 to 59 return -1.
	 */
	public static void test(){
		int arrSize = 50;
		int size = 100;
		DataStructBuffer b =  new DataStructBuffer(arrSize);
		short[] temp = new short[size];
		for(int i=0;i<temp.length;i++){
			temp[i] = (short)i;
		}
		DataStruct w = new DataStruct();
		long g = 0;
		for(int i=0;i<size;i++){
			Log.v("DataStructBuffer", "temp  get="+temp[i]+",i="+i);
			w.set(g, 1, new short[]{temp[i]});
			b.write(w);
			g++;
		}
		b.print();
		w.clear();
		for(int i=0;i<arrSize+10;i++){
			long get = b.read(i, w);
			Log.v("DataStructBuffer", "get="+get+",i="+i);
		}
	}

}
