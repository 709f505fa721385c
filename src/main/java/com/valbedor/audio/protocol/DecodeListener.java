package com.valbedor.audio.protocol;

/**
 * Every decoded package of the audio-jack device: the reports of {@link FromDevice}, the four SN
 * parts and the device type.
 */
public interface DecodeListener extends FromDevice {
	void addSn1(byte value);

	void addSn2(byte value);

	void addSn3(byte value);

	void addSn4(byte value);

	void addInfo(int type);
}
