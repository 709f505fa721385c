/*
 * Turns the bytes after a head byte into samples and a type.
 */
package com.valbedor.audio.bytestream;

public interface PackageDecode {
	public short[] decode(byte[] source, int offset);
	public byte getType(byte[] source, int offset);
}
