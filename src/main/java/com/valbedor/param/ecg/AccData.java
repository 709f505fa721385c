package com.valbedor.param.ecg;

/**
 * One acceleration sample in g, as the record panels keep it for the movement check.
 */
public class AccData {
	public float x;
	public float y;
	public float z;
}
