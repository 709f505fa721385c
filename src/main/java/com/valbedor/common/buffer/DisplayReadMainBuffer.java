/*
 * Runs as a named reader thread that, at a set frame rate, pulls packets from a ring buffer and
 * hands each one to the listener registered for its type. Each frame, readframe works out from
 * elapsed time how many ECG samples are due, lets mCheckOutputAndInput turn that into a read
 * limit, and readData walks the buffer from readPoint until that many ECG packets are read, the
 * buffer is empty, or package numbers fall behind. dataCallBack decodes battery, temperature,
 * motion, analysis and event packets, and only ECG types count toward the limit. start sets the
 * sampling rate and time base before reading begins.
 */
package com.valbedor.common.buffer;

import android.util.Log;

import com.valbedor.common.Collector;
import com.valbedor.file.packages.TouchEventListener;
import com.valbedor.param.ecg.EcgAnalysisSimpleResult;
import com.valbedor.protocol.bytestream.ByteStreamDecoder;

import java.io.IOException;

/**
 * 读主buffer,分发包数据
 */
public class DisplayReadMainBuffer extends BufferReadThread{



	/**
	 * Joins every listener role this reader calls into one interface, so a single object can take
	 * all of them through setDisplayReadListener.
	 */
	public static interface DisplayReadListener extends
			DataListener.EcgListener, 
			DataListener.HeartRateListener, 
			DataListener.RtypeListener,
			DataListener.BatteryListener,
			DataListener.RrListener,
			DataListener.RwaveCheckListener,
			DataListener.RhythmTypeListener,
			DataListener.TemperatureListener,
			DataListener.AccelerateVectorListener,
			DataListener.AccAnaLysisiListener,
			TouchEventListener,
			FlushCallback
	{

	}

	/**
	 * Called once at the end of every frame, after that frame's reads, even when no packet was
	 * read.
	 */
	public static interface FlushCallback {
		void callback();
	}

	/**
	 * Gets the frame rate and ECG sampling rate, and turns the package backlog, the running ECG
	 * count and the time-based demand into this frame's read limit.
	 */
	private CheckOutputAndInput mCheckOutputAndInput = new CheckOutputAndInput();
	
	public DisplayReadMainBuffer() {
		this.setName("DisplayReadMainBuffer");
		// Fifty frames per second; readframe passes this rate on to mCheckOutputAndInput each
		// frame.
		setFps(50);
	}

	@Override
	public void start() {
		// The sampling rate and time base are set before super.start() is called, so readframe's
		// time-based demand uses this run's rate and start time.
		ecgSample = Collector.getShareCollector().getmEcgSamplingFrequency();
		mCheckOutputAndInput.setEcgSample(ecgSample);
		countEcg = 0;
		wantedEcgTotal = 0;
		startTime = System.currentTimeMillis();
		super.start();
		Log.d(DisplayReadMainBuffer.class.getSimpleName(), "start----  name=" + name);

	}


	private long startTime = 0;
	private int ecgSample = 200;
	/**
	 * Running total of ECG packets read since start, passed to mCheckOutputAndInput so it can
	 * compare output with demand.
	 */
	private long countEcg = 0;
	// ECG samples requested from frames since startTime.
	private long wantedEcgTotal = 0;
	@Override
	public void readframe() {// 每帧读取
		mCheckOutputAndInput.setFPs(fps);
	
		long lastPG = mReadAble.getLastPackageGroupNum().lastPackageNum;

		// Number of packages between the start package and the newest written one, the backlog
		// that mCheckOutputAndInput weighs against the ECG demand.
		long frameLen = lastPG - getStartPackageNum();
		int wantEcgNum = wantEcgNumPerFrame();
		int readEcgNum = readData(mCheckOutputAndInput.check(frameLen,countEcg,wantEcgNum));
		countEcg += readEcgNum;


		// The callback runs every frame, whether or not any data was read.
		if (flushCallback != null) {
			flushCallback.callback();

		}
	}


	/**
	 * Converts elapsed time since start into the whole number of ECG samples due and returns those
	 * not yet requested. Counting from startTime keeps the part of a sample period left over at
	 * each frame, so no time is lost between frames.
	 */
	private int wantEcgNumPerFrame(){
		long now = System.currentTimeMillis();
		// Integer division drops the fraction here, but because due is counted from startTime it
		// comes back later: at 200 Hz, a frame at 25 ms gives due 5 and asks for 5, and one at 47
		// ms gives due 9 and asks for 4.
		long due = (now - startTime) * ecgSample / 1000;
		int wantEcgCount = (int) (due - wantedEcgTotal);
		wantedEcgTotal = due;


		return wantEcgCount;
	}

	/**
	 * Returns how many ECG packets were read; a readCount of zero or less returns 0 before any
	 * read.
	 */
	private int readData(int readCount) {
		int rCount = 0;
		do {

			if(rCount >= readCount){
				return rCount;
			}

			// tdata is reused for every packet, so it is cleared first to keep an empty slot from
			// showing the last packet's data.
			tdata.clear();// 每次读数据前都要清空数据

			long readP = mReadAble.read(readPoint, tdata);

			// On an empty slot readPoint is not advanced, so the next frame tries the same slot
			// again.
			if(tdata.isNoData()){//没数据
				return rCount;
			}

			// A package number below the last one read means this slot has not been refilled with
			// newer data yet, so reading stops and readPoint stays put for the next frame.
			if(readP < lastPackage.lastPackageNum){
				return rCount;
			}
			boolean isRead = dataCallBack(tdata);
			if(isRead){
				rCount++;
			}

			// Only after a packet is taken does the reader record its number and move on, wrapping
			// to slot 0 at the end of the ring.
			lastPackage.lastPackageNum = readP;
			readPoint++;
			if (readPoint >= mReadAble.length()) {
				readPoint = 0;
			}

		} while (rCount < readCount);


		return rCount;

	}

	/**
	 * Returns true only for ECG packet types 0 to 3, even when no listener is set or the data is
	 * not short[], so pacing in readData still counts those samples.
	 */
	private boolean dataCallBack(DataStruct tdata) {
		boolean isRealEcg = false;
		switch (tdata.type) {
			case DataStruct.PACKAGE_ID_BAT:// 电量
				if (batteryListener != null) {// 监听存在
					// The battery payload must be a Short.
					short value = (Short) tdata.data;
					batteryListener.addBattery(value);
				}
				break;

			case DataStruct.PACKAGE_ID_TEMPERATURE:// 体温
				if(temperatureListener != null) {
					float value = ByteStreamDecoder.floatTemp(
							((Short)tdata.data).shortValue(), true);
					// Sent up as tenths of a degree, so 36.5 becomes 365.
					temperatureListener.addTemperature((short)(value*10));//改成10倍值传给上层
				}
				break;
			case DataStruct.PACKAGE_ID_ACCELERATION:// 加速
				if (accelerateListener != null) {
					short[] values = (short[]) tdata.data;
					// Each axis is scaled by the same factor; the three results give the vector
					// sum, while the raw values are also passed on.
					float ax = ByteStreamDecoder.floatAcc(values[0], 0.0039f);
					float ay = ByteStreamDecoder.floatAcc(values[1], 0.0039f);
					float az = ByteStreamDecoder.floatAcc(values[2], 0.0039f);
					float sumVector = ByteStreamDecoder.vectorSum(ax,ay,az);
					accelerateListener.addAccelerateVector(sumVector);
					accelerateListener.addAccelerate(values[0],values[1],values[2]);
				}
				break;

			//心电数据(三种)为实时心电数据
			case 0:
			case 1:
			case 2:
			case 3:
				if (ecgListener != null) {
					if (tdata.data instanceof short[]) {
						short[] value = ((short[]) tdata.data);
						ecgListener.addEcgData(value);
					}
				}
				isRealEcg =  true;
				break;
			case DataStruct.PACKAGE_ID_ECG_ANALYSIS_RESULT:// 解析结果
				// A missing analysis result is reported as heart rate 0, an RR of 10000 and an
				// R-wave timeout.
				if (tdata.data == null) {// 没有解析结果

					if (heartRateListener != null) {
						heartRateListener.addHr(0);
					}
					if (rrListener != null) {
						rrListener.addRr(10000);
					}
					if (rwaveCheckListener != null) {// RRTimeOut
						rwaveCheckListener.findRtimeout();
					}

				} else {
					if (tdata.data instanceof EcgAnalysisSimpleResult) {
						EcgAnalysisSimpleResult result = (EcgAnalysisSimpleResult) tdata.data;
						if (heartRateListener != null) {
							heartRateListener.addHr(result.heartRate);
						}
						if (rTypeListener != null) {
							rTypeListener.addRtype(result.packageIndex,
									result.lastDataIndex, result.rType);
						}
						if (rrListener != null) {
							rrListener.addRr(result.rr);
						}

						if (rhythmTypeListener != null) {
							rhythmTypeListener.addRhythmType(result.rhythm);
						}
						if (rwaveCheckListener != null) {
							// The two R-wave warnings are independent, so one result can raise
							// both.
							if (result.isAmplitudeLow) {// 幅度太低
								rwaveCheckListener.lowRAmplitude();
							}
							if (result.isWrongR) {// R波太近
								rwaveCheckListener.wrongR();
							}
						}
					}
				}
				break;
			case DataStruct.PACKAGE_ID_NOISE:
				if (ecgListener != null) {// 有噪音
					// Noise and range payloads are int arrays whose first element is the value
					// passed on.
					int[] value = ((int[]) tdata.data);
					ecgListener.noise(value[0]);
				}
				break;
			case DataStruct.PACKAGE_ID_RANGE:
				if (ecgListener != null) {// 幅度
					int[] value = ((int[]) tdata.data);
					ecgListener.range(value[0]);
				}
				break;
			case DataStruct.PACKAGE_ID_MOTION_HR:
				int[] value = ((int[]) tdata.data);
				break;
			case DataStruct.PACKAGE_ID_TOUCH://触屏事件
				if(this.touchEventListener != null){
					touchEventListener.touchEvent();
				}
				break;
			case DataStruct.PACKAGE_ID_MOTION_AF://房颤
				if(rrListener  != null){
					int[] afPam = (int[])tdata.data;
					// The first two elements of the payload are passed as the atrial fibrillation
					// parameters.
					rrListener.addAtrialFibrillation(afPam[0],afPam[1]);
				}
				break;
			case DataStruct.PACKAGE_ID_ECG_SIGNAL_LEAD_OFF://线脱落
				// Only a Boolean payload is forwarded; any other payload type is ignored.
				if(this.ecgListener != null && tdata.data instanceof Boolean){
					Boolean leadOn = (Boolean) tdata.data;
					ecgListener.leadOff(leadOn);
				}
				break;
			case DataStruct.PACKAGE_ID_ACC_ANALYSIS_RESULT:
				if(this.mAccAnaLysisiListener != null){
					// The whole double array goes to the listener for motion-state recognition.
					double[] analysisData = (double[])tdata.data;
					mAccAnaLysisiListener.addAccelerateState(analysisData);//运动状态的识别
				}
				break;

			default:
				break;
		}

		return isRealEcg;
	}




	/**
	 *设置心电监听器
	 * @param listener 监听器
	 */
	public void setEcgListener(DataListener.EcgListener listener) {
		this.ecgListener = listener;
	}

	private DataListener.EcgListener ecgListener;

	/**
	 *
	 * @param listener 心率监听器
	 */
	public void setHeartRateListener(DataListener.HeartRateListener listener) {
		this.heartRateListener = listener;
	}

	private DataListener.HeartRateListener heartRateListener;

	//R波标记监听
	private DataListener.RtypeListener rTypeListener;
	private DataListener.BatteryListener batteryListener;
	private DataListener.RrListener rrListener;
	private DataListener.RwaveCheckListener rwaveCheckListener;
	private DataListener.RhythmTypeListener rhythmTypeListener;
	private DataListener.TemperatureListener temperatureListener;
	private DataListener.AccelerateVectorListener accelerateListener;
	private TouchEventListener touchEventListener;
	private DataListener.AccAnaLysisiListener mAccAnaLysisiListener;

	private FlushCallback flushCallback;
	//设置R波标记监听器
	public void setrTypeListener(DataListener.RtypeListener rTypeListener) {
		this.rTypeListener = rTypeListener;
	}

	public void setBatteryListener(DataListener.BatteryListener listener) {
		this.batteryListener = listener;
	}
	public void setRrListener(DataListener.RrListener rrListener) {
		this.rrListener = rrListener;
	}
	public void setRwaveCheckListener(DataListener.RwaveCheckListener listener) {
		this.rwaveCheckListener = listener;
	}

	public void setRhythmTypeListener(DataListener.RhythmTypeListener rhythmTypeListener) {
		this.rhythmTypeListener = rhythmTypeListener;
	}

	public void setTemperatureListener(DataListener.TemperatureListener temperatureListener) {
		this.temperatureListener = temperatureListener;
	}

	public void setAccelerateListener(DataListener.AccelerateVectorListener accelerateListener) {
		this.accelerateListener = accelerateListener;
	}

	public void setTouchEventListener(TouchEventListener touchEventListener) {
		this.touchEventListener = touchEventListener;
	}

	public void setFlushCallbackListener(FlushCallback callback){
		this.flushCallback = callback;
	}

	public void setDisplayReadListener(DisplayReadListener listener){
		// Registers one object for all twelve roles, replacing every listener set before.
		this.setAccelerateListener(listener);
		this.setBatteryListener(listener);
		this.setEcgListener(listener);
		this.setFlushCallbackListener(listener);
		this.setHeartRateListener(listener);;
		this.setRhythmTypeListener(listener);
		this.setRrListener(listener);;
		this.setrTypeListener(listener);
		this.setRwaveCheckListener(listener);
		this.setTemperatureListener(listener);
		this.setTouchEventListener(listener);
		this.setmAccAnaLysisiListener(listener);
	}


	@Override
	protected void clear() throws IOException {
		super.clear();
		// Resets the time base and sampling rate to defaults; countEcg is left alone here and set
		// to zero again by start.
		startTime = 0;
		wantedEcgTotal = 0;

		ecgSample = 200;
	}

	public void setmAccAnaLysisiListener(DataListener.AccAnaLysisiListener mAccAnaLysisiListener) {
		this.mAccAnaLysisiListener = mAccAnaLysisiListener;
	}



}
