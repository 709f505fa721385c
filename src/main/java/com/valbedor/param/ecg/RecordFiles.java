/*
 * Holds one recording's data directory, sub-path, file name list and duration, and turns an index
 * into a file name or a full path.
 */
package com.valbedor.param.ecg;

/**
 * 记录文件管理;
 */
public class RecordFiles {
	String dataDir;
	String name;
	String path;
	/**
	 * While non-null, this replaces the default "_main.MED" ending in getFullname.
	 */
	String mSuffix = null;
	String[] fileList;
	long duration;

	public RecordFiles(String dir, String n, String p, String[] list, long dur) {
		dataDir = dir;
		name = n;
		fileList = list;
		path = p;
		duration = dur;
	}

	public void setSuffix(String s) {
		mSuffix = s;
	}

	public int Size() {
		return fileList == null ? 0 : fileList.length;
	}

	public String Path() {
		return path;
	}

	public String dataDir() {
		return dataDir;
	}

	public long Duration() {
		return duration;
	}

	/**
	 * Returns null when the list is null or the index lies outside 0..Size()-1.
	 */
	public String getFilename(int i) {
		if (fileList == null)
			return null;

		int size = Size();
		if (i < 0 || i >= size)
			return null;
		return fileList[i];
	}

	public String getFullname(int i) {
		String file = getFilename(i);
		if (file == null)
			return null;

		// Joins dataDir + path + "/" + file with no separator added between dataDir and path, e.g.
		// "d/" + "rec" + "/" + "f1" followed by "_main.MED".
		String name = dataDir + path + "/" + file;
		if (mSuffix == null) {
			return name + "_main.MED";
		} else {
			return name + mSuffix;
		}
	}
}
