/*
 * Callbacks for the audio link: connect results, loss, sync, reads, writes and state changes.
 */
package com.valbedor.audio.protocol;

import com.valbedor.audio.io.AudioSet;

/**
 * State of the audio link.
 */
public interface SocketStateListener {
	void lostConnect();

	void synOk();

	void connected(AudioSet def);

	void connectFailed();

	void read();

	void write();

	void stateChanged(int newStateList);
}
