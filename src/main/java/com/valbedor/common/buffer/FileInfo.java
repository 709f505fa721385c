package com.valbedor.common.buffer;

import java.util.ArrayList;

/**
 * One file of a record: its name, record, length in seconds and bytes, and its full paths.
 */
public class FileInfo {
	public String fileName;
	public long recordId;
	public int seconds;
	public long startTimeMs;
	public long fileLength;
	public ArrayList<String> list = new ArrayList<String>();
}
