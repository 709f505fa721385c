package com.valbedor.file.exception;

import java.io.File;

/**
 * Thrown when a record file or its index file is missing.
 */
public class NoFileException extends Exception {

	public NoFileException(File file) {
		super("no file " + file.getPath());
	}
}
