package com.valbedor.common.buffer;

/**
 * Latest package group number written to a buffer and the slot it went to.
 */
public class LastPackage {
	public long lastPackageNum;
	public int position;

	public LastPackage() {
	}

	public LastPackage(LastPackage p) {
		lastPackageNum = p.lastPackageNum;
		position = p.position;
	}
}
