package com.valbedor.audio.protocol;

/**
 * Told when the device answers a command (package type 16).
 */
public interface CommandAnswer {
	void commandAnswer(int answer);
}
