/*
 * Buffers device data and replays it at the ECG sampling rate. DeviceDataInput callbacks write
 * each item into mDataObjectBuffer, tagged with its type and the current ECG package count. The
 * inherited reader thread runs 50 passes a second; on each pass it works out how many ECG packages
 * are due since start and reads forward from readPoint. It hands each ECG package, and any
 * battery, temperature, acceleration, touch, noise, range or lead-off package between them, to
 * mDataWriter. When the thread finishes, clear() resets the counters, the buffer and the writer.
 */
package com.valbedor.common.buffer;

import android.util.Log;

import com.valbedor.common.Collector;
import com.valbedor.common.FileParametersTools;

import java.io.IOException;

/**
 * 
 * 功能：数据服务，包括采集、文件记录
 *
 */
public class DataServiceThread extends BufferReadThread implements DataListener.DeviceDataInput{
	private DataWriter mDataWriter=new DataWriter();

	private DataStructBuffer mDataObjectBuffer = null;
	/**
	 * Type tag written with each ECG package; changeCollector sets it from the shared collector's
	 * ECG type.
	 */
	private byte ecgPackageId=-1;

	private long startTime = 0;
	private int ecgSample =200;
	private long countEcg = 0;
	/**
	 * Count of ECG packages written; each non-ECG package is stamped with the count of the latest
	 * ECG package, 0 before the first.
	 */
	private long packageNum = 0;

	public DataServiceThread() {
		this.setName("DataServiceThread");
		setFps(50);
		mDataObjectBuffer = new DataStructBuffer(60000);
		// setReadAble 在本类中不生效，直接赋值
		mReadAble = mDataObjectBuffer;
	}

	public void changeCollector() throws Exception {
		mDataWriter.changeCollector();
		this.ecgPackageId = FileParametersTools.getEcgPackageId(Collector.getShareCollector().getmEcgType());
	}


	public void initLpFilter() {
		mDataWriter.initLpFilter();
	}

	/**
	 * Returns the writer's readable, not the internal buffer this thread reads from.
	 */
	public ReadAble getReadAble() {
		return mDataWriter.getReadAble();
	}

	public void startRecord( long ekgDeviceID, String patientTrueName) {
		mDataWriter.startRecord(ekgDeviceID, patientTrueName);
	}

	public void stopRecord() {
		mDataWriter.stopRecord();

	}

	public void setDataWriterCallback(DataWriter.DataWriterCallback mDataWriterCallback) {
		mDataWriter.setDataWriterCallback(mDataWriterCallback);
	}
	@Override
	public void start() {
		// Read before the base start launches the thread, since wantEcgNumPerFrame uses it from
		// the first pass.
		ecgSample = Collector.getShareCollector().getmEcgSamplingFrequency();
		countEcg = 0;
		wantedEcgTotal = 0;
		startTime = System.currentTimeMillis();
		// The base start gets no position here, so reading resumes from the internal buffer's last
		// package.
		DataServiceThread.super.start();

		Log.d(DataServiceThread.class.getSimpleName(), "start----  name="+this.name);
	}
	@Override
	public void readframe() {
		int wanted=wantEcgNumPerFrame();
		int ok=readData(wanted);
	}
	// ECG packages requested since startTime.
	private long wantedEcgTotal = 0;
	/**
	 * Counts the ECG packages due since start and returns those not yet requested, so the part of
	 * a package period left over at each read is kept.
	 */
	private int wantEcgNumPerFrame() {
		long now = System.currentTimeMillis();
		// Example at 200 Hz: a read at 23 ms has due 4 and requests 4; the next at 47 ms has due 9
		// and requests 5.
		long due = (now - startTime) * ecgSample / 1000;
		int num = (int) (due - wantedEcgTotal);
		// Set to due whatever readData then finds, so packages missing from the buffer on this
		// pass are not requested again later.
		wantedEcgTotal = due;
		return num;
	}
	private int readData(int num) {
		DataStruct basicobj = null;
		int ok = 0;
		// i advances only on ECG packages, so non-ECG packages are passed on without counting
		// toward num.
		for (int i = 0; i < num;) {
			tdata.clear();
			long packageNum = mReadAble.read(readPoint, tdata);
			basicobj = tdata;
			// An empty slot means the writer has not reached this position yet; reading stops and
			// the same slot is tried again next pass.
			if (basicobj.isNoData()) {
				return ok;
			} else if (packageNum < lastPackage.lastPackageNum) {//读到的包的顺序不对，比较上一次的小
				return ok;
			}
			boolean iseg=dataCallBack(basicobj);
			if (iseg) {
				i++;
				ok++;
			}
			
			lastPackage.lastPackageNum=packageNum;

			readPoint++;
			// The buffer is circular: readPoint wraps to 0 after its last slot.
			if (readPoint >= mReadAble.length()) {
				readPoint = 0;
			}
			if(i>=num){
				return ok;
			}
		}
		return ok;
	}
		
	private boolean dataCallBack(DataStruct basicobj) {
		
		short[] shorts = null;
		// Each cast matches what the matching add method wrote: Short for battery and temperature,
		// short[3] for acceleration, int[1] for noise and range, Boolean for lead-off.
		switch (basicobj.type) {

		case DataStruct.PACKAGE_ID_ECG_1:
		case DataStruct.PACKAGE_ID_ECG_3:
		case DataStruct.PACKAGE_ID_ECG_8:
		case 3:// ECG_4
			shorts = (short[]) basicobj.data;
			mDataWriter.addEcgData(shorts);
			return true;
		case DataStruct.PACKAGE_ID_BAT:
			short battery=(Short) basicobj.data;
			mDataWriter.addBattery(battery);
			break;
		case DataStruct.PACKAGE_ID_TOUCH:
			mDataWriter.touchEvent();
			break;
			case DataStruct.PACKAGE_ID_TEMPERATURE:
				short temperature=(Short)basicobj.data;
				mDataWriter.addTemperature(temperature);
				break;
			case DataStruct.PACKAGE_ID_ACCELERATION:
				short[] xyz=(short[])basicobj.data;
				mDataWriter.addAccelerate(xyz[0],xyz[1],xyz[2]);
				break;
			case DataStruct.PACKAGE_ID_NOISE:
				int noise=((int[] )basicobj.data)[0];
				mDataWriter.noiseCallback(noise);
				break;
			case DataStruct.PACKAGE_ID_RANGE:
				int range=((int[] )basicobj.data)[0];
				mDataWriter.rangeCallback(range);
				break;
			case DataStruct.PACKAGE_ID_ECG_SIGNAL_LEAD_OFF:
				Boolean leadOff=(Boolean) basicobj.data;
				mDataWriter.leadOff(leadOff);
				break;
		}
		// Only ECG packages return true, which is what readData counts.
		return false;

	}

	@Override
	protected void clear() throws IOException {
		super.clear();
		
		// ecgSample returns to 200 until the next start reads the collector again.
		startTime=0;
		wantedEcgTotal=0;
		ecgSample =200;
		packageNum=0;

		mDataObjectBuffer.clear();
		mDataWriter.clear();
	}

	@Override
	public void setReadAble(ReadAble mReadAble) {
	}	
	@Override
	public void addEcgData(short[] datas) {
		// Incremented before writing, so the first ECG package is number 1.
		packageNum++;
		mDataObjectBuffer.write(packageNum,ecgPackageId, datas);
	}



	@Override
	public void addBattery(int value) {
		mDataObjectBuffer.write(packageNum,DataStruct.PACKAGE_ID_BAT, (short)value);
	}

	@Override
	public void addTemperature(short temperature) {
		mDataObjectBuffer.write(packageNum,DataStruct.PACKAGE_ID_TEMPERATURE, (Short)temperature);
	}
	/**
	 * 增加加速度数据包
	 */
	@Override
	public void addAccelerate(short a, short b, short c) {
		short[] shorts=new short[]{a,b,c};
		mDataObjectBuffer.write(packageNum,DataStruct.PACKAGE_ID_ACCELERATION, shorts);
	}


	@Override
	public void touchEvent() {
		mDataObjectBuffer.write(packageNum,DataStruct.PACKAGE_ID_TOUCH, null);
	}
	@Override
	public void leadOff(boolean leadOff) {
		mDataObjectBuffer.write(packageNum,DataStruct.PACKAGE_ID_ECG_SIGNAL_LEAD_OFF, Boolean.valueOf(leadOff));

	}
	@Override
	public void noise(int noise) {
		mDataObjectBuffer.write(packageNum,DataStruct.PACKAGE_ID_NOISE, new int[]{noise});
	}
	
	@Override
	public void range(int range) {
		mDataObjectBuffer.write(packageNum,DataStruct.PACKAGE_ID_RANGE, new int[]{range});
		
	}

	public DataListener.DeviceDataInput getDeviceDataInput() {
		return this;
	}
}
