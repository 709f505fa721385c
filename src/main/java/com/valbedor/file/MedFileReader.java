package com.valbedor.file;

import java.util.HashMap;

/**
 * Hands out Readers by key. A reader still open (its open count above 0) is shared; otherwise a
 * new one is made, so a file rewritten since is read afresh.
 */
public class MedFileReader {

	private static final HashMap<String, Reader> readers = new HashMap<String, Reader>();

	public static synchronized Reader getReader(String key, String path) {
		Reader r = readers.get(key);
		if (r == null || r.getAtomicInteger().get() <= 0) {
			r = new Reader();
			r.setTag(path);
			readers.put(key, r);
		}
		return r;
	}
}
