package com.valbedor.audio.uart;

/**
 * Takes the levels sliced from the microphone signal.
 */
public interface IoVoltageInput {
	void addVoltageArray(boolean[] volArray);
}
