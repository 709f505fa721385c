package com.valbedor.audio.uart;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Byte streams carried over the audio line: bytes read from the microphone levels and bytes
 * written out as speaker levels.
 */
public interface UartSockect extends Closeable {
	@Override
	void close() throws IOException;

	InputStream getInputStream();

	OutputStream getOutputStream();
}
