package com.valbedor.protocol.bytestream;

/**
 * Progress of the device's flash memory commands (read, clear, used size, record ids).
 */
public interface FlashManageListener {
	void timeOver();

	void dataByteNum(int num);

	void dataEnd();

	void dataCancel();

	void deviceClearMsgOk();

	void deviceClearMsgFailed();

	void deviceFlashInUsedSize(int kb);

	void deviceFlashDataIds(int idStart, int idEnd);
}
