package com.valbedor.file.exception;

/**
 * Thrown by Reader when the header's version byte is not one it can read.
 */
public class UnsupportedVersionException extends Exception {

	public UnsupportedVersionException(byte version) {
		super("unsupported MED version " + version);
	}
}
