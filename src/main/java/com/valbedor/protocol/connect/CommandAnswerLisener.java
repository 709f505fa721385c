package com.valbedor.protocol.connect;

public interface CommandAnswerLisener {
	/**
	 * @param id     the id of the command awaiting its answer
	 * @param answer the device's answer, 0 = accepted
	 */
	void commandAnswer(int id, int answer);
}
