package com.valbedor.common.buffer;

/**
 * Write side of a DataStruct ring buffer; both return the slot written.
 */
public interface WriteAble {
	int write(DataStruct obj);

	int write(long packageGroupNum, int type, Object data);
}
