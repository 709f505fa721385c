/*
 * Writes one recording to a series of packaged data files, starting a new file after each hour of
 * ECG data. The constructor fills the FileRecord and opens the first file through createFile and
 * addFile. Only then does it mark the writer open and build the per-type encoders in start().
 * Callers then feed ECG samples, temperature, acceleration and analysis results; once ecgSample
 * ECG calls have arrived, the buffered packages are written and flush() closes one indexed second.
 * All state is guarded by writeBlock, and the RecordUpdateListener, when present, hears of record
 * and file start, progress, errors and completion.
 */
package com.calnenex.file;

import com.calnenex.sdk.SdkHelper;
import com.valbedor.common.Collector;
import com.valbedor.common.FileParametersTools;
import com.valbedor.common.buffer.FileInfo;
import com.valbedor.common.buffer.RecordUpdateListener;
import com.valbedor.file.FileRecord;
import com.valbedor.file.TypeInfo;
import com.valbedor.file.packages.AccAnalysisResultPackageEncode;
import com.valbedor.file.packages.AccPackageEncode;
import com.valbedor.file.packages.EcgAnalysisResultFileData;
import com.valbedor.file.packages.EcgAnalysisResultPackageEncode;
import com.valbedor.file.packages.EcgPackageEncode;
import com.valbedor.file.packages.TempPackageEncode;
import com.valbedor.param.ecg.EcgAnalysisSimpleResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

public class EcgFileWriter {

	/**
	 * Falls back to the shared Collector when none is given; the sampling frequency read here sets
	 * how many addEcgData calls make one second. If the first file cannot be created, the error
	 * goes to RecordError and isOpen stays false, so the add methods that check it return without
	 * writing.
	 */
	public EcgFileWriter(FileRecord record, Collector collector,
			RecordUpdateListener insertRecordCallback) {
		super();
		if (collector != null)
			mCollector = collector;
		else
			mCollector = Collector.getShareCollector();
		ecgSample = mCollector.getmEcgSamplingFrequency();
		fileMaxEcg = 3600 * ecgSample;

		mRecord = record;
		mRecord.uid = getUserId();
		mRecord.isEcg = mCollector.getmEcgType() != null;
		mRecord.isAcc = mCollector.ismHasAcc();
		mRecord.isTemp = mCollector.ismHasTemp();
		// Acceleration analysis is flagged whenever the collector reports acceleration.
		mRecord.isAccAnalysis = mCollector.ismHasAcc();

		mInsertRecordCallback = insertRecordCallback;
		// Set before createFile, which derives each file's start time from it plus
		// countRecordSeconds.
		mRecord.recordStartTime = System.currentTimeMillis();

		if (mInsertRecordCallback != null)
			mInsertRecordCallback.RecordStart(mRecord);

		String fileName = null;
		try {
			// countFileNum is 0 here, so the listener names the first file.
			if (mInsertRecordCallback != null) {
				fileName = mInsertRecordCallback.nameFile(mRecord.recordId,
						countFileNum);
			}
			ETAwriter = createFile(fileName);
			addFile(ETAwriter);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			if (mInsertRecordCallback != null)
				mInsertRecordCallback.RecordError(e);
		} catch (IOException e) {
			e.printStackTrace();

			if (mInsertRecordCallback != null)
				mInsertRecordCallback.RecordError(e);
		}
		// isOpen is set only once a file exists; start() then builds the encoders that addEcgData
		// and sentPackage use.
		if (ETAwriter != null) {
			isOpen = true;
			start();

		}
	}

	/**
	 * A null path falls back to the SDK file root.
	 */
	public EcgFileWriter(long recordId, String path,
			RecordUpdateListener insertRecordCallback) {
		this(new FileRecord(recordId, path == null ? getRootPath() : path),
				null, insertRecordCallback);
	}

	/**
	 * A positive value caps the record length in seconds (see addEcgData); 0, the default, means
	 * no cap.
	 */
	public void setMaxSecond(int maxSecond) {
		this.maxSecond = maxSecond;
	}

	private PackageFileWriter createFile(String fileName)
			throws IllegalArgumentException, IOException {

		PackageFileWriter fWriter = new PackageFileWriter(true);
		// For the second file this is recordStartTime + 3601 * 1000 ms: the rollover second still goes into the first.
		long millis = mRecord.recordStartTime + countRecordSeconds * 1000;

		// Without a listener-supplied name, the name is the start time as hours-minutes-seconds
		// plus a random UUID, so files started in the same second still differ.
		if (fileName == null || fileName.equals(""))
			fileName = FileParametersTools.timeLong2String(millis, "%H-%M-%S")
					+ "-" + UUID.randomUUID().toString();

		// getSN can throw IllegalArgumentException; it and any IOException propagate to the
		// caller's catch blocks.
		fWriter.createRecord(millis, mRecord.path, fileName, getUserId(),
				getSN(), (byte) 1, getInfoList(), getXml());
		return fWriter;
	}

	/**
	 * Appends the new file's FileInfo to mRecord.items, so the entry for file n sits at index n,
	 * which closeFile relies on.
	 */
	private void addFile(PackageFileWriter fileWriter) {
		long fnl = fileWriter.fileLength();
		FileInfo filei = getFileInfo(fileWriter);
		mRecord.items.add(filei);
		// Adds the new file's length in whole kilobytes: 5000 bytes gives 488 hundredths, then
		// 4.88, then 4. Closing later recomputes the total from all files.
		mRecord.size += (int) ((int) (fnl / 1024F * 100F) / 100F);
		if (mInsertRecordCallback != null)
			mInsertRecordCallback.FileStart(filei);
		if (mInsertRecordCallback != null)
			mInsertRecordCallback.UpdateSeconds(mRecord.recordId,
					mRecord.duration);
	}

	/**
	 * Returns null when the writer or record is missing; otherwise the list holds the main file
	 * name and then the trend file name.
	 */
	private FileInfo getFileInfo(PackageFileWriter fileWriter) {

		if (fileWriter != null && mRecord != null) {
			FileInfo fileInfo = new FileInfo();
			fileInfo.fileName = fileWriter.getName();
			fileInfo.recordId = mRecord.recordId;
			fileInfo.seconds = countFileSeconds;
			fileInfo.startTimeMs = fileWriter.getRecordTime();
			fileInfo.fileLength = fileWriter.fileLength();
			ArrayList<String> list = fileInfo.list;
			list.add(fileWriter.getMainFileName());
			list.add(fileWriter.getTrendFileName());
			return fileInfo;
		}
		return null;
	}

	private static String getRootPath() {
		return SdkHelper.getSdk().getFileRoot();
	}

	/**
	 * Takes the low byte of each char of the SDK serial into a 12-byte array; shorter ids leave
	 * zero bytes at the end. A null serial throws IllegalArgumentException, which the file-opening
	 * callers report through RecordError.
	 */
	private byte[] getSN() throws IllegalArgumentException {
		byte[] sn = new byte[12];
		String id = SdkHelper.getSdk().getSn();
		if (id != null && id.equals(""))
			id ="A07130601001";
		if (id == null || id.equals(""))
			throw new IllegalArgumentException("no factoryid!");
		char[] idc = id.toCharArray();
		for (int i = 0; i < idc.length; i++) {
			sn[i] = (byte) idc[i];
		}
		return sn;
	}

	/**
	 * Header type order: ECG, ECG analysis, temperature, raw acceleration (only when
	 * SdkHelper.WRITE_ACC_RAW_DATA is set), acceleration analysis; types the collector lacks are
	 * left out.
	 */
	private LinkedList<TypeInfo> getInfoList() {
		HashMap<String, TypeInfo> typeInfos = FileParametersTools
				.getTypeInfo(mCollector);

		TypeInfo accTI = typeInfos.get(FileParametersTools.KEY_TYPE_INFO_ACCELERATE);
		TypeInfo accAnalysisTI = typeInfos
				.get(FileParametersTools.KEY_TYPE_INFO_ACCELERATE_ANALYSIS);
		TypeInfo ecgTI = typeInfos.get(FileParametersTools.KEY_TYPE_INFO_ECG);
		TypeInfo ecgAnalysisTI = typeInfos
				.get(FileParametersTools.KEY_TYPE_INFO_ECG_ANALYSIS);
		TypeInfo tempTI = typeInfos
				.get(FileParametersTools.KEY_TYPE_INFO_TEMPERATURE);

		LinkedList<TypeInfo> myHead = new LinkedList<TypeInfo>();
		if (ecgTI != null) {
			myHead.add(ecgTI);
		}
		if (ecgAnalysisTI != null) {
			myHead.add(ecgAnalysisTI);
		}
		if (tempTI != null) {
			myHead.add(tempTI);
		}
		if (accTI != null && SdkHelper.WRITE_ACC_RAW_DATA) {
			myHead.add(accTI);
		}
		if (accAnalysisTI != null) {
			myHead.add(accAnalysisTI);
		}
		return myHead;
	}

	private long getUserId() {
		return SdkHelper.getSdk().getUid();
	}

	private byte[] getXml() {
		return SdkHelper.getSdk().getXml();
	}

	/**
	 * Monitor for all mutable state below; Java monitors are reentrant, so the nested synchronized
	 * calls from addEcgData into flush, closeFile and sent do not block.
	 */
	private Object writeBlock = new Object();
	private PackageFileWriter ETAwriter = null;
	private HashMap<String, TypeInfo> typeInfoList;

	private EcgPackageEncode mEcgPackage;
	private AccPackageEncode mAccPackage;
	private AccAnalysisResultPackageEncode mAccAnalysisResultPackage;
	private TempPackageEncode mTempPackage;
	private EcgAnalysisResultPackageEncode mEcgAnalysisResultPackage;
	private int ecgSample = 200;
	/**
	 * ECG calls in the current second; reset to 0 when it reaches ecgSample.
	 */
	private int countEcg = 0;
	private int countRecordSeconds = 0;
	/**
	 * Seconds flushed into the current file; stored in its FileInfo on close and reset on
	 * rollover.
	 */
	private int countFileSeconds = 0;
	/**
	 * Index of the current file in mRecord.items; stepped back after a failed open so it keeps
	 * matching.
	 */
	private int countFileNum = 0;
	/**
	 * ECG calls since the current file opened; cutOffset measures analysis positions from it.
	 */
	private int countFileEcg = 0;
	private int maxSecond = 0;
	private int fileMaxEcg = 3600 * ecgSample;
	private boolean isOpen = false;
	private Collector mCollector;
	private FileRecord mRecord;
	private RecordUpdateListener mInsertRecordCallback;

	/**
	 * An encoder is created only for each type the collector reports, so its field stays null
	 * otherwise; sentPackage and most add methods skip null encoders.
	 */
	private void start() {
		synchronized (writeBlock) {
			Collector collector = mCollector;

			ecgSample = collector.getmEcgSamplingFrequency();

			typeInfoList = FileParametersTools.getTypeInfo(collector);

			TypeInfo tpei = typeInfoList
					.get(FileParametersTools.KEY_TYPE_INFO_ECG);
			if (tpei != null) {
				mEcgPackage = new EcgPackageEncode(tpei.id);
			}
			tpei = typeInfoList
					.get(FileParametersTools.KEY_TYPE_INFO_ECG_ANALYSIS);
			if (tpei != null) {
				mEcgAnalysisResultPackage = new EcgAnalysisResultPackageEncode();
			}
			tpei = typeInfoList
					.get(FileParametersTools.KEY_TYPE_INFO_ACCELERATE);
			if (tpei != null) {
				mAccPackage = new AccPackageEncode();
			}
			tpei = typeInfoList
					.get(FileParametersTools.KEY_TYPE_INFO_ACCELERATE_ANALYSIS);
			if (tpei != null) {
				mAccAnalysisResultPackage = new AccAnalysisResultPackageEncode();
			}
			tpei = typeInfoList
					.get(FileParametersTools.KEY_TYPE_INFO_TEMPERATURE);
			if (tpei != null) {
				mTempPackage = new TempPackageEncode();
			}
			countEcg = 0;
		}
	}

	// 将ecgdata写入package中,每满一秒的数据发送一次
	public void addEcgData(short[] dl) throws IOException {
		synchronized (writeBlock) {
			if (!isOpen)
				return;
			mEcgPackage.addEcgData(dl);
			++countEcg;
			++countFileEcg;
			// After ecgSample calls (200 at 200 Hz) one second is complete: all buffered packages
			// are written, then the record ends, rolls over, or just closes the second.
			if (countEcg >= ecgSample) {
				sentPackage();
				int nextRecordSeconds = countRecordSeconds + 1;
				int nextFileSeconds = countFileSeconds + 1;
				// With maxSecond 10, ten seconds are flushed; when the eleventh completes, 11
				// exceeds the cap and the record closes with duration 10.
				if (maxSecond > 0 && nextRecordSeconds > maxSecond)
					closeRecord();
				else if (nextFileSeconds > 3600 || ETAwriter == null) {
					flush();
					closeFile(countFileNum);
					// Incremented before opening so the new FileInfo lands at the matching index;
					// oneMoreFile undoes it on failure.
					++countFileNum;
					oneMoreFile();
					countFileEcg = 0;
					countFileSeconds = 0;

				} else {
					flush();
				}
				countEcg = 0;
			}
		}
	}

	public void close() throws IOException {
		closeRecord();
	}

	/**
	 * Clears isOpen first, so a repeated close returns at once. Duration counts only flushed
	 * seconds.
	 */
	private void closeRecord() throws IOException {
		synchronized (writeBlock) {
			if (!isOpen)
				return;
			isOpen = false;
			closeFile(countFileNum);
			mRecord.duration = countRecordSeconds;
			updateRecordSize();
			if (mInsertRecordCallback != null)
				mInsertRecordCallback.RecordFinished(mRecord);
		}
	}

	/** The record's size in whole kilobytes, from the lengths of all its files. */
	private void updateRecordSize() {
		long fis = 0;
		for (FileInfo fi : mRecord.items) {
			fis += fi.fileLength;
		}
		mRecord.size = (int) ((int) (fis / 1024F * 100F) / 100F);
	}

	// 记录EcgAnalysisSimpleResult信息
	public void addEcgAnalysisSimpleResult(EcgAnalysisSimpleResult earfd)
			throws IOException {
		synchronized (writeBlock) {
			if (!isOpen)
				return;
			EcgAnalysisResultFileData myearfd = cutOffset(countFileEcg, earfd);
			// Each result is converted and written at once rather than held until the second
			// completes.
			mEcgAnalysisResultPackage.addEcgAnalysisResultData(myearfd);
			byte[] b = mEcgAnalysisResultPackage.getPackage();
			sent(mEcgAnalysisResultPackage.getId(), b);
		}
	}

	public void touchEvent() {
		synchronized (writeBlock) {
			if (!isOpen)
				return;
			// PackageFileWriter stores this flag in its next index entry.
			if (ETAwriter != null)
				ETAwriter.touchEvent();
		}
	}

	// 记录体温信息
	public void addTemperature(short t) {
		synchronized (writeBlock) {
			if (!isOpen)
				return;
			if (mTempPackage != null) {
				mTempPackage.addTempData(t);
			}
		}
	}

	// 记录acc信息,此处为x,y,z,
	public void addAccData(short[] acc) {
		synchronized (writeBlock) {
			// Elements 0 to 2 are x, y and z.
			if (mAccPackage != null && SdkHelper.WRITE_ACC_RAW_DATA)
				mAccPackage.addAccData(acc[0], acc[1], acc[2]);
		}
	}

	// 记录完整的accAnalysisResult信息
	public void addAccAnalysisResultPackage(double[] cvd) throws IOException {
		synchronized (writeBlock) {
			if (!isOpen)
				return;
			// The five values are truncated toward zero to int before encoding.
			if (mAccAnalysisResultPackage != null) {
				mAccAnalysisResultPackage.addAccAnalysisResult((int) cvd[0],
						(int) cvd[1], (int) cvd[2], (int) cvd[3], (int) cvd[4]);
				byte[] b = mAccAnalysisResultPackage.getPackage();
				sent(mAccAnalysisResultPackage.getId(), b);
			}
		}
	}

	/**
	 * Copies the analysis fields and rewrites the R position relative to the current file: with f
	 * = 1000, an input rPositionPoint of 40 and 200 Hz, the result is point 960 and 960 × 5 = 4800
	 * ms. Integer division makes 300 Hz give 3 ms per sample; 0 Hz leaves it 0.
	 */
	private EcgAnalysisResultFileData cutOffset(int f,
			EcgAnalysisSimpleResult earsoffset) {
		EcgAnalysisResultFileData earfd = new EcgAnalysisResultFileData();
		EcgAnalysisResultFileData offset = earsoffset.earfd;

		int temp = (f - offset.rPositionPoint);
		int ms = 0;
		if (ecgSample > 0)
			ms = 1000 / ecgSample;
		earfd.rPositionPoint = temp;
		earfd.rPositionMs = temp * ms;
		earfd.heartRate = offset.heartRate;
		earfd.rr = offset.rr;
		earfd.rType = offset.rType;
		earfd.rhythm = offset.rhythm;
		earfd.rAmplitude = offset.rAmplitude;
		earfd.pAmplitude = offset.pAmplitude;
		earfd.qAmplitude = offset.qAmplitude;
		earfd.sAmplitude = offset.sAmplitude;
		earfd.tAmplitude = offset.tAmplitude;
		earfd.stAmplitude = offset.stAmplitude;
		earfd.Ptop_Rtop_Intv = offset.Ptop_Rtop_Intv;
		earfd.Qtop_Rtop_Intv = offset.Qtop_Rtop_Intv;
		earfd.Rtop_Stop_Intv = offset.Rtop_Stop_Intv;
		earfd.Rtop_Ttop_Intv = offset.Rtop_Ttop_Intv;
		earfd.Pstart_Rtop_Intv = offset.Pstart_Rtop_Intv;
		earfd.Qstart_Rtop_Intv = offset.Qstart_Rtop_Intv;
		earfd.Rtop_Send_Intv = offset.Rtop_Send_Intv;
		earfd.Rtop_Tend_Intv = offset.Rtop_Tend_Intv;
		earfd.QRS_Intv_ms = offset.QRS_Intv_ms;
		earfd.QRS_Intv_ms = offset.QRS_Intv_ms;
		earfd.afState = offset.afState;
		return earfd;
	}

	/**
	 * Writes packages in a fixed order (ECG, acceleration, temperature, ECG analysis, acceleration
	 * analysis), each under its encoder's type id; sent drops null packages and everything while
	 * no file is open.
	 */
	private void sentPackage() throws IOException {
		byte[] b;
		if (mEcgPackage != null) {
			b = mEcgPackage.getPackage();
			sent(mEcgPackage.getId(), b);
		}
		if (mAccPackage != null) {
			b = mAccPackage.getPackage();
			sent(mAccPackage.getId(), b);
		}
		if (mTempPackage != null) {
			b = mTempPackage.getPackage();
			sent(mTempPackage.getId(), b);
		}
		if (mEcgAnalysisResultPackage != null) {
			b = mEcgAnalysisResultPackage.getPackage();
			sent(mEcgAnalysisResultPackage.getId(), b);
		}
		if (mAccAnalysisResultPackage != null) {
			b = mAccAnalysisResultPackage.getPackage();
			sent(mAccAnalysisResultPackage.getId(), b);
		}
	}

	/**
	 * Ends one second in the current file and advances both second counters; with no writer
	 * nothing is counted, so seconds during a failed rollover are absent from the duration.
	 */
	private void flush() throws IOException {
		synchronized (writeBlock) {
			if (ETAwriter != null) {
				ETAwriter.oneSecond();
				++countFileSeconds;
				++countRecordSeconds;
				mRecord.duration = countRecordSeconds;
				if (mInsertRecordCallback != null)
					mInsertRecordCallback.UpdateSeconds(mRecord.recordId,
							mRecord.duration);
			}
		}
	}

	/**
	 * fn must be the current file's index in mRecord.items. Saves its final seconds and length,
	 * closes it, recomputes the record size and clears ETAwriter, so sent() discards data until
	 * another file opens.
	 */
	private void closeFile(int fn) throws IOException {
		synchronized (writeBlock) {
			PackageFileWriter fw = ETAwriter;
			if (fw != null) {
				FileInfo fi = mRecord.items.get(fn);
				if (fi != null) {
					fi.seconds = countFileSeconds;
					fi.fileLength = fw.fileLength();
				}
				fw.close();
				updateRecordSize();
				if (mInsertRecordCallback != null)
					mInsertRecordCallback.FileFinished(fi, mRecord);
				ETAwriter = null;
			}
		}
	}

	/**
	 * On failure this reports RecordError and steps countFileNum back, leaving ETAwriter null so
	 * the next completed second retries.
	 */
	private void oneMoreFile() {
		synchronized (writeBlock) {

			String fileName = null;
			try {
				if (mInsertRecordCallback != null) {
					fileName = mInsertRecordCallback.nameFile(
							mRecord.recordId, countFileNum);
				}
				ETAwriter = createFile(fileName);
				addFile(ETAwriter);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				--countFileNum;
				if (mInsertRecordCallback != null)
					mInsertRecordCallback.RecordError(e);
			} catch (IOException e) {
				e.printStackTrace();
				--countFileNum;

				if (mInsertRecordCallback != null)
					mInsertRecordCallback.RecordError(e);
			}

		}
	}

	/**
	 * The null check and the write share the lock, so closeFile cannot clear the writer between
	 * them.
	 */
	private void sent(int type, byte[] data) throws IOException {
		if (data != null)
			synchronized (writeBlock) {
				if (ETAwriter != null)
					ETAwriter.addBytes(type, data);
			}
	}
}
