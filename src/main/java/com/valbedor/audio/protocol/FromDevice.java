package com.valbedor.audio.protocol;

/**
 * What the audio-jack device reports to its user.
 */
public interface FromDevice {
	/** one ECG sample per package */
	void addEcgPackage(short[] ad16s);

	/** battery level 0..3 */
	void addBattery(int state);

	void add0_5hzFilter(boolean open);

	void addVersion(String version);
}
