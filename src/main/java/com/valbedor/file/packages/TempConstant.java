/*
 * Holds the temperature sample-rate code, where 0x01 stands for 5 Hz.
 */
package com.valbedor.file.packages;

public interface TempConstant {

	/**
	 * 采样率5HZ
	 */
	public static final byte TEMP_SAMPLE_RATE_5HZ = (byte) 0X01;
	
}
