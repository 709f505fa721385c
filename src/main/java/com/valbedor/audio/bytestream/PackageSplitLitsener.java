/*
 * Callback for decoded packages and for runs of skipped bytes.
 */
package com.valbedor.audio.bytestream;

public interface PackageSplitLitsener {
	public void splitedOne(int type, short[] packageData, int bytelen);
	public void stop();
}
