package com.valbedor.audio.uart;

/**
 * Gives the levels for one speaker block; false when nothing is ready to send.
 */
public interface IoVoltageOutput {
	boolean readVoltage(boolean[] array);
}
