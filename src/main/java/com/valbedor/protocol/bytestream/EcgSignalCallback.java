package com.valbedor.protocol.bytestream;

/**
 * ECG signal state reported while decoding ECG packages.
 */
public interface EcgSignalCallback {
	/**
	 * @param leadOff true while an electrode is off (bit 5 of an ECG high byte)
	 */
	void leadOff(boolean leadOff);
}
