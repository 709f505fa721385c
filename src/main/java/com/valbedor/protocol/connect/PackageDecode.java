package com.valbedor.protocol.connect;

public interface PackageDecode {
	/**
	 * @param buf      the bytes holding the package
	 * @param lenIndex index of the length byte (just past HEAD)
	 * @return the package values, or null to reject the package
	 */
	short[] decode(byte[] buf, int lenIndex);
}
