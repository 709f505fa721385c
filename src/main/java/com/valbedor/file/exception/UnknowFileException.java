package com.valbedor.file.exception;

import com.valbedor.file.StreamReader;

/**
 * Thrown by Reader when a stream does not start with the "MED" sign.
 */
public class UnknowFileException extends Exception {

	public UnknowFileException(StreamReader stream) {
		super("not a MED file (" + stream.getLength() + " bytes)");
	}
}
