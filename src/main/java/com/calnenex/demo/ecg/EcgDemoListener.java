package com.calnenex.demo.ecg;

/**
 * Receives what EcgDemo plays, on its thread.
 */
public interface EcgDemoListener {
	/**
	 * @param ecg one sample of every channel, as stored: around 2048
	 */
	void addEcgData(short[] ecg);

	void addAccData(short x, short y, short z);
}
