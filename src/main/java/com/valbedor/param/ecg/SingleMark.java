package com.valbedor.param.ecg;

/**
 * A mark in a record, found by the ECG sample count at which it stands.
 */
public interface SingleMark {
	long getEcgCount();
}
