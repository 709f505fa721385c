package com.valbedor.protocol.connect;

import com.valbedor.protocol.bytestream.EcgSignalCallback;

/**
 * What ControlCenter hands on from the device's packages.
 */
public interface DeviceInput extends EcgSignalCallback {
	/**
	 * @param array the adjust coefficients and SN (type 25), or null when the device reports that
	 *              they changed
	 */
	void setRejust(short[] array);

	void deviceTouchMarkEvent();

	void finished();

	void deviceTime(short[] datas);

	void deviceInfo(short[] datas);

	void bluetoothInterrupt();

	void deviceClearMsg(int stateCode);

	void deviceFlashInUsedSize(int kb);

	void deviceFlashDataIds(int idStart, int idEnd);

	void addEcgPackage(short[] datas);

	void addTimePackage(long realTime);

	void addMarkBlockStart(int id);

	void addMarkBlockEnd();

	void addExtPackage(int packageType, short[] datas);

	void dataEnd();

	void dataCancel();

	void addDataByteNum(int length);

	long getRunTime();

	void add0_5hzFilter(boolean isOpen);

	void commandAnswer(int id, int answer);

	void commandAnswerOk(int id);

	void addVersion(String version);
}
