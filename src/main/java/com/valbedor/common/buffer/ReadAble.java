package com.valbedor.common.buffer;

/**
 * Read side of a DataStruct ring buffer.
 */
public interface ReadAble {
	/** Copies slot pos into out; returns its package group number, or -1. */
	long read(int pos, DataStruct out);

	int length();

	LastPackage getLastPackageGroupNum();

	DataStruct[] readAll();
}
