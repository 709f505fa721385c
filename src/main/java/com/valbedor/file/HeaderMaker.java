package com.valbedor.file;

import java.util.Arrays;

/**
 * Fills a Header made with no types: appends type entries and sets the XML extension.
 */
public class HeaderMaker {

	/** Appends one entry to each of the header's type arrays. */
	public static void addTypeInfoToHeader(Header header, TypeInfo info) {
		int n = header.dataTypeNum;
		header.dataTypeArrayIds = append(header.dataTypeArrayIds, n, info.id);
		header.dataTypeArrayCompress = append(header.dataTypeArrayCompress, n, info.compress);
		header.dataTypeArraySample = append(header.dataTypeArraySample, n, info.sample);
		header.dataTypeArrayPrecision = append(header.dataTypeArrayPrecision, n, info.precision);
		header.dataTypeArrayVoltage = append(header.dataTypeArrayVoltage, n, info.voltage);
		header.dataTypeArrayGain = append(header.dataTypeArrayGain, n, info.gain);
		header.dataTypeNum = n + 1;
	}

	private static byte[] append(byte[] a, int n, byte v) {
		byte[] b = a == null ? new byte[n + 1] : Arrays.copyOf(a, n + 1);
		b[n] = v;
		return b;
	}

	public static void addXmlToHeader(Header header, byte[] xml) {
		header.setExt(xml);
	}
}
