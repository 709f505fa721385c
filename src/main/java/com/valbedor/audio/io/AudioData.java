/*
 * Pairs an index with an untyped payload; set overwrites both.
 */
package com.valbedor.audio.io;

public class AudioData
{
	public long index=0;
	public Object data;
	
	public void set(long index,Object data){
		this.index=index;
		this.data=data;
	}

	public AudioData(long index,Object data){
		this.set(index, data);
	}
	
}
