/*
 * Records ECG, acceleration and temperature streams into two files at once: a main file holding
 * all types and a trend file without the raw ECG. The listener callbacks buffer samples in
 * per-type encoders. oneSecond writes the ECG, acceleration, temperature and acc-analysis packages
 * into the files in that order, then adds an index point to both files that carries any touch
 * event flagged since the previous point. Analysis results are encoded and appended to both files
 * as soon as they arrive. One of the createRecord overloads must run before anything else, and
 * close finalises both files.
 */
package com.valbedor.file;

import com.valbedor.file.packages.AccAnalysisResultListener;
import com.valbedor.file.packages.AccAnalysisResultPackageEncode;
import com.valbedor.file.packages.AccDataListener;
import com.valbedor.file.packages.AccPackageEncode;
import com.valbedor.file.packages.EcgAnalysisResultFileData;
import com.valbedor.file.packages.EcgAnalysisResultListener;
import com.valbedor.file.packages.EcgAnalysisResultPackageEncode;
import com.valbedor.file.packages.EcgDataListener;
import com.valbedor.file.packages.EcgPackageEncode;
import com.valbedor.file.packages.TempDataListener;
import com.valbedor.file.packages.TempPackageEncode;
import com.valbedor.file.packages.TouchEventListener;

import java.io.IOException;

public class EcgTempAccFileWriter implements EcgDataListener, TempDataListener, AccDataListener,
		EcgAnalysisResultListener, AccAnalysisResultListener, TouchEventListener {
	DataFileWriter allData;
	DataFileWriter trendData;
	EcgPackageEncode mEcgPackage;
	AccPackageEncode mAccPackage;
	TempPackageEncode mTempPackage;
	EcgAnalysisResultPackageEncode mEcgAnalysisResultPackage;
	AccAnalysisResultPackageEncode mAccAnalysisResultPackage;
	private byte[] deviceId;
	private long recordTime;
	private long userId;
	private String path;
	private String name;

	/**
	 * Set by touchEvent and cleared by addIndex, so a touch marks only the next index point, in
	 * both files.
	 */
	private boolean event = false;

	public void createRecord(String path, String name, long userId, byte[] deviceId, byte eCGtype) throws IOException,
			IllegalArgumentException {
		// One timestamp is shared by both headers, so the two files carry the same record time.
		long time = System.currentTimeMillis();
		// do not accept null
		if (deviceId == null || deviceId.length != 12) {
			// Rejects a null device id or any length other than 12 before any encoder or file is
			// created.
			throw new IllegalArgumentException("USER_ID_EXCEPTION");
		}
		this.name = name;
		this.path = path;
		this.deviceId = deviceId;
		this.recordTime = time;
		this.userId = userId;

		mEcgPackage = new EcgPackageEncode(eCGtype);
		mAccPackage = new AccPackageEncode();
		mTempPackage = new TempPackageEncode();
		mEcgAnalysisResultPackage = new EcgAnalysisResultPackageEncode();
		mAccAnalysisResultPackage = new AccAnalysisResultPackageEncode();

		allData = new DataFileWriter(getAllDataFileHeader(userId, deviceId, time, eCGtype));
		allData.setTag("main");
		// createFile appends ".MED", so path "/data/" with name "r1" gives /data/r1_main.MED. A
		// path without a trailing separator is joined straight onto the name.
		allData.createFile(path + name + "_main");

		trendData = new DataFileWriter(getTrendDataFileHeader(userId, deviceId, time));
		trendData.setTag("trend");
		trendData.createFile(path + name + "_trend");
		// The first index point is added at creation, so each later oneSecond ends one second of
		// data and marks where the next one starts.
		addIndex();
	}

	/**
	 * Unlike the other overload, this one does not check deviceId and leaves the deviceId,
	 * recordTime and userId fields unset.
	 */
	public void createRecord(String path, String name, long userId, byte[] deviceId, byte recordTyle, TypeInfo ecgInfo, TypeInfo accInfo, TypeInfo tempInfo, TypeInfo resultInfo, byte[] xml)
			throws IOException, IllegalArgumentException {
		long time = System.currentTimeMillis();
		this.name = name;
		this.path = path;

		mEcgPackage = new EcgPackageEncode(ecgInfo.id);
		mAccPackage = new AccPackageEncode();
		mTempPackage = new TempPackageEncode();
		mEcgAnalysisResultPackage = new EcgAnalysisResultPackageEncode();
		mAccAnalysisResultPackage = new AccAnalysisResultPackageEncode();

		// The main header lists ECG, acceleration, result and temperature type info, in that
		// order, followed by the XML block.
		Header head = new Header("MED".getBytes(), (byte) 1, deviceId, time, userId, recordTyle, (byte) 10);
		HeaderMaker.addTypeInfoToHeader(head, ecgInfo);
		HeaderMaker.addTypeInfoToHeader(head, accInfo);
		HeaderMaker.addTypeInfoToHeader(head, resultInfo);
		HeaderMaker.addTypeInfoToHeader(head, tempInfo);
		HeaderMaker.addXmlToHeader(head, xml);

		allData = new DataFileWriter(head);
		allData.setTag("main");
		allData.createFile(path + name + "_main");

		// Same fields as the main header but without the ECG type, matching the packages that
		// flush writes to the trend file.
		Header trendHead = new Header("MED".getBytes(), (byte) 1, deviceId, time, userId, recordTyle, (byte) 10);
		HeaderMaker.addTypeInfoToHeader(trendHead, accInfo);
		HeaderMaker.addTypeInfoToHeader(trendHead, resultInfo);
		HeaderMaker.addTypeInfoToHeader(trendHead, tempInfo);
		HeaderMaker.addXmlToHeader(trendHead, xml);

		trendData = new DataFileWriter(trendHead);
		trendData.setTag("trend");
		trendData.createFile(path + name + "_trend");
		addIndex();
	}

	/**
	 * Buffered data is written out first, and then each file writes its point count and appends
	 * its index.
	 */
	public void close() throws IOException {
		flush();
		allData.close();
		trendData.close();
	}

	/**
	 * The encoders are drained first, and then both data files and any index side files still open
	 * are deleted.
	 */
	public void delete() throws IOException {
		flush();
		allData.delete();
		trendData.delete();
	}

	public long fileLength() {
		return allData.fileLength() + trendData.fileLength();
	}

	/**
	 * Writes the buffered packages and then adds an index point, so each point's offset lies after
	 * the data just written.
	 */
	public void oneSecond() throws IOException {
		flush();
		addIndex();
	}

	/** 手动刷新缓存 */
	private void flush() throws IOException {
		byte[] tempByte;
		/*将数据按顺序写进两个文件*/
		tempByte = mEcgPackage.getPackage();
		// ECG goes only to the main file. Every later package goes to both files.
		allData.appendbytes(tempByte);

		tempByte = mAccPackage.getPackage();
		allData.appendbytes(tempByte);
		trendData.appendbytes(tempByte);

		tempByte = mTempPackage.getPackage();
		allData.appendbytes(tempByte);
		trendData.appendbytes(tempByte);

		tempByte = mAccAnalysisResultPackage.getPackage();
		allData.appendbytes(tempByte);
		trendData.appendbytes(tempByte);

		// Both files are flushed after every package is appended, so the files stay in step.
		allData.flush();
		trendData.flush();
	}
	private void addIndex() throws IOException{
		/*标示数据索引*/
		allData.addindex(event);
		trendData.addindex(event);
		event = false;
	}
	/**
	 * 添加用户事件
	 */
	@Override
	public void touchEvent() {
		event = true;
	}

	
	private static Header getAllDataFileHeader(long userId,byte[] deviceId,long time,byte eCGtype) {
		// The main file declares four types: the given ECG type plus ids 21, 22 and 23. Each array
		// below holds one column per type, in that order.
		byte[] dataTypeArrayIds = new byte[] { eCGtype, 21, 22, 23 };
		byte[] datasize = { 0, 0, 0, 0 };

		byte[] dataStyle = { 4, 1, 1, 4 };
		byte[] dataFlag = { 12, 0, 1, 0 };
		byte[] dataReserved = { 3, 0, 0, 0 };
		byte[] dataShowUnit = { 1, 0, 0, 0 };

		Header head = new Header("MED".getBytes(), (byte) 1, deviceId, time, (byte) 4, dataTypeArrayIds, datasize, dataStyle, dataFlag, dataReserved, dataShowUnit,
				userId, (byte) 1, (byte) 10);
		return head;
	}

	private static Header getTrendDataFileHeader(long userId, byte[] deviceId,long time) {
		// Same layout as the main header but without the ECG column.
		byte[] dataTypeArrayIds = new byte[] { 21, 22, 23 };
		byte[] datasize = { 0, 0, 0 };

		byte[] dataStyle = { 1, 1, 4 };
		byte[] dataFlag = { 0, 1, 0 };
		byte[] dataReserved = { 0, 0, 0 };
		byte[] dataShowUnit = { 0, 0, 0 };

		return new Header("MED".getBytes(), (byte) 1, deviceId, time, (byte) 3, dataTypeArrayIds, datasize, dataStyle, dataFlag, dataReserved, dataShowUnit,
				userId, (byte) 1, (byte) 10);
	}

	public void addBytes(byte[] bytes) {
	}

	@Override
	public void addTempData(short d) {
		mTempPackage.addTempData(d);
	}

	@Override
	public void addAccData(short x, short y, short z) {
		mAccPackage.addAccData(x, y, z);
	}

	@Override
	public void addEcgData(short[] sh) {
		mEcgPackage.addEcgData(sh);
	}
	@Override
	public void addEcgAnalysisResultData(EcgAnalysisResultFileData dt) {
		mEcgAnalysisResultPackage.addEcgAnalysisResultData(dt);

		// The result is appended to both files at once rather than at the next flush, so it lands
		// between the packages of the surrounding seconds.
		byte[] tempByte = mEcgAnalysisResultPackage.getPackage();
		try {
			allData.appendbytes(tempByte);
			trendData.appendbytes(tempByte);
		} catch (IOException e) {
			// The IOException is printed and dropped, because this override declares no checked
			// exceptions.
			e.printStackTrace();
		}
	}

	@Override
	public void addAccAnalysisResult(int start, int duration, int swing, int step, int status) {
		mAccAnalysisResultPackage.addAccAnalysisResult(start, duration, swing, step, status);

		// Written immediately to both files, in the same way as ECG analysis results.
		byte[] tempByte = mAccAnalysisResultPackage.getPackage();
		try {
			allData.appendbytes(tempByte);
			trendData.appendbytes(tempByte);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
