/*
 * Wires one DataWriter, where device data enters, to the threads that read from it: a display
 * reader, a file-writing thread made anew for each recording, and any buffer read thread the
 * caller supplies. Each reader is handed mDataWriter.getReadAble() before it starts. A recording
 * stops any earlier file thread, starts a new one with the stored record listener, then resets the
 * low-pass filter and starts the writer. stopRecord undoes this, stopping the writer first and
 * then the file thread.
 */
package com.valbedor.common;

import android.util.Log;

import com.valbedor.common.buffer.BufferReadThread;
import com.valbedor.common.buffer.DataListener;
import com.valbedor.common.buffer.DataWriter;
import com.valbedor.common.buffer.DisplayReadMainBuffer;
import com.valbedor.common.buffer.FileThread;
import com.valbedor.common.buffer.RecordUpdateListener;

import java.io.IOException;

/**
 * 通过本控制器管理本类下的所有类。 包括 数据录入 将收到的数据转换为界面波形使用的数据格式的保存在缓冲区 display
 * ecg波形的绘制 文件写入线程
 */
public class DeviceDataControler {
	/**
	 * Kept in a field so that each FileThread made by startRecord gets it; setInsertRecordCallback
	 * also passes it to a thread that is already running.
	 */
	RecordUpdateListener mRecordUpdateListener;

	DataWriter mDataWriter = new DataWriter();
	DisplayReadMainBuffer mDisplayReadMainBuffer = new DisplayReadMainBuffer();
	FileThread mFileThread;

	/**
	 * 获取本类中和数据录入有关的类，以便进行功能的分配和设置。
	 */
	public DataListener.DeviceDataInput getDeviceDataInput() {
		return mDataWriter;
	}

	/**
	 * 如果重新设定过了那么就需要调用函数
	 */
	public void changeCollector() throws Exception {
		mDataWriter.changeCollector();
	}

	public void initLpFilter() {
		mDataWriter.initLpFilter();
	}

	/**
	 * 启动记录
	 * 
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public void startRecord(long deviceSn, String cachePath)
			throws IllegalArgumentException, IOException {

		Log.w(getClass().getSimpleName(), "startRecord");
		// A second startRecord without stopRecord first stops the writer and the old file thread,
		// so only one file thread reads at a time.
		if (mFileThread != null) {
			stopRecord();
		}
		// The file thread is set up and started before the filter is reset and the writer begins
		// recording.
		mFileThread = new FileThread();
		mFileThread.setReadAble(mDataWriter.getReadAble());
		mFileThread.setInsertRecordCallback(mRecordUpdateListener);
		mFileThread.start();

		initLpFilter();
		mDataWriter.startRecord(deviceSn, cachePath);
	}

	/**
	 * 停止记录
	 * 
	 * @throws IOException
	 */
	public void stopRecord() throws IOException {
		// The writer stops before its file thread does; the field is cleared so later calls to
		// startRecord and setInsertRecordCallback skip the stopped thread.
		mDataWriter.stopRecord();
		if (mFileThread != null) {
			mFileThread.stop();
			mFileThread = null;
		}
	}

	/**
	 * 启动界面显示线程
	 */
	public void displayOn() {
		mDisplayReadMainBuffer.setReadAble(mDataWriter.getReadAble());
		mDisplayReadMainBuffer.start();
	}

	/**
	 * 关闭界面显示线程
	 */
	public void displayOff() {
		mDisplayReadMainBuffer.stop();
	}

	public void startRelay() {
	}

	public void stopRelay() {
	}

	public void setDataWriterCallback(
			DataWriter.DataWriterCallback mDecrohipRealTimeDataCallback) {
		mDataWriter.setDataWriterCallback(mDecrohipRealTimeDataCallback);
	}

	public void setDisplayReadListener(DisplayReadMainBuffer.DisplayReadListener displayReadListener) {
		mDisplayReadMainBuffer.setDisplayReadListener(displayReadListener);
	}

	public void setInsertRecordCallback(
			RecordUpdateListener mDecrohipRecordUpdateCallback) {
		this.mRecordUpdateListener = mDecrohipRecordUpdateCallback;
		if (mFileThread != null) {
			mFileThread
					.setInsertRecordCallback(this.mRecordUpdateListener);
		}
	}

	/**
	 * 启动文件读取显示线程
	 */
	public void startBufferReadThread(BufferReadThread bufferReadThread) {
		// A null thread is ignored rather than started.
		if (bufferReadThread == null) {
			return;
		}
		bufferReadThread.setReadAble(mDataWriter.getReadAble());
		bufferReadThread.start();
	}

}
