/*
 * Callback that receives short values one call at a time.
 */
package com.valbedor.audio.io;

public interface ShortDataListener{
	public void addValue(short value);
}
