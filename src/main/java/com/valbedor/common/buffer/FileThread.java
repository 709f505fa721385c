/*
 * Drains a shared ring buffer on its own thread and writes ECG recordings into files through a
 * FileWriteControl. start reads the sampling rate and the enabled data types from the shared
 * Collector and creates one encoder per enabled type. Each frame, readframe pulls packages in
 * order and dataCallBack routes each one by type into an encoder or an event record. A start
 * package opens a new file and writes the opening smoothing, time, lead-off, noise and R-level
 * events. Buffered data is emitted and flushed every ecgSample ECG packages, and stop closes the
 * file.
 */
package com.valbedor.common.buffer;

import android.util.Log;

import com.calnenex.sdk.SdkHelper;
import com.valbedor.common.Collector;
import com.valbedor.common.FileParametersTools;
import com.valbedor.file.FileRecord;
import com.valbedor.file.TypeInfo;
import com.valbedor.file.packages.AccAnalysisResultPackageEncode;
import com.valbedor.file.packages.AccPackageEncode;
import com.valbedor.file.packages.EcgAnalysisResultFileData;
import com.valbedor.file.packages.EcgAnalysisResultPackageEncode;
import com.valbedor.file.packages.EcgPackageEncode;
import com.valbedor.file.packages.EventPackageEncode;
import com.valbedor.file.packages.TempPackageEncode;
import com.valbedor.param.ecg.EcgAnalysisSimpleResult;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import test.com.TestCallEcg;

/**
 * 
 * 该线程负责从数据缓冲区读取数据并写入文件
 * 
 */
public class FileThread extends BufferReadThread{

	// 本线程的计数，用来区分名字
	public static long countFileThreadNum = 0;
	/**
	 * Holds the open recording; its isStart state decides whether dataCallBack writes data or only
	 * waits for a start package.
	 */
	private FileWriteControl filewriter = new FileWriteControl(); // 数据文件操作

	// 设置文件包回调函数
	public void setInsertRecordCallback(RecordUpdateListener l) {
		this.filewriter.setInsertRecordCallback(l);
	}

	// 停止推送包监听
	public void stopPackageListener() throws IOException {
		// stop runs first so the file is closed before clear drops the encoders and resets the
		// counters.
		this.stop();
		this.clear();
	}

	public synchronized void stop() {
		super.stop();
		Log.d(FileThread.class.getSimpleName(), "stop--" + countFileThreadNum);

		TestCallEcg.get().fileClose();
		try {
			// A close failure is only printed, so stop still finishes.
			this.filewriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除所有不必要的数据
	 * 
	 * @throws IOException
	 */
	protected void clear() throws IOException {
		super.clear();
		// Puts every per-recording value back to its field default (200 Hz, R level 2, noise 0, no
		// lead-off, smoothing off), so a restarted thread begins like a new one until start
		// re-reads the rate.
		first = true;
		this.typeInfoList = null;
		if (this.mEcgPackage != null) {
			this.mEcgPackage = null;
		}
		if (this.mAccPackage != null) {
			this.mAccPackage = null;
		}
		if (this.mTempPackage != null) {
			this.mTempPackage = null;
		}
		if (mEcgAnalysisResultPackage != null) {
			this.mEcgAnalysisResultPackage = null;
		}
		this.mAccAnalysisResultPackage = null;
		this.ecgSample = 200;
		this.countEcg = 0;
		this.motionHeartRate = 0;
		countFileEcg = 0;
		this.mLeadOff = false;
		this.mNoiseLevel = 0;
		this.mRlevel = 2;
		this.mSmooth = false;
	}

	public synchronized void start() {
		Log.d(FileThread.class.getSimpleName(), "start--" + countFileThreadNum);
		// A second start while running is ignored, which keeps the encoders and counters of the
		// current run.
		if (this.running) {
			return;
		}
		first = true;
		Collector collector = Collector.getShareCollector();
		this.ecgSample = collector.getmEcgSamplingFrequency();
		// Only types present in this map get an encoder, and dataCallBack drops any type whose
		// encoder is null; only the ECG encoder takes its id from the map.
		this.typeInfoList = FileParametersTools.getTypeInfo(collector);
		TypeInfo ecgTypeInfo = typeInfoList.get(FileParametersTools.KEY_TYPE_INFO_ECG);
		if (ecgTypeInfo != null) {
			this.mEcgPackage = new EcgPackageEncode(ecgTypeInfo.id);
		}
		TypeInfo ecgAnaTypeInfo = typeInfoList.get(FileParametersTools.KEY_TYPE_INFO_ECG_ANALYSIS);
		if (ecgAnaTypeInfo != null) {
			this.mEcgAnalysisResultPackage = new EcgAnalysisResultPackageEncode();
		}
		TypeInfo accTypeInfo = typeInfoList.get(FileParametersTools.KEY_TYPE_INFO_ACCELERATE);
		if (accTypeInfo != null) {
			this.mAccPackage = new AccPackageEncode();
		}
		TypeInfo accAnaTypeInfo = typeInfoList.get(FileParametersTools.KEY_TYPE_INFO_ACCELERATE_ANALYSIS);
		if (accAnaTypeInfo != null) {
			this.mAccAnalysisResultPackage = new AccAnalysisResultPackageEncode();
		}
		TypeInfo tempTypeInfo = typeInfoList.get(FileParametersTools.KEY_TYPE_INFO_TEMPERATURE);
		if (tempTypeInfo != null) {
			this.mTempPackage = new TempPackageEncode();
		}
		countEcg = 0;
		super.start();
	}

	public FileThread() {
		// Each instance takes the next value of the static counter, so thread names and log tags
		// differ between instances.
		countFileThreadNum++;
		this.setName(FileThread.class.getSimpleName() + ":" + countFileThreadNum);
		this.setFps(1);
	}

	private HashMap<String, TypeInfo> typeInfoList;

	/**
	 * Sampling rate in Hz. It sets the per-frame package limit, the number of ECG packages between
	 * flushes and the millisecond interval 1000 / rate (5 ms at 200).
	 */
	private int ecgSample = 200;
	private int countEcg = 0;
	/**
	 * ECG packages since the current file was opened; it timestamps events and analysis results
	 * and is reset by clearPackage.
	 */
	private int countFileEcg = 0;
	/**
	 * Kept only in memory and never written to the file.
	 */
	private short motionHeartRate = 0;

	/**
	 * Last reported lead-off, noise and R-level states, written at offset 0 when a new file opens
	 * so it starts with the current values.
	 */
	private boolean mLeadOff = false;
	private int mNoiseLevel = 0;
	private int mRlevel = 2;

	private EcgPackageEncode mEcgPackage;
	private AccPackageEncode mAccPackage;
	private TempPackageEncode mTempPackage;
	private EcgAnalysisResultPackageEncode mEcgAnalysisResultPackage;

	private AccAnalysisResultPackageEncode mAccAnalysisResultPackage;

	@Override
	public void readframe() {
		// Up to ecgSample valid packages are handled per call, e.g. 200 at 200 Hz; an IOException
		// is reported to filewriter and ends the frame.
		int i = this.ecgSample;
		try {
			this.readData(i);
		} catch (IOException e) {
			e.printStackTrace();
			this.filewriter.recordError(e);
		}
	}

	/**
	 * 读数据
	 * 
	 * @param i 最多获取包的个数
	 * @return 读取的有效包的个数
	 * @throws IOException
	 */
	private int readData(int i) throws IOException {
		int readCount = 0;
		while (true) {
			if (readCount >= i)
				return readCount;
			// tdata is reused for every slot, so it is cleared before each read.
			tdata.clear();
			// 获取实际读取的包序号
			long num = mReadAble.read(this.readPoint, tdata);
			if (tdata.isNoData()) {
				return readCount;
			}
			// A number below the last processed one means the slot is older than data already
			// handled, so the frame ends without moving readPoint and the same slot is tried again
			// next frame.
			if (num < this.lastPackage.lastPackageNum) {
				return readCount;
			}
			// Only packages that dataCallBack reports as valid count toward the limit i, and only
			// ECG packages (types 0 to 3) written while a file is open are valid, so other types
			// never end the loop early.
			if (dataCallBack(tdata)) {
				readCount++;
			}
			// The number is recorded only after the package is handled, and readPoint wraps to 0
			// at the end of the buffer.
			this.lastPackage.lastPackageNum = num;
			readPoint++;
			if (readPoint >= this.mReadAble.length()) {
				readPoint = 0;
			}
			if (readCount < i) {
				continue;
			}
			return readCount;
		}

	}

	private LastPackage startPackage = null;
	private boolean first = true;
	private long packageNum = 0;

	/**
	 * 数据包回调
	 * 
	 * @param tdata 原始数据包
	 * @return 该包是否有效
	 * @throws IOException
	 */
	private boolean dataCallBack(DataStruct tdata) throws IOException {
		boolean result = false;
		int type = tdata.type;
		// 判读是否写入文件
		if (filewriter.isStart()) { // 写入情况下，包含其它若干事件
			// A start package while a file is already open starts a new file with the same steps
			// as the idle branch below.
			if (tdata.isEcgAnalysisStartPackage()) { // 一次开始
				Log.d("filethread", "dataCallBack---createfile--filewriter.isStart()");
				// Encoder contents from before the start package are fetched and dropped, and the
				// file sample count restarts at 0.
				clearPackage();
				FileRecord data = (FileRecord) tdata.data;
				filewriter.start(data);
				TestCallEcg.get().createFile(filewriter.getETAwriter().getMainFileName());
				// 必须知道采样间隔
				float readTime = 0;
				// With a rate of 0 or less, readTime stays 0 and none of the opening events are
				// written.
				if (this.ecgSample > 0) {
					readTime = 1000F / this.ecgSample; // 200时：5ms
				}
				if (readTime > 0) {
					boolean smooth = SdkHelper.getSdk().isOpenBaseLineRebuild();
					mSmooth = smooth;
					EventPackageEncode packageEncode = new EventPackageEncode();
					// One event encoder is reused, and each event is sent right after it is added,
					// all at offset 0.
					packageEncode.addSmoothEvent(0, smooth);
					this.sent(packageEncode.getId(), packageEncode.getPackage());

					Date date = new Date();
					// Date gives years since 1900 and 0-based months, so the year is cut to two
					// digits and the month shifted to 1 to 12.
					byte year = (byte) ((date.getYear() + 1900) % 100);
					byte month = (byte) (date.getMonth() + 1);
					byte day = (byte) (date.getDate());
					byte hour = (byte) date.getHours();
					byte minute = (byte) date.getMinutes();
					byte second = (byte) date.getSeconds();
					packageEncode.addTimeEvent(0, year, month, day, hour, minute, second);
					this.sent(packageEncode.getId(), packageEncode.getPackage());
					packageEncode.addLeadOffEvent(0, mLeadOff);
					this.sent(packageEncode.getId(), packageEncode.getPackage());
					packageEncode.addNoiseEvent(0, (byte) mNoiseLevel);
					this.sent(packageEncode.getId(), packageEncode.getPackage());
					packageEncode.addR_LevelEvent(0, (byte) mRlevel);
					this.sent(packageEncode.getId(), packageEncode.getPackage());
				}
			} else if (type == 0 || type == 1 || type == 2 || type == 3) { // 心电数据
				if (this.mEcgPackage != null) {
					if (tdata.data instanceof short[]) {
						short[] ecg = (short[]) tdata.data;
						// 写入文件前数据整体平移2048
						short[] shifted = new short[ecg.length];
						for (int i = 0; i < shifted.length; i++) {
							shifted[i] = (short) (ecg[i] + 2048);
						}
						mEcgPackage.addEcgData(shifted);
						countEcg++;
						countFileEcg++;
						// After ecgSample ECG packages, e.g. 200 at 200 Hz, all encoders are
						// emitted and flushed together, so other types wait for this point.
						if (countEcg >= ecgSample) {
							sentPackage();
							countEcg = 0;
						}
					}
					// The smoothing setting is polled on every ECG package and an event is written
					// only when it changes.
					boolean smooth = SdkHelper.getSdk().isOpenBaseLineRebuild();
					if (mSmooth != smooth) {
						mSmooth = smooth;
						EventPackageEncode packageEncode = new EventPackageEncode();
						packageEncode.addSmoothEvent(0, smooth);
						this.sent(packageEncode.getId(), packageEncode.getPackage());
					}
				}
				// Any ECG type counts as valid here, even if the encoder is null or the payload is
				// not a short array.
				result = true;
			} else if (type == DataStruct.PACKAGE_ID_TOUCH) {
				filewriter.touchEvent();// 处理点击事件
			} else if (type == DataStruct.PACKAGE_ID_ECG_SIGNAL_LEAD_OFF) { // 导联脱落事件
				if (tdata.data instanceof Boolean) {
					Boolean b = (Boolean) tdata.data;
					mLeadOff = b;
					float readTime = 0;
					if (this.ecgSample > 0) {
						readTime = 1000F / this.ecgSample; // 200时：5ms
					}
					if (readTime > 0) {
						EventPackageEncode packageEncode = new EventPackageEncode();
						// Event time in ms is the file sample count times the interval: 600
						// packages at 200 Hz give 600 × 5 = 3000 ms.
						packageEncode.addLeadOffEvent((int) (countFileEcg * readTime), b);
						this.sent(packageEncode.getId(), packageEncode.getPackage());
					}
				}
			} else if (type == DataStruct.PACKAGE_ID_NOISE) { // 噪声等级
				// The level is the first element of an int array and is kept for the opening
				// events of the next file.
				mNoiseLevel = ((int[]) tdata.data)[0];
				float readTime = 0;
				if (this.ecgSample > 0) {
					readTime = 1000F / this.ecgSample; // 200时：5ms
				}
				if (readTime > 0) {
					EventPackageEncode packageEncode = new EventPackageEncode();
					packageEncode.addNoiseEvent((int) (countFileEcg * readTime),
							(byte) mNoiseLevel);
					this.sent(packageEncode.getId(), packageEncode.getPackage());
				}
			} else if (type == DataStruct.PACKAGE_ID_RANGE) { // R波等级
				mRlevel = ((int[]) tdata.data)[0];
				float readTime = 0;
				if (this.ecgSample > 0) {
					readTime = 1000F / this.ecgSample; // 200时：5ms
				}
				if (readTime > 0) {
					EventPackageEncode packageEncode = new EventPackageEncode();
					packageEncode.addR_LevelEvent((int) (countFileEcg * readTime), (byte) mRlevel);
					this.sent(packageEncode.getId(), packageEncode.getPackage());
				}
			} else if (type == DataStruct.PACKAGE_ID_TEMPERATURE) { // 体温
				if (this.mTempPackage != null) {
					if (tdata.data instanceof Short) {
						Short s = (Short) tdata.data;
						// The temperature stays buffered until the next ECG flush.
						mTempPackage.addTempData(s);
					}
				}
			} else if (type == DataStruct.PACKAGE_ID_ACCELERATION) { // 加速度原始数据
				// Raw acceleration is kept only when the SDK flag allows it; the payload is read
				// as x, y and z from its first three elements.
				if (this.mAccPackage != null && SdkHelper.WRITE_ACC_RAW_DATA) {
					if (tdata.data instanceof short[]) {
						short[] acc = (short[]) tdata.data;
						mAccPackage.addAccData(acc[0], acc[1], acc[2]);
					}
				}
			} else if (type == DataStruct.PACKAGE_ID_ECG_ANALYSIS_RESULT) { // 心电分析结果
				if (this.mEcgAnalysisResultPackage != null) {
					if (tdata.data instanceof EcgAnalysisSimpleResult) {
						EcgAnalysisSimpleResult easr = (EcgAnalysisSimpleResult) tdata.data;
						// The result is rebased against the file sample count, encoded and sent at
						// once instead of waiting for the ECG flush.
						EcgAnalysisResultFileData ecgAnalysisResultFileData = cutOffset(
								countFileEcg, easr);
						mEcgAnalysisResultPackage
								.addEcgAnalysisResultData(ecgAnalysisResultFileData);
						TestCallEcg.get().writeECG_ANALYSIS_RESULT(easr);
						byte[] buf = mEcgAnalysisResultPackage.getPackage();
						this.sent(mEcgAnalysisResultPackage.getId(), buf);
					}
				}
			} else if (type == DataStruct.PACKAGE_ID_ACC_ANALYSIS_RESULT) { // 加速度分析结果
				if (mAccAnalysisResultPackage != null) {
					if (tdata.data instanceof double[]) {
						double[] d = (double[]) tdata.data;
						// The first five values are truncated to int and sent at once.
						mAccAnalysisResultPackage.addAccAnalysisResult((int) d[0], (int) d[1],
								(int) d[2], (int) d[3], (int) d[4]);
						this.sent(mAccAnalysisResultPackage.getId(),
								mAccAnalysisResultPackage.getPackage());
					}
				}
			} else if (type == DataStruct.PACKAGE_ID_MOTION_HR) { // 运动心率，不保存
				this.motionHeartRate = (short) (((int[]) tdata.data)[0]);
			}
		} else { // 非写入状态下有对应数据包类型开始数据包，就创建文件列表
			// While no file is open, every package except a start package is skipped.
			if (tdata.isEcgAnalysisStartPackage()) { // 一次开始
				Log.d("filethread", "dataCallBack---createfile    tdata.packageNum="
						+ tdata.packageGroupNum);
				clearPackage();
				FileRecord data = (FileRecord) tdata.data;
				filewriter.start(data);
				TestCallEcg.get().createFile(filewriter.getETAwriter().getMainFileName());
				// 必须知道采样间隔
				float readTime = 0;
				if (this.ecgSample > 0) {
					readTime = 1000F / this.ecgSample; // 200时：5ms
				}
				if (readTime > 0) {
					boolean smooth = SdkHelper.getSdk().isOpenBaseLineRebuild();
					if (smooth != mSmooth)
						mSmooth = smooth;
					EventPackageEncode packageEncode = new EventPackageEncode();
					packageEncode.addSmoothEvent(0, smooth);
					this.sent(packageEncode.getId(), packageEncode.getPackage());
					Date date = new Date();
					byte year = (byte) ((date.getYear() + 1900) % 100);
					byte month = (byte) (date.getMonth() + 1);
					byte day = (byte) (date.getDate());
					byte hour = (byte) date.getHours();
					byte minute = (byte) date.getMinutes();
					byte second = (byte) date.getSeconds();
					packageEncode.addTimeEvent(0, year, month, day, hour, minute, second);
					this.sent(packageEncode.getId(), packageEncode.getPackage());
					packageEncode.addLeadOffEvent(0, mLeadOff);
					this.sent(packageEncode.getId(), packageEncode.getPackage());
					packageEncode.addNoiseEvent(0, (byte) mNoiseLevel);
					this.sent(packageEncode.getId(), packageEncode.getPackage());
					packageEncode.addR_LevelEvent(0, (byte) mRlevel);
					this.sent(packageEncode.getId(), packageEncode.getPackage());
				}
			}
		}
		return result;
	}

	private boolean mSmooth = false;

	/**
	 * Copies the analysis result and replaces its R position with countFileEcg minus the reported
	 * point, plus that value in ms; e.g. count 1000 and point 40 at 200 Hz give 960 and 4800 ms.
	 */
	private EcgAnalysisResultFileData cutOffset(int countFileEcg, EcgAnalysisSimpleResult easr) {
		EcgAnalysisResultFileData result = new EcgAnalysisResultFileData();
		EcgAnalysisResultFileData data = easr.earfd;
		// A rate of 0 or less leaves readTime at 0, so rPositionMs becomes 0.
		int offset = countFileEcg - data.rPositionPoint;
		float readTime = 0;
		if (this.ecgSample > 0) {
			readTime = 1000F / this.ecgSample; // 200时：5ms
		}
		result.rPositionPoint = offset;
		result.rPositionMs = (int) (offset * readTime);
		result.heartRate = data.heartRate;
		result.rr = data.rr;

		result.rType = data.rType;
		result.rhythm = data.rhythm;
		result.rAmplitude = data.rAmplitude;
		result.pAmplitude = data.pAmplitude;

		result.qAmplitude = data.qAmplitude;
		result.sAmplitude = data.sAmplitude;
		result.tAmplitude = data.tAmplitude;
		result.stAmplitude = data.stAmplitude;
		result.Ptop_Rtop_Intv = data.Ptop_Rtop_Intv;

		result.Qtop_Rtop_Intv = data.Qtop_Rtop_Intv;
		result.Rtop_Stop_Intv = data.Rtop_Stop_Intv;
		result.Rtop_Ttop_Intv = data.Rtop_Ttop_Intv;
		result.Pstart_Rtop_Intv = data.Pstart_Rtop_Intv;
		result.Qstart_Rtop_Intv = data.Qstart_Rtop_Intv;

		result.Rtop_Send_Intv = data.Rtop_Send_Intv;
		result.Rtop_Tend_Intv = data.Rtop_Tend_Intv;
		result.QRS_Intv_ms = data.QRS_Intv_ms;
		result.QRS_Intv_ms = data.QRS_Intv_ms;

		result.afState = data.afState;
		return result;
	}

	/**
	 * Fetches each encoder's package and drops it without sending, so nothing is written for it,
	 * then restarts the file sample count.
	 */
	private void clearPackage() {
		if (this.mEcgPackage != null) {
			mEcgPackage.getPackage();
		}
		if (this.mAccPackage != null) {
			mAccPackage.getPackage();
		}
		if (this.mTempPackage != null) {
			mTempPackage.getPackage();
		}
		if (this.mEcgAnalysisResultPackage != null) {
			mEcgAnalysisResultPackage.getPackage();
		}
		
		if (this.mAccAnalysisResultPackage != null) {
			mAccAnalysisResultPackage.getPackage();
		}
		countFileEcg = 0;
	}

	/**
	 * Emits every existing encoder in a fixed order and then flushes the file once for the whole
	 * group.
	 */
	private void sentPackage() throws IOException {
		if (this.mEcgPackage != null) {
			byte[] buf = mEcgPackage.getPackage();
			this.sent(mEcgPackage.getId(), buf);
		}
		if (this.mAccPackage != null) {
			byte[] buf = mAccPackage.getPackage();
			this.sent(mAccPackage.getId(), buf);
		}
		if (this.mTempPackage != null) {
			byte[] buf = mTempPackage.getPackage();
			this.sent(mTempPackage.getId(), buf);
		}
		if (this.mEcgAnalysisResultPackage != null) {
			byte[] buf = mEcgAnalysisResultPackage.getPackage();
			this.sent(mEcgAnalysisResultPackage.getId(), buf);
		}
		if (this.mAccAnalysisResultPackage != null) {
			byte[] buf = mAccAnalysisResultPackage.getPackage();
			this.sent(mAccAnalysisResultPackage.getId(), buf);
		}
		flush();
	}

	private void flush() throws IOException {
		this.filewriter.flush();
	}

	/**
	 * A null package is skipped, so an encoder with nothing to return adds no bytes.
	 */
	private void sent(int id, byte[] data) throws IOException {
		if (data != null) {
			this.filewriter.addBytes(id, data);
		}
	}
}
