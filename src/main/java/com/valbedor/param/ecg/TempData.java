package com.valbedor.param.ecg;

/**
 * One temperature reading as stored in the record; 501 means no reading.
 */
public class TempData {
	public short temp = 501;
}
