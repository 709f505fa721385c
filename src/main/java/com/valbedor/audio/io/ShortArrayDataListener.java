/*
 * Callback that receives a slice of a short array, given by offset and length.
 */
package com.valbedor.audio.io;

public interface ShortArrayDataListener{
	public void addArray(short[] data,int offset,int len);
}
