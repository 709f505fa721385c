package com.valbedor.param.ecg;

/**
 * Receives the heart rate of the part of a record on screen; 0 when there is none.
 */
public interface SentHeartRate {
	void add(int hr);
}
