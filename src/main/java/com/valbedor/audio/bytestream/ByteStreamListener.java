/*
 * Receives raw bytes, with readLen giving how many of them are valid.
 */
package com.valbedor.audio.bytestream;

public interface ByteStreamListener {
	public void input(byte[] data,int readLen);
}
