/*
 * A fixed-size ring of AudioData slots stamped with a running sequence number. A write overwrites
 * the oldest slot, and readers poll slots by position, using the stamp to tell new data from old.
 */
package com.valbedor.audio.io;

/**
 * 	<br>环形缓冲区
 */
public class RingBuffer {
	/** 写入位置   */
	private int writePoint = 0;
	/** 缓冲区的大小  */
	private int size = -1;
	
	/**
	 * Total writes since the last clear; each entry is stamped with it, and isFull compares it
	 * with size.
	 */
	private long count = 0;
	
	/**  缓冲数据 */
	private AudioData[] buffer;
	
	/** 最后一个数据在数组中的位置  */
	private int lastPoint = 0;
	
	public RingBuffer(int size){
		init(size);
	}
	
	/** 初始化 */
	private void init(int size){
		writePoint = 0;
		count =0;
		buffer = new AudioData[size];
		
		
		this.size = size;
	}
	
	/**   lastObject */
	public int getLastPoint(){
		return lastPoint;
	}
	
	/** 环形缓存是否已满 */
	public boolean isFull(){
		return count >= size;
	}
	
	public int getSize(){
		return size;
	}
	

	
	
	
	public void addData(byte data) {
		addObject(data);
	}
	public void addData(short[] data) {
		if(data==null)
			return;
		addObject(data);
	}
	
	public void addObject(Object data){
		buffer[writePoint] = new AudioData(count,data);
		lastPoint = writePoint;
		writePoint++;
		//writepoint 重新开始
		if(writePoint >= size){
			writePoint = 0;
		}
		count++;
	}
	
	/**
	 * 	<br>读入数据
	 */
	public AudioData readData(int point){
		if(point>=0&&point<=buffer.length-1)
			return buffer[point];
		return null;
	}
	
	/** 清除 */
	public void clear(){
		init(size);
	}
	
}
