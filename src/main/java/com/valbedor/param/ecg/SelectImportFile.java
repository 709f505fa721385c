package com.valbedor.param.ecg;

/**
 * A file of an imported record: its index (-1 for none) and its start time in milliseconds.
 */
public class SelectImportFile {
	public int index = -1;
	public long time;
}
