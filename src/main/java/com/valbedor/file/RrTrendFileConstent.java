/*
 * Shared constants for RR trend data: a short marker value, a 2-byte value width, and a name
 * prefix and suffix.
 */
package com.valbedor.file;

public interface RrTrendFileConstent
{
	public short R_TYPE_N = Short.MIN_VALUE; //(0x8000)
	public int RR_BYTES = 2;
	public String head = "RR";
	public String tail = ".rr";
}
