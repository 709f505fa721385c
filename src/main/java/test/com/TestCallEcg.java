/*
 * Wraps native ECG routines reached through TestCallEcgActivity. init sets the sample rate and
 * resets the analysis state. EcgAnalysisResult is then fed one sample frame per call: it cuts the
 * frame to three channels, offsets it, and returns a result only when the native pass reports an R
 * wave. Each result gets its intervals converted from samples to milliseconds and its amplitudes
 * taken from the baseline and scaled by the collector's bit range. Heart rate and the RAmplitude
 * flags are filled in once ten seconds have passed since the first R wave. Static helpers chain
 * filters, name wave and rhythm types, and turn RR intervals into heart rate.
 */
package test.com;

import android.util.Log;

import com.valbedor.common.Collector;
import com.valbedor.file.packages.EcgAnalysisResultFileData;
import com.valbedor.param.ecg.EcgAnalysisSimpleResult;

import java.util.LinkedList;

public class TestCallEcg {
	
	/**
	 * The constants below are indices into the per-beat short array returned by ECG_main_proc.
	 */
	public static final int PLR_INTV = 19;/*P起点到R顶距离，单位：采样点(char)*/
	public static final int QLR_INTV = 20;/*Q起点到R顶距离，单位：采样点(char)*/
	public static final int RSR_INTV = 21;/*R顶到S终点距离，单位：采样点(char)*/
	public static final int RTR_INTV = 22;/*R顶到T终点距离，单位：采样点(char)*/
	public static final int QRS_INTV = 23;/*QRS间期*/
	public static final int R_TOP  	 = 7;/*R波顶点位置*/
	public static final int R_TYPE 	 = 3;/*R波型 NUL = 0，N正常 = 1，V室早 = 2，S房早 = 3，L左束支阻滞 = 4，E右束支阻滞5，T束支阻滞6，U未知 = 7*/
	public static final int R_POS  	 = 4;/*R波相对位置*/
	public static final int R_AMPLITUDE = 6;/* R幅度 */
	public static final int R_FLAG   = 0;/*0-非R波，1-R波 */
	public static final int ST_LEVEL_F = 5;
	public static final int ST_VAL	 = 8;
	public static final int RR_INTV  = 2;
	public static final int HR 		 = 1;
	public static final int BASE = 10;/* 基线 */
	public static final int P_TOP = 11;
	public static final int Q_TOP = 12;
	public static final int S_TOP = 13;
	public static final int T_TOP = 14;
	public static final int PR_INTV = 15; /* P顶到R顶距离，单位：采样点 */
	public static final int QR_INTV = 16; /* Q顶到R顶距离，单位：采样点 */
	public static final int RS_INTV = 17; /* R顶到S顶距离，单位：采样点 */
	public static final int RT_INTV = 18; /* R顶到T顶距离，单位：采样点 */
	public static final int ECG_RHYTHM_TYPE = 24; /* 心律失常节律分类索引号 */
	
	public static final int WAVE_LONG_COUNT = 9;

	public static final boolean DEBUG_ECG_ANALYSIS_RESULTE = false;
	/**
	 * Shared instance that get creates on first use.
	 */
	static TestCallEcg shareTestCallEcg;

	/**
	 * Indexed by the R_TYPE value; an index outside 0..7 throws ArrayIndexOutOfBoundsException.
	 */
	static final String[] R_WAVE_TYPE_NAME = { "", "N", "V", "S", "L", "E", "T", "U" };
	static final String[] RHYTHM_TYPE_NAME = { "不是联律", "单发室早", "室早成对",
											   "室速", "室性二联律",
											   "室性三联律", "单发室上早",
											   "室上早成对", "室上速",
											   "室上性二联律", "室上性三联律",
											   "停搏", "房颤", "室颤", "心律不齐","心动过速","心动过缓" };

	static final int MAX_COUNT_RR = 10; /* 最大RR个数 */
	final public static int CHECK_ECG_TIME_OUT = 5000;

	int sample = 0;
	int filterQ =2;

	RAmplitude mRAmplitude = new RAmplitude();
	int countRR = 0; 
	boolean isFirstR = true;
	/**
	 * Counts every processed frame, R wave or not, so it serves as the frame index for R
	 * positions.
	 */
	long countRwaveLong = 0;
	float rPositionOffset = 0;
	boolean isStable = false;
	boolean init = false;
	/**
	 * Milliseconds after the first R wave before heart rate and amplitude flags are reported.
	 */
	long stableTime = 10000;
	long startTime = 0;
	/**
	 * Guarded by its own lock in init and addRR.
	 */
	LinkedList<Short> rrbuffer = new LinkedList<Short>();
	LinkedList<Short> hrbuffer = new LinkedList<Short>();
	WriteByteToFile wbtf = null;

	/** 关闭文件 */
	public void fileClose() {
		if (wbtf != null) {
			wbtf.close();
		}
	}
	
	public void writeECG_ANALYSIS_RESULT(EcgAnalysisSimpleResult ECG_ANALYSIS_RESULT){
	}
	
	public static TestCallEcg get(){
		if (shareTestCallEcg == null) {
			shareTestCallEcg = new TestCallEcg();
		}
		return shareTestCallEcg;
	}

	/**
	 * When the native library is not loaded, ver stays null.
	 */
	public TestCallEcg() {
		if(!TestCallEcgActivity.libraryIsLoad()){
			return;
		}
		ver = ""+TestCallEcgActivity.ECG_getVersion();
		Log.d("TestCallEcgActivity", "ver:" + ver);
	}

	String ver;

	public String ECG_getVersion() {
		return ver;
	}
	
	public void setFilterQ(int F){
		filterQ = F;
		ECG_Filter_init();
	}
	
	/**
	 * Native state is set up only when the library is loaded, but the Java-side counters, timers
	 * and buffers are reset either way.
	 */
	public void init(int sample) {
		if(TestCallEcgActivity.libraryIsLoad()){
			TestCallEcgActivity.ECG_init(sample);
			TestCallEcgActivity.ECG_Ana_init();
			ECG_Filter_init();
		}
		
		init = true;
		isStable =false;
		this.sample = sample;
		isFirstR = true;
		countRwaveLong = 0;
		// Filter delay in frames; e.g. at 250 samples per second it is 250/10*2+12 = 62.
		rPositionOffset = getRpositionOffset(sample);
		startTime = 0;
		mRAmplitude.init();
		synchronized (rrbuffer) {
			rrbuffer.clear();
			countRR =0;
		}
		synchronized (hrbuffer) {
			hrbuffer.clear();
		}
	}

	private void ECG_Filter_init() {
		TestCallEcgActivity.ECG_Filter_init(filterQ);
	}

	public EcgAnalysisSimpleResult EcgAnalysisResult(short[] samples) {
		if(!TestCallEcgActivity.libraryIsLoad()){
			return null;
		}
		short[] buf = TestCallEcg.intArrayToShortArray3(samples);
		for (int i = 0; i < buf.length; i++) {
			// Each channel is shifted by 0x800 before native processing.
			buf[i] += 0x800;
		}

		short[] ecg = TestCallEcgActivity.ECG_main_proc(buf);
		// Incremented before the R check, so frames without an R wave still advance the position
		// counter.
		countRwaveLong++;
		if (ecg[R_FLAG] <= 0) {
			return null;
		}
		if (isFirstR) {
			isFirstR = false;
			startTime = System.currentTimeMillis();
		}
		// Until stableTime has passed, hr stays 0 and both flags stay false, although the
		// amplitude tracker is still fed every beat.
		if (!isStable) {
			if ((System.currentTimeMillis() - startTime) >= stableTime) {
				isStable = true;
			}
		}
		// R position is the frame count minus the filter delay; e.g. frame 1000 at 250 Hz gives
		// 938.
		long rp = (long) (countRwaveLong - rPositionOffset);
		short ecgRhythyType = ecg[ECG_RHYTHM_TYPE];/* 分类索引 */
		short rAmplitudeRaw = ecg[R_AMPLITUDE];
		float mBit = Collector.getShareCollector().getmBitRange();
		// The raw amplitude is multiplied by the collector's bit range and divided by 1000 before
		// it goes to the tracker.
		float RAmplitude = (rAmplitudeRaw * mBit / 1000);
		mRAmplitude.addRAmplitude(RAmplitude, ecg[RR_INTV]);
		boolean isLow = false;
		boolean isWrong = false;
		short hr = 0;
		if (isStable) {
			hr = ecg[HR];
			isWrong = mRAmplitude.isWrongR();
			isLow = mRAmplitude.isAmplitudeLow();
		}
		EcgAnalysisSimpleResult ecgAnalysisSimpleResult = new EcgAnalysisSimpleResult(
				rp,
				countRwaveLong,
				hr,
				ecg[RR_INTV], 
				ecg[R_TYPE], 
				ecgRhythyType);
		ecgAnalysisSimpleResult.setData(ecg, mBit, sample);
		// Derives the millisecond and amplitude fields of earfd from the result's data array.
		setEcgAnalysisSimpleResult(ecgAnalysisSimpleResult,mBit,sample);
		ecgAnalysisSimpleResult.isAmplitudeLow = isLow;
		ecgAnalysisSimpleResult.isWrongR = isWrong;
		return ecgAnalysisSimpleResult;
	}
	
	public static void setEcgAnalysisSimpleResult(
			EcgAnalysisSimpleResult ecgAnalysisSimpleResult, float bitRange,
			int sample) {
		if(ecgAnalysisSimpleResult==null) return;
		computeIntv(ecgAnalysisSimpleResult, sample);
		computeAmplitude(ecgAnalysisSimpleResult,bitRange);
	}

	/**
	 * Converts sample counts with 1000/sample ms per sample; e.g. at 250 Hz intv is 4, so 20
	 * samples become 80 ms. QRS is Q start-to-R plus R-to-S end, and PR is P start-to-R minus Q
	 * start-to-R, both taken from the already truncated values.
	 */
	private static void computeIntv(EcgAnalysisSimpleResult ecgAnalysisSimpleResult,
			int sample) {
		float intv = (1000.0f / sample);
		short[] data = ecgAnalysisSimpleResult.data;
		EcgAnalysisResultFileData earfd = ecgAnalysisSimpleResult.earfd;
		earfd.Ptop_Rtop_Intv =  (short) (data[PR_INTV] * intv);
		earfd.Qtop_Rtop_Intv =  (short) (data[QR_INTV] * intv);
		earfd.Rtop_Stop_Intv =  (short) (data[RS_INTV] * intv);
		earfd.Rtop_Ttop_Intv =  (short) (data[RT_INTV] * intv);
		earfd.Pstart_Rtop_Intv =  (short) (data[PLR_INTV] * intv);
		earfd.Qstart_Rtop_Intv =  (short) (data[QLR_INTV] * intv);
		earfd.Rtop_Send_Intv =  (short) (data[RSR_INTV] * intv);
		earfd.Rtop_Tend_Intv =  (short) (data[RTR_INTV] * intv);
		earfd.QRS_Intv_ms = (short) (earfd.Qstart_Rtop_Intv + earfd.Rtop_Send_Intv);
		earfd.PR_Intv = (short) (earfd.Pstart_Rtop_Intv - earfd.Qstart_Rtop_Intv);
		earfd.rPositionMs = (short) (ecgAnalysisSimpleResult.packageIndex * intv);
		earfd.rr = (short) (ecgAnalysisSimpleResult.rr * intv);
	}

	/**
	 * Each amplitude is the peak value minus data[BASE], multiplied by bitRange and cast to short.
	 */
	private static void computeAmplitude(
			EcgAnalysisSimpleResult ecgAnalysisSimpleResult, float bitRange) {
		short[] data = ecgAnalysisSimpleResult.data;
		EcgAnalysisResultFileData earfd = ecgAnalysisSimpleResult.earfd;
		short baseLine = data[BASE];
		earfd.rAmplitude = getAmplitude(amplitude(data[R_AMPLITUDE], baseLine),bitRange);
		earfd.pAmplitude = getAmplitude(amplitude(data[P_TOP], baseLine),bitRange);
		earfd.qAmplitude = getAmplitude(amplitude(data[Q_TOP], baseLine),bitRange);
		earfd.sAmplitude = getAmplitude(amplitude(data[S_TOP], baseLine),bitRange);
		earfd.tAmplitude = getAmplitude(amplitude(data[T_TOP], baseLine),bitRange);
		earfd.stAmplitude = getAmplitude(amplitude(data[ST_VAL], baseLine),bitRange);
	}
	

	/**
	 * Keeps at most the latest 30 intervals, dropping the oldest, and returns the heart rate from
	 * their mean.
	 */
	public int addRR(short rr) {
		synchronized (rrbuffer) {
			rrbuffer.add(rr);
			if(rrbuffer.size()>30){
				rrbuffer.poll();
			}
			return calculateHr(rrbuffer);
		}
	}

	/**
	 * Overwrites the frame counter that R positions are measured from.
	 */
	public void clearRwaveLong(long countRwaveLong) {
		this.countRwaveLong = countRwaveLong;
	}

	public long getCountRwaveLong() {
		return countRwaveLong;
	}

	/**
	 * Reduces a frame to three channels: one value is copied into all three, three values are
	 * copied as is, and eight values give indices 0, 1 and 6; any other length gives three zeros.
	 */
	static short[] intArrayToShortArray3(short[] samples) {
		short[] buf;
		buf = new short[3];
		if (samples.length == 1) {
			for (int i = 0; i < buf.length; i++) {
				buf[i] = samples[0];
			}
		} else if (samples.length == 3) {
			for (int i = 0; i < buf.length; i++) {
				buf[i] = samples[i];
			}
		} else if (samples.length == 8) {
			buf[0] = samples[0];
			buf[1] = samples[1];
			buf[2] = samples[6];
		}
		return buf;
	}

	/**
	 * Returns the input as is when the library is not loaded. Otherwise it applies the notch step
	 * chosen by the enum, if any, then each enabled low-pass in 25, 35, 40 Hz order, each one
	 * taking the previous output.
	 */
	public static short[] call_runtime_filter(short[] p,
			TestCallEcgActivity.POWER_LINE_FILTER power_line_filter_60
			,boolean a25Hz, boolean a35Hz, boolean a40Hz) {
		if(!TestCallEcgActivity.libraryIsLoad()){
			return p;
		}
		short[] buf = p;
		if (power_line_filter_60 != null) {
			switch (power_line_filter_60) {
			case _60HZ:
				buf = TestCallEcgActivity.ECG_Filter_Notch_60Hz(buf);
				break;
			case _50HZ:
				buf = TestCallEcgActivity.ECG_Sink_Filter(buf);
				break;
			default:
				break;
			}
		}
		if (a25Hz) {
			buf = TestCallEcgActivity.ECG_Lp_25Hz_Filter(buf);
		}
		if (a35Hz) {
			buf = TestCallEcgActivity.ECG_Lp_35Hz_Filter(buf);
		}
		if (a40Hz) {
			buf = TestCallEcgActivity.ECG_Lp_40Hz_Filter(buf);
		}
		return buf;
	}

	public static String getRwaveType(int ecgTypeIndex){
		return R_WAVE_TYPE_NAME[ecgTypeIndex];
	}
	
	/**
	 * An index outside the 17 names throws ArrayIndexOutOfBoundsException.
	 */
	public static String getRhythmType(int ecgRhythmTypeIndex){
		return RHYTHM_TYPE_NAME[ecgRhythmTypeIndex];
	}

	/**计算心率*/
	public static int countHr(LinkedList<Short> rr) {
		if (rr == null) {
			return 0;
		}
		rr.poll();
		rr.poll();
		if(rr.isEmpty()) return 0;
		int at =  rr.size() - MAX_COUNT_RR;
		at = at<=0?0:at;
		for (int i = 0; i < at; i++) {
			rr.poll();
		}
		return calculateHr(rr);
	}

	/**
	 * Heart rate is 60000 divided by the mean RR in ms; e.g. 800 and 800 give 75. An empty list or
	 * a sum of zero or less gives 0.
	 */
	static int calculateHr(LinkedList<Short> rr) {
		int sumRr = 0;
		int length = rr.size();
		for (Short val : rr) {
			sumRr += val;
		}
		if (sumRr <= 0) {
			return 0;
		}
		float rrh = sumRr / ((float) length);/*平均值 :ms*/
		int hr = (int) (1000 / rrh * 60);/*脉率平均值 : 每分钟*/
		return hr;
	}

	/**
	 * Builds one comma-separated line of the result fields, with a trailing comma; null input
	 * gives null.
	 */
	String EcgAnalysisResultFileDataToString(EcgAnalysisResultFileData earfd) {
		if (earfd == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(earfd.rPositionPoint);
		sb.append(",");
		sb.append(earfd.heartRate);
		sb.append(",");
		sb.append(earfd.rr);
		sb.append(",");
		sb.append(earfd.rType);
		sb.append(",");
		sb.append(earfd.rAmplitude);
		sb.append(",");
		sb.append(earfd.stAmplitude);
		sb.append(",");
		sb.append(earfd.pAmplitude);
		sb.append(",");
		sb.append(earfd.qAmplitude);
		sb.append(",");
		sb.append(earfd.sAmplitude);
		sb.append(",");
		sb.append(earfd.tAmplitude);
		sb.append(",");
		sb.append(earfd.Ptop_Rtop_Intv);
		sb.append(",");
		sb.append(earfd.Qtop_Rtop_Intv);
		sb.append(",");
		sb.append(earfd.Rtop_Stop_Intv);
		sb.append(",");
		sb.append(earfd.Rtop_Ttop_Intv);
		sb.append(",");
		sb.append(earfd.Pstart_Rtop_Intv);
		sb.append(",");
		sb.append(earfd.Qstart_Rtop_Intv);
		sb.append(",");
		sb.append(earfd.Rtop_Send_Intv);
		sb.append(",");
		sb.append(earfd.Rtop_Tend_Intv);
		sb.append(",");
		sb.append(earfd.rhythm);
		sb.append(",");
		sb.append(earfd.QRS_Intv_ms);
		sb.append(",");
		sb.append(earfd.PR_Intv);
		sb.append(",");
		sb.append(earfd.rPositionMs);
		sb.append(",");
		return sb.toString();
	}

	private float getRpositionOffset(int sample) {
		float filterdelay = sample / 10.0f * 2 + 12;
		return filterdelay;
	}

	/**
	 * The cast to short keeps only the low 16 bits of the difference.
	 */
	public static short amplitude(short rAmplitude, short baseLine) {
		return (short) (rAmplitude - baseLine);
	}
	
	public static short getAmplitude(short amplitude,float bitRange){
		return (short) (amplitude*bitRange);
	}
	
	/**
	 * Converts a sample count to milliseconds; e.g. 200 samples at 250 Hz give 800 ms.
	 */
	public static int rr2ms(int rr,int sample){
		return (int) (rr*(1000.0f/sample));
	}

	public void createFile(String saveDateFileName) {
	}
	

}
