/*
 * Groups the callback interfaces that carry device signals and analysis results between
 * components. DeviceDataInput joins the ECG, battery, temperature, acceleration and touch
 * callbacks into the single input that DataServiceThread implements.
 */
package com.valbedor.common.buffer;

import com.valbedor.file.FileRecord;
import com.valbedor.file.packages.TouchEventListener;
import com.valbedor.param.ecg.EcgAnalysisSimpleResult;
import com.valbedor.protocol.bytestream.EcgSignalCallback;

import java.io.IOException;

public class DataListener {

	/**
	 * 心电采集信号接口
	 *
	 */
	public interface EcgListener extends EcgSignalCallback{
		/**
		 * 增加心电数据包
		 * @param d
		 */
		void addEcgData(short[] d);
		
		/**
		 * DataServiceThread stores each noise and range value as a one-element int array in its
		 * buffer.
		 */
		void noise(int noise);
		
		void range(int range);
	}
	public  interface BatteryListener{
		/**
		 * DataServiceThread narrows the value to a short before buffering it.
		 */
		void addBattery(int value);
	}

	/**
	 * 体温信号接口
	 *
	 */
	public interface TemperatureListener{
		/**
		 * 增加体温数据包
		 * @param temperature
		 */
		void addTemperature(short temperature);
	}
	/**
	 * 加速度信号接口
	 *
	 */
	public interface AccelerateListener{
		/**
		 * 增加加速度数据包
		 */
		void addAccelerate(short a,short b,short c);
	}
	/**
	 * 加速度矢量信号接口
	 *
	 */
	public interface AccelerateVectorListener extends AccelerateListener{
		/**
		 * 增加加速度矢量数据
		 * @param v
		 */
		void addAccelerateVector(float v);
	}
	/**
	 * 输入数据
	 *
	 */
	public interface DeviceDataInput extends EcgListener,BatteryListener,TemperatureListener,AccelerateListener,TouchEventListener{
	}


	public interface RrListener {
		/**
		 * 增加rr间期数据包
		 * @param data
		 */
		void addRr(int data);

		void addAtrialFibrillation(int af, int total);

	}

	public interface AccAnaLysisiListener {
		void addAccelerateState(double[] dss);
	}
	public interface HeartRateListener {
		void addHr(int hr);
	}
	public interface RhythmTypeListener {
		void addRhythmType(int type);

	}
	public interface RtypeListener {

		void addRtype(long position, long num, int result);

	}

	/**
	 * Extends TouchEventListener, so a byte-package writer also receives touch events alongside
	 * the typed byte arrays.
	 */
	public interface PackageByteArrayListener extends TouchEventListener {
		void start(FileRecord param) throws IllegalArgumentException, IOException;
		void addBytes(int type,byte[] ds) throws IOException;
		void close() throws IOException;
		void flush() throws IOException;
	}
	public interface RrWriterListener{
		void addRr(long pos, short data);
		void createFile();
		void closeFile();
	}



	public interface RwaveCheckListener{
		void wrongR();
		void findRtimeout();
		void lowRAmplitude();
	}

	public interface EcgAnalysisSimpleResultListener {
		void addEcgAnalysisResult(EcgAnalysisSimpleResult ecgAnalysisSimpleResult);
	}
}
