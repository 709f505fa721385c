/*
 * Loads a window of up to 60 seconds from a recorded file so it can be scrolled, zoomed and drawn.
 * The window holds ECG samples and, when the header lists them, temperature, acceleration and
 * analysis results. flushData works out the window from mEndTime, sizes the buffers, and reads
 * whole seconds across the file items. The add* overrides fill those buffers, and datafilter turns
 * the stored ECG packages into pixel columns through addPixel. Scroll checks move mEndTime by 30
 * seconds and reload. Mark-event and R-wave queries turn screen pixels into absolute seconds.
 * mMarkEvent is guarded by markEventBlock, the buffers by this, and the result list by its own
 * monitor.
 */
package com.valbedor.param.ecg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.Log;

import com.valbedor.acclib.AccConstant;
import com.valbedor.acclib.AccVector;
import com.valbedor.common.Collector;
import com.valbedor.common.DeviceType;
import com.valbedor.common.Screen;
import com.valbedor.file.EcgTempAccFileReader;
import com.valbedor.file.Header;
import com.valbedor.file.Reader;
import com.valbedor.file.exception.UnknowFileException;
import com.valbedor.file.exception.UnsupportedVersionException;
import com.valbedor.file.packages.EcgAnalysisResultFileData;
import com.valbedor.file.packages.EventData;

import java.io.IOException;
import java.util.LinkedList;

/**
 * The add* overrides store samples in arrival order into arrays sized by initDataHolders. The
 * EcgCounter overrides give EcgCountPackageToPixel the sampling rate and scale, and take its pixel
 * output.
 */
public class EcgRealtimeRecordPanel extends EcgTempAccFileReader  implements EcgCountPackageToPixel.EcgCounter{
	
	private EcgConstant.BTA_DATA_TYPE mBtaType;
	private Collector mCollector;
	/**
	 * Window bounds are in seconds from the record start; flushData derives mStartTime from
	 * mEndTime, so mEndTime is the one that callers move.
	 */
	private long mEndTime = 0;
	private long mStartTime = 0;

	/**
	 * Taken from mRecord.duration; -1 makes the constructor and setTime return before any data is
	 * loaded.
	 */
	private long mRecordlength;
	RecordFiles mRecord;
	int itemIndex;
	private int mEcgChannelNum;
	private EcgRender mEcgRender;
	
	public static final String LONG_DATE_TIME="%Y/%m/%d %H:%M:%S";
	public static final int DEFAULT_PERIOD = 60;
	static final String[] R_WAVE_TYPE_NAME = {
		"",
		"N",
		"V",
		"S",
		"L",
		"E",
		"T",
		"U"
	};
	/**
	 * Reset to DEFAULT_PERIOD on every flushData, so the window is at most 60 seconds long.
	 */
	private int windowTime = DEFAULT_PERIOD;
	/**
	 * getDataNum grows each time getEcgDataNum reaches a multiple of the sampling rate, so it
	 * counts the seconds begun; getEcgDataNum is the next free package slot.
	 */
	private int getDataNum = 0;
	private int getEcgDataNum = 0;
	/**
	 * Samples per second for temperature (1 or 5) and acceleration (1, 5, 25 or 50), set from the
	 * header's sample codes.
	 */
	private int tempSampleRate = 1;
	private int accSampleRate = 1;
	private boolean isacc;
	private boolean istemp; 
	private boolean isecg;
	private boolean isAccAnalysis;
	/**
	 * Scale passed to AccVector.floatAcc; it stays 0 unless the acceleration precision code is 1.
	 */
	private float accBitValue  = 0;
	private AccData[] mAccData;
	private TempData[] mTempData;
	private EcgPixelCache mEcgChannels;
	private EcgDataHolder[] mEcgDataHolder;
	private Scale mScale;
	private Screen mScreen;
	private String mSpeedString;
	private String mGainString;
	private EcgCountPackageToPixel mEcgCountPackageToPixel;
	private EcgConstant.ECG_TYPE mEcgType;
	private LinkedList<MarkEvent> mMarkEvent = null;
	private Object markEventBlock = new Object();
	private Object zoomBlock = new Object();
	private SentHeartRate mSentHeartRate;
	/**
	 * Last heart rate sent to mSentHeartRate. Starting at -1 means the first value, even 0, is
	 * always sent.
	 */
	int heartRate = -1;
	
	/**
	 * Seconds range of the last getRtypeInScreen pass, used to skip work when the new range fits
	 * inside it.
	 */
	float lastStart = -1;
	float lastEnd = -1;
	
	InitInfoStringListener minitInfoStringListener;
	
	public void setMinitInfoStringListener(
			InitInfoStringListener minitInfoStringListener) {
		this.minitInfoStringListener = minitInfoStringListener;
	}
	MoveCheckLevelCallback moveCheckLevelCallback;
	/**
	 * True only while flushData runs inside its synchronized block.
	 */
	public boolean flushData = false;
	
	long recordStartTime;
	Paint stringPaint = new Paint();
	Paint linePaint = new Paint();
	boolean gettingHr = false;
	public long getRecordStartTime() {
		return recordStartTime;
	}
	/**
	 * Appended from addEcgAnalysisResultData and walked in getRtypeInScreen, both under this
	 * list's monitor. Cleared by each initDataHolders.
	 */
	LinkedList<EcgAnalysisSimpleResult> ecgAnalysisiResultList = new LinkedList<EcgAnalysisSimpleResult>();

	/**
	 * Opens item 0, reads the header and builds the Collector, Scale and first window. Example:
	 * duration 300 and animationTime 100 give mEndTime 130, so the window is 70..130.
	 */
	public EcgRealtimeRecordPanel(RecordFiles file,long animationTime,SentHeartRate sentHeartRate) throws IOException, UnknowFileException, UnsupportedVersionException {
		mRecord = file;
		this.mScreen = Screen.getShareScreen();
		mSentHeartRate = sentHeartRate;
		
		open(0);
		Reader reader = getmReader();
		reader.isIndexExist();
		Header header = reader.getmHeader();
		recordStartTime = header.recordTime;
		byte[] dataTypes = header.dataTypeArrayIds;
		EcgConstant.ECG_TYPE mType = null;
		byte btaType = -1;
		byte accType = -1;
		byte tempType = -1;
		byte ecgType = -1;
		byte analysisType = -1;
		int ecgTypeIndex = -1;
		int tempTypeIndex = -1;
		int accTypeIndex = -1;

		// Records which type codes the header lists. If more than one ECG code appears, the last
		// one wins. The header must list an ECG code; otherwise ecgTypeIndex stays -1 and the
		// sample lookup below throws.
		for (int i = 0; i < dataTypes.length; i++) {
			switch (dataTypes[i]) {
			case 23:
				btaType = dataTypes[i];
				break;

			case 22:
				accType = dataTypes[i];
				accTypeIndex = i;
				
				break;

			case 21:
				tempType = dataTypes[i];
				tempTypeIndex = i;
								
				break;

			case 0:
				ecgType = dataTypes[i];
				ecgTypeIndex = i;
				mType = EcgConstant.ECG_TYPE.ECG_1;
				break;

			case 1:
				ecgType = dataTypes[i];
				ecgTypeIndex = i;
				mType = EcgConstant.ECG_TYPE.ECG_3;
				break;

			case 3:
				ecgType = dataTypes[i];
				ecgTypeIndex = i;
				mType = EcgConstant.ECG_TYPE.ECG_4;
				break;

			case 2:
				ecgType = dataTypes[i];
				ecgTypeIndex = i;
				mType = EcgConstant.ECG_TYPE.ECG_8;
				break;

			case 25:
				analysisType = dataTypes[i];
				break;
			}
		}
		this.mEcgType = mType;

		// Codes 0 to 5 map to a rate in Hz. Any other code is used unchanged as the rate.
		int sample = header.dataTypeArraySample[ecgTypeIndex];
		switch (sample) {
		case 0:
			sample = 100;
			break;
		case 1:
			sample = 128;
			break;
		case 2:
			sample = 200;
			break;
		case 3:
			sample = 256;
			break;
		case 4:
			sample = 500;
			break;
		case 5:
			sample = 512;
			break;
		}
		byte gain = header.dataTypeArrayGain[ecgTypeIndex];
		byte precision = header.dataTypeArrayPrecision[ecgTypeIndex];
		byte voltage = header.dataTypeArrayVoltage[ecgTypeIndex];
		isacc = accType != -1;
		istemp = tempType != -1;
		isecg = ecgType != -1;
		isAccAnalysis = analysisType != -1;
		// The battery type follows the sensors present; for example, acceleration without
		// temperature gives BAT_ACC.
		this.mBtaType = (isacc && istemp ? EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC : (isacc && !istemp) ? EcgConstant.BTA_DATA_TYPE.BAT_ACC: (!isacc && istemp) ? EcgConstant.BTA_DATA_TYPE.BAT_TEMP : EcgConstant.BTA_DATA_TYPE.BAT);
		if(istemp)
		{
			// A temperature sample code of 1 means 5 readings per second; otherwise 1.
			if(header.dataTypeArraySample[tempTypeIndex] == 1)
			{
				tempSampleRate = 5;
			}
		}

		if(isacc)
		{
			switch(header.dataTypeArraySample[accTypeIndex])
			{
			case 1:
				accSampleRate = 5;
				break;
			case 2:
				accSampleRate = 25;
				break;
			case 3:
				accSampleRate = 50;
				break;
			}
			if(header.dataTypeArrayPrecision[accTypeIndex] == 1)
			{
				accBitValue = 0.0039f;
			}
		}
		DeviceType.DEVICE_TYPE devicetype = DeviceType.DEVICE_TYPE.A04;
		// A record time of 0 selects A05 instead of A04.
		if(header.recordTime == 0)
		{
			devicetype = DeviceType.DEVICE_TYPE.A05;
		}
		this.mCollector = new Collector(mType, sample, 200,mBtaType, 0, 0,devicetype);
		// These limits are set after construction, so they replace whatever the Collector
		// constructor chose.
		mCollector.ECG_MAX_BIT = 4096;
		mCollector.ECG_MAX_VOLTAGE = 3;
		
		mCollector.toString();
		Log.w("EcgPanel","mCollector:"+mCollector.toString());
		
		mRecordlength = mRecord.duration;
		long filelen = mRecordlength;
		// Unknown duration leaves mEcgRender, mScale and mEcgChannels unset; later methods that
		// use them need them set.
		if (filelen == -1) {
			return;
		}

		// -1 means "at the end of the file".
		if (animationTime == -1) {
			animationTime = filelen;
		}
		// The window ends 30 seconds past the current time, so with a 60 second window the current
		// time sits in the middle unless the file end clips it.
		long end = animationTime + 30;
		if (filelen <= end) {
			mEndTime = filelen;
		} else {
			mEndTime = end;
		}
		Log.v("EcgRealtimeRecordPanel", "recordname:" + mRecord.name + ",len="
				+ filelen + ",currentTime=" + animationTime + ",mEndTime="
				+ mEndTime);
		mEcgRender = new EcgRender();
		mEcgChannelNum = EcgConstant.ECG_TYPE.getChannelNum(this.mEcgType);
		Log.e(getClass().getSimpleName(), "init---  mScreen.getmInchSize()="+mScreen.getmInchSize()+",mScreen.getPPI():"+mScreen.getPPI());
		Log.e(getClass().getSimpleName(), "init---  mScreen.getYDPMM():"+mScreen.getYDPMM()+",mScreen.getXDPMM():"+mScreen.getXDPMM());
		// Scale must exist before initInfoString and flushData, which both read it.
		mScale = new Scale(this.mScreen, mCollector, mEcgRender);
		initInfoString();
		flushData();
	}

	public EcgRender getmEcgRender() {
		return mEcgRender;
	}

	public Collector getmCollector() {
		return this.mCollector;
	}

	public EcgConstant.BTA_DATA_TYPE getmBtaType() {
		return mBtaType;
	}
	
	public Scale getmScale(){
		return mScale;
	}
	
	/**
	 * Uses the same window rule as the constructor, then reloads. Example: length 100 and
	 * currentTime 90 give end 120, clipped to 100, so the window is 40..100.
	 */
	public void setTime(long currentTime) throws UnknowFileException, UnsupportedVersionException {
		long filelen = mRecordlength;
		if (filelen == -1) {
			Log.d("EcgRealtimeRecordPanel", "record name:" + mRecord.name
					+ ",len=" + filelen);
			return;
		}
		if (currentTime == -1) {
			currentTime = filelen;
		}
		long end = currentTime + 30;
		if (filelen <= end) {
			mEndTime = filelen;
		} else {
			mEndTime = end;
		}
		flushData();
	}
	
	/**
	 * Reopens item 0 and replaces the whole list under markEventBlock, so readers see either the
	 * old list or the new one. The stored events turn seconds into ECG sample counts; for example,
	 * 12 at 200 Hz becomes 2400.
	 */
	public void readMarkEvent() throws IOException, UnknowFileException, UnsupportedVersionException{
		if(mRecord == null){
			return ;
		}
		synchronized (markEventBlock) {
			open(0);
			Reader reader = getmReader();
			if(!reader.isIndexExist()){
				return ;
			}
			short[] list = reader.getEvent();
			if(list == null){
				return;
			}
			LinkedList<MarkEvent> markList = new LinkedList<MarkEvent>();
			for(int i = 0;i<list.length;i++){
				MarkEvent markEvent = new MarkEvent();
				markEvent.set((byte) 0, list[i]* mCollector.getmEcgSamplingFrequency());
				markList.add(markEvent);
			}
			mMarkEvent = markList;
			Log.d(getClass().getSimpleName(), "mMarkEvent.size="+mMarkEvent.size()+"list.len="+list.length);
		}
	}
	
	/**
	 * Returns 0 for both a null list and an empty one.
	 */
	public int markSize(){
		synchronized (markEventBlock) {
			if(mMarkEvent != null && !mMarkEvent.isEmpty()){
				return mMarkEvent.size();
			}else{
				return 0;
			}
		}
	}
	
	public boolean existMarkEvent(){
		synchronized (markEventBlock) {
			if(mMarkEvent != null && !mMarkEvent.isEmpty()){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Java monitors are re-entrant, so calling existMarkEvent while holding markEventBlock is
	 * allowed. The clone is shallow: the MarkEvent objects are shared with mMarkEvent. Returns
	 * null when there are no events.
	 */
	public LinkedList<MarkEvent> copyMarkEvent(){
		synchronized (markEventBlock) {
			if(existMarkEvent()){
				return (LinkedList<MarkEvent>) mMarkEvent.clone();
			}
		}
		return null;
	}
	
	/**
	 * 获得屏幕内所有的event
	 */
	public void getEventInScreen(int originx,int left,int right,LinkedList<MarkEvent> result){
		// Pixel columns become absolute seconds: the pixel offset divided by pixels per second,
		// plus the window start. The loop returns at the first event past the range, which relies
		// on mMarkEvent being in ascending time order.
		if(!existMarkEvent()){
			return;
		}
		float start_time = getTimeIndex(originx, left)+this.getPanelStartTime();
		float end_time = getTimeIndex(originx, right)+this.getPanelStartTime();
		float samplingFrequency = getmEcgSamplingFrequency();
		synchronized (result) {
			result.clear();
			synchronized (markEventBlock) {
				for(MarkEvent event :mMarkEvent){
					float eventTime = event.getEcgCount()/samplingFrequency;
					if(eventTime<start_time){
						continue;
					}
					if(eventTime>end_time){
						return;
					}
					result.add(event);
				}
			}
		}
	}
	
	/**
	 * 获得屏幕内的R波分析结果，并更新心率
	 */
	public void getRtypeInScreen(int originx,int left,int right,LinkedList<EcgAnalysisSimpleResult> listForDraw,boolean bForDraw){
		// With no analysis results, a heart rate of 0 is reported once. It is reported again only
		// after a nonzero rate has been sent.
		if(ecgAnalysisiResultList.isEmpty()){
			if(mSentHeartRate != null){
				if(heartRate != 0){
					heartRate = 0;
					mSentHeartRate.add(0);
				}
			}
			return;
		}
		float start_time = getTimeIndex(originx, left)+this.getPanelStartTime();
		float end_time = getTimeIndex(originx, right)+this.getPanelStartTime();
		float samplingFrequency = getmEcgSamplingFrequency();
		synchronized (listForDraw) {
			// Skips the pass, including the heart-rate update, when the list already holds results
			// for a range covering this one.
			if(!listForDraw.isEmpty() ){
				if(lastStart<= start_time && lastEnd >= end_time){
					return;
				}
			}
		}
		lastStart = start_time;
		lastEnd = end_time;
		
		// RR values are collected from every nonzero-rate result from the list start up to and
		// including the first one past the range. Heart rate therefore reflects everything up to
		// the right edge, not only the visible part.
		LinkedList<Short> rrList = new LinkedList<Short>();
		synchronized (listForDraw) {
			listForDraw.clear();
			synchronized (ecgAnalysisiResultList) {
				for(EcgAnalysisSimpleResult result :ecgAnalysisiResultList){
					if(result.heartRate == 0){
						continue;
					}
					float eventTime = result.packageIndex/samplingFrequency;
					rrList.add(result.rr);
					if(eventTime<start_time){
						continue;
					}
					if(eventTime>end_time){
						// The rate is sent only if RrUtil returns a non-negative value that
						// differs from the last one sent.
						int hr = RrUtil.countHr(rrList);
						if(hr >= 0){
							if(mSentHeartRate != null){
								if(hr != heartRate){
									heartRate = hr;
									mSentHeartRate.add(hr);
								}
							}
						}
						return;
					}
					// With bForDraw false, the pass only refreshes the heart rate and leaves
					// listForDraw empty.
					if(bForDraw){
						listForDraw.add(result);
					}
				}
				int hr = RrUtil.countHr(rrList);
				if(hr >= 0){
					if(mSentHeartRate != null){
						if(hr != heartRate){
							heartRate = hr;
							mSentHeartRate.add(hr);
						}
					}
				}
				return;
			}
		}
	}
	

	/**
	 * 找出前后的event
	 */
	public void checkPreviousAndNext(int originx,int left,int right,PreviousAndNext result){
		// One pass finds the previous event (the last one strictly before the range start) and the
		// next (the first strictly after the range end). Example: events at 10, 50 and 90 s with
		// range 40..60 give prev index 0 and next index 2.
		if(!existMarkEvent()){
			return;
		}
		if(result == null){
			return;
		}
		float start_time = getTimeIndex(originx, left)+this.getPanelStartTime();
		float end_time = getTimeIndex(originx, right)+this.getPanelStartTime();
		float samplingFrequency = getmEcgSamplingFrequency();
		
		boolean getPrev = false;
		boolean prevChecked = false;
		boolean getNext = false;
		MarkEvent prevEvent = null;
		int i = 0;
		int prev_i = 0;
		synchronized (markEventBlock) {
			for(MarkEvent event :mMarkEvent){
				float eventTime = event.getEcgCount()/samplingFrequency;
				if(!prevChecked){
					if(eventTime<start_time){
						prevEvent = new MarkEvent(event);
						prev_i = i;
					}else{
						if(prevEvent != null){
							result.setPrev(prevEvent, prev_i);
							getPrev = true;
						}
						prevChecked = true;
					}
				}
				if(!getNext && eventTime>end_time){
					result.setNext(new MarkEvent(event),i);
					getNext = true;
				}
				i++;
			}
		}
		if(!getPrev){
			// If every event lies before the range start, the loop never sets prevChecked, so the
			// last event becomes the previous one.
			if(!prevChecked && prevEvent != null){
				result.setPrev(prevEvent, prev_i);
			}else{
				result.setPrev(null, -1);
			}
		}
		if(!getNext){
			result.setNext(null, -1);
			Log.e(getClass().getSimpleName(), "checkPreviousAndNext getNextEvent : no next");
		}
	}
	/**
	 * 获得前一个event
	 */
	public MarkEvent getPreviousEvent(int originx,int x){
		// Times are cut to whole seconds before comparing. Returns a copy of the last event before
		// x's time, or null if the first event is already at or after it.
		if(!existMarkEvent()){
			return null;
		}
		float start_time = getTimeIndex(originx, x)+this.getPanelStartTime();
		float samplingFrequency = getmEcgSamplingFrequency();
		MarkEvent prevEvent = null;
		synchronized (markEventBlock) {
			MarkEvent firstEvent = mMarkEvent.getFirst();
			if((long)(firstEvent.getEcgCount()/samplingFrequency) >= start_time){
				return null;
			}
			for(MarkEvent event :mMarkEvent){
				float eventTime = (long)(event.getEcgCount()/samplingFrequency);
				if(eventTime<start_time){
					prevEvent = new MarkEvent(event);
					continue;
				}else
				if(eventTime>=start_time){
					return prevEvent;
				}
			}
		}
		return prevEvent;
	}
	
	/**
	 * 获得后一个event
	 */
	public MarkEvent getNextEvent(int originx,int x){
		// Returns a copy of the first event whose whole-second time is strictly after x's time, or
		// null when the last event is not.
		if(!existMarkEvent()){
			return null;
		}
		float start_time = getTimeIndex(originx, x)+this.getPanelStartTime();
		float samplingFrequency = getmEcgSamplingFrequency();
		
		synchronized (markEventBlock) {
			MarkEvent endE = mMarkEvent.getLast();
			if((long)(endE.getEcgCount()/samplingFrequency) <= start_time){
				return null;
			}
			for(MarkEvent event :mMarkEvent){
				long eventTime = (long)(event.getEcgCount()/samplingFrequency);
				if(eventTime>start_time){
					return new MarkEvent(event);
				}
			}
		}
		return null;
	}
	
	public EcgConstant.ECG_TYPE getEcgType() {
		return this.mEcgType;
	}
		
	/**
	 * Order matters. The holders must be allocated before readSecondData, because the add*
	 * callbacks write into them. mEcgChannels must exist before datafilter, because addPixel
	 * writes into it.
	 */
	public void flushData() throws UnknowFileException,
			UnsupportedVersionException {
		synchronized(this)
		{
			flushData = true;
			windowTime = DEFAULT_PERIOD;
			long startTime = mEndTime - windowTime;
			int windowTimeTemp = windowTime;
			// Near the record start the window shrinks. Example: mEndTime 45 gives start 0 and a
			// 45 s window. mEndTime 0 still gives a 1 s window, so the arrays are never zero-sized
			// by this rule.
			if (startTime <= 0) {
				startTime = 0;
				if (mEndTime <= 0) {
					windowTimeTemp = 1;
				} else {
					windowTimeTemp = (int) mEndTime;
				}
			}
			mStartTime = startTime;
			// Buffer sizes are the window seconds times each stream's rate. Example: 60 s at 200
			// Hz gives 12000 ECG packages.
			int num_reading_ecg = (int) (windowTimeTemp * this
					.getmEcgSamplingFrequency());
			int num_reading_acc = windowTimeTemp*accSampleRate;
			int num_reading_temp = windowTimeTemp*tempSampleRate;
			initDataHolders(num_reading_ecg,num_reading_acc,num_reading_temp);
			readSecondData(startTime, windowTimeTemp);
			int ecg_show_len = (int) (windowTimeTemp * mScale.getPixelNumPerSec());
			
			mEcgChannels = new EcgPixelCache(this.getEcgType(), ecg_show_len);
			datafilter();
			flushData = false;
		}
	}

	/*
	 * return the number of data readed 
	 */
	int readSecondData(long startTime, int len) throws UnknowFileException,
			UnsupportedVersionException {
		// Returns the number of seconds read, or -1 when the start is outside [0, length), the
		// item index is out of range, or an IOException occurs.
		try {
			if (startTime >= mRecordlength || startTime < 0) {
				return -1;
			}
			int haveReadTotalLen = 0;
			int fileLen = len;
			if (mRecordlength < startTime + len) {
				fileLen = (int) (mRecordlength - startTime);
			}
			// The item index and offset come from treating each file item as 3600 seconds.
			// Example: start 3590 and len 60 read 10 s from item 0 at offset 3590, then 50 s from
			// item 1 at offset 0.
			int readStartItem = (int) (startTime / 3600);
			int fileNum = mRecord.Size();
			if (readStartItem >= fileNum || readStartItem < 0) {
				return -1;
			}
			open(readStartItem);
			long firstFileLeftLen = this.getmReader()
					.getSize() - startTime % 3600;
			Log.d(getClass().getSimpleName(), "read--  firstFileLeft="
					+ firstFileLeftLen + ",start=" + startTime + ",len="
					+ fileLen + ",filenum=" + fileNum + ",firstfilesize="
					+ (int) this.getmReader().getSize());
			if (firstFileLeftLen >= fileLen) {
				read((short) (startTime % 3600), (short) fileLen);
				haveReadTotalLen += fileLen;
			} else {
				// read first file;
				read((short) (startTime % 3600), (short) firstFileLeftLen);
				haveReadTotalLen += firstFileLeftLen;
				// Stops once enough seconds are read or the items run out, so the total can be
				// less than requested.
				for (int k = readStartItem + 1; haveReadTotalLen < fileLen
						&& k < fileNum; k++) {
					open(k);
					short datalen = this.getmReader().getSize();
					if (fileLen - haveReadTotalLen > datalen) {
						read((short) 0, datalen);
						haveReadTotalLen += datalen;
					} else {
						read((short) 0, (short) (fileLen - haveReadTotalLen));
						haveReadTotalLen += fileLen - haveReadTotalLen;
					}
				}
			}
			return haveReadTotalLen;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Swaps the inherited reader to the named item, so later read calls work on that item.
	 */
	void open(int itemIndex) throws IOException, UnknowFileException,
			UnsupportedVersionException {
		
		String filename = mRecord.getFullname(itemIndex);
		Log.d(getClass().getSimpleName(), "open---itemindex=" + itemIndex
				+ ",filename=" + filename);
		open(filename);
	}

	/**
	 * The arguments are package indices within the window. After end is clamped to length - 1 it
	 * is exclusive. Each lead becomes a row, with ECG_BASELINE added back to undo the subtraction
	 * in addEcgData. Null packages leave zeros in the result.
	 */
	public short[][] EcgDataHolderToData(int start_time, int end_time) {
		synchronized(this)
		{
			if (mEcgDataHolder == null) {
				return null;
			}
			Log.v(EcgRealtimeRecordPanel.class.getName(),"EcgDataHolderToData start_time="+start_time+",end_time="+end_time+",mEcgDataHolder.length="+mEcgDataHolder.length);
			if (start_time < 0) {
				start_time = 0;
			}
			if (end_time >= mEcgDataHolder.length) {
				end_time = mEcgDataHolder.length - 1;
			}
			int len = end_time - start_time;
			int leadNum = mEcgChannelNum;
	
			if (len <= 0) {
				return null;
			}
			Log.v(EcgRealtimeRecordPanel.class.getName(),"EcgDataHolderToData leadNum="+leadNum+",len="+len);
			short[][] result = new short[leadNum][len];
			for (int i = start_time; i < end_time; i++) {
				
				short[] ecgdata = mEcgDataHolder[i].ecgData;
				if (ecgdata == null) {
					continue;
				}
				for (int j = 0; j < ecgdata.length; j++) {
					result[j][i - start_time] = (short) (ecgdata[j] + EcgConstant.ECG_BASELINE);
				}
			}
			
			return result;
		}
	}

	public long getmFileLen() {
		return mRecordlength;
	}

	public long getPanelStartTime() {
		return mStartTime;
	}

	/**
	 * The argument is in seconds from the window start, not the record start.
	 */
	public String getTimeLongString(long secondes) {
		return timeOffsetSeconds(recordStartTime,(long)(mStartTime + secondes),LONG_DATE_TIME);
	}

	/**
	 * startTime is in milliseconds, as Time.set expects, so seconds are scaled by 1000 before
	 * adding.
	 */
	public static String timeOffsetSeconds(long startTime, long seconds,String formatStr) {
		Time time = new Time();
		time.set(startTime+seconds*1000);
		return time.format(formatStr);
	}
	
	/**
	 * count is an ECG sample count from the record start. Example: 2400 at 200 Hz gives 12 s.
	 */
	public String getMarkTime(long count) {
		float samplingFrequency = this.getmEcgSamplingFrequency();
		long seconds = (long) (count/samplingFrequency);
		return timeOffsetSeconds(recordStartTime,seconds, LONG_DATE_TIME);
	}
	
	public void drawTimeString(Canvas canvas, Rect cananInnerRect,
			float panelAnimationOffsetX,float mmRatio,float scaledensity) {

		
		float textHeight = mmRatio*scaledensity;
		float targetWidth = (float) (mmRatio*0.2);
		float timeHeight = mmRatio;
		float targetHalfWidth = targetWidth/2;
		stringPaint.setColor(Color.BLACK);
		stringPaint.setTextSize(textHeight);
		stringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		stringPaint.setTextAlign(Paint.Align.CENTER);
		float dateStringTextWidth = stringPaint.measureText(getTimeLongString(0))+20;
		float onSecondPixelNum = mScale.getPixelNumPerSec();
		// The tag step in seconds is just wide enough for one date string plus 20 px. Example: 180
		// px text at 100 px/s gives ceil(200/100) = 2 s.
		int timeTagInterval = (int) Math.ceil(dateStringTextWidth/ onSecondPixelNum);
		if(timeTagInterval <= 0){
			timeTagInterval = 1;
		}
		
		// The time ruler sits 5 mm above the inner bottom, with a bar targetWidth thick.
		float top = cananInnerRect.bottom-mmRatio*5 ;
		linePaint.setColor(0xfff7a8ab);
		linePaint.setColor(Color.RED);
		linePaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(cananInnerRect.left, top-targetWidth, cananInnerRect.right, top, linePaint);
		// The seconds scrolled off the left edge. The loop starts one second earlier so a tag cut
		// by the edge is still drawn. Example: offset -350 at 100 px/s gives 3, then 2, which
		// floors to 2 with a step of 2.
		int firstSecondIndex = (int) (-panelAnimationOffsetX/onSecondPixelNum);
		int firstRound = (int) (firstSecondIndex-1);
		// Rounded down to a multiple of the interval, so the tagged seconds stay the same while scrolling.
		firstRound = (int) Math.floor(firstRound / (double) timeTagInterval) * timeTagInterval;
		float rightPosition = cananInnerRect.width()- panelAnimationOffsetX;
		// One extra second past the right edge, so a partly visible tag is drawn.
		int endSecondIndex = Math.round((rightPosition)/ onSecondPixelNum)+1;
		for (int seconds = firstRound; seconds < endSecondIndex; seconds+=timeTagInterval) {
			float xpos =  seconds*onSecondPixelNum+panelAnimationOffsetX
					+cananInnerRect.left;
			canvas.drawRect(xpos-targetHalfWidth, top, xpos+targetHalfWidth, top+timeHeight, linePaint);
			String value = this.getTimeLongString(seconds);
			stringPaint.setColor(Color.BLACK);
			canvas.drawText(value, xpos,
					top + textHeight, stringPaint);
		}
		cananInnerRect.centerX();
	}
	

	/**
	 * Returns false when dragging right-to-left or when the window already starts at 0. Otherwise
	 * it moves back 30 s. Within 30 s of the start, mEndTime becomes 60 so the window begins at 0.
	 */
	public boolean checkMoveLeftFrushData(int dx) throws UnknowFileException,
			UnsupportedVersionException {
		if(dx < 0 || mStartTime <=0 ){
			return false;
		} else {
			if(mStartTime > 30){
				mEndTime -=30;
			}else{
				mEndTime = 60;
			}
			flushData();
			return true;
		}
	}

	/**
	 * Loads forward only when channelwidth - dx is at least one channel width and the window is
	 * not at the file end. It moves 30 s, or jumps to the end. Example: length 200 and mEndTime
	 * 180 give 200.
	 */
	public boolean checkMoveRightFrushData(int dx,int channelwidth) throws UnknowFileException,
			UnsupportedVersionException {
		if(channelwidth- dx>= mEcgChannels.getSingleChannelWidth()){
			if(mEndTime<((int)mRecordlength-1)){
				if(((int)mRecordlength) - mEndTime <30){
					mEndTime = (int)mRecordlength;
				} else{
					mEndTime +=30;
				}
				flushData();
				return true;
			}
		}
		return false;
	}

	/**
	 * Negative offx is true when dx - offx is negative; positive offx is true when fewer than one
	 * channel width remains; zero offx is always false.
	 */
	public boolean checkMoveX(int dx, int offx, int width) {
		int d = dx - offx;
		if (offx < 0) {
			if (d < 0)
				return true;
		} else if (offx > 0) {
			if (width - d < mEcgChannels.getSingleChannelWidth())
				return true;
		}
		return false;
	}

	/**
	 * Example: offset -200, x 0 and 100 px/s give 2.0 s after the window start.
	 */
	public float getTimeIndex(int panelOffX, int x) {
		return (-panelOffX + x) / (float) (mScale.getPixelNumPerSec());

	}

	public int getX(int timeLen) {
		return (int) (timeLen * mScale.getPixelNumPerSec());

	}

	public String getTimeString(int timeLen) {
		return getTimeLongString(timeLen);
	}


	
	/**
	 * Builds a fresh converter each time and feeds it the stored packages in order. It calls back
	 * addPixel, so mEcgChannels must already be the target cache. Only the getEcgDataNum packages
	 * actually stored are processed.
	 */
	void datafilter() {
		mEcgCountPackageToPixel = new EcgCountPackageToPixel(this);
		int lenneedprocess = this.getEcgDataNum;
		if(mEcgDataHolder == null){
			return;
		}
		if(lenneedprocess>mEcgDataHolder.length){
			lenneedprocess = mEcgDataHolder.length;
		}
		for (int i = 0; i < lenneedprocess; i++) {
			EcgDataHolder eh = mEcgDataHolder[i];
			if(eh == null)
			{
				continue;
			}
			short[] data = eh.ecgData;
			if(data == null)
			{
				continue;
			}
			mEcgCountPackageToPixel.addPackage(data);
		}
	}

	/**
	 * Resets counters and analysis results. Every slot gets an empty object, so slots that no
	 * sample reaches read as defaults instead of null.
	 */
	void initDataHolders(int num_ecg,int num_acc,int num_temp) {
		getDataNum = 0;
		getEcgDataNum = 0;
		countacc = 0;
		countemp = 0;
		ecgAnalysisiResultList.clear();
		mEcgDataHolder = new EcgDataHolder[num_ecg];
		for (int i = 0; i < mEcgDataHolder.length; i++) {
			mEcgDataHolder[i] = new EcgDataHolder();
		}
		mAccData = new AccData[num_acc];
		for (int i = 0; i < mAccData.length; i++) {
			mAccData[i] = new AccData();
		}
		mTempData = new TempData[num_temp];
		for (int i = 0; i < mTempData.length; i++) {
			mTempData[i] = new TempData();
		}
	}
	
	/**
	 * Takes a raw sample index, clamped into the array.
	 */
	public AccData getAccData(int index)
	{
			if(index <= 0)
			{
				index = 0;
			}
			else if(index > mAccData.length-1)
			{
				index = mAccData.length-1;
			}

			return mAccData[index];
	}
	
	/**
	 * Takes a second index and scales it by the sample rate before clamping. Example: rate 5 and
	 * second 3 give slot 15.
	 */
	public TempData getTempData(int index)
	{

		index *= tempSampleRate;
		if(index <= 0)
		{
			index = 0;
		}
		else if(index > mTempData.length-1)
		{
			index =  mTempData.length-1;
		}

		return mTempData[index];		
	}

	static public class EcgDataHolder {
		public short[] ecgData = null;
	}

	public int getmEcgVoltageGain() {
		return mCollector.getmEcgGain();
	}

	@Override
	public float getmEcgSamplingFrequency() {
		return mCollector.getmEcgSamplingFrequency();
	}

	@Override
	public void addPixel(short[] data) {
		this.mEcgChannels.add(data);

	}

	@Override
	public float getOnePixelPackageNum() {
		return mScale.getOnePixelPackageNum();
	}

	@Override
	public int getEcgNum() {
		return mEcgChannelNum;
	}

	public double getPixelNumPerMV() {
		return mScale.getPixelNumPerMV();
	}

	public PixelQueue[] getChannels() {
		return this.mEcgChannels.getChannels();
	}

	public float getmHorizontalPixelNumsPerMillimetre() {
		return mScreen.getXDPMM();
	}

	public float getmVerticalPixelNumsPerMillimetre() {
		return mScreen.getYDPMM();
	}

	public void zoomInX() {
		mScale.changeSpeedDown();
		initInfoString();
		flushDataByChangeSpeed();
	}

	/**
	 * A gain change only rescales vertically, so the pixel cache is kept. Speed changes rebuild
	 * it.
	 */
	public void zoomInY() {
		mScale.changeGainDown();
		initInfoString();
	}

	public void zoomOutX() {
		mScale.changeSpeedUp();
		initInfoString();
		flushDataByChangeSpeed();
	}

	public void zoomOutY() {
		mScale.changeGainUp();
		initInfoString();
	}

	/**
	 * The listener gets gain and speed times ten, truncated; for example, 12.5 gives 125.
	 */
	void initInfoString() {
		this.setmSpeedString(mScale.getmSpeed() + " " + "MM/S");
		this.setmGainString(mScale.getmGain() + " " + "MM/mV");
		if(minitInfoStringListener != null){
			minitInfoStringListener.infoChanged((int)(mScale.getmGain()*10), (int)(mScale.getmSpeed()*10));
		}
	}

	public float getmSpeed() {
		return mScale.getmSpeed();
	}
	public float getmGain() {
		return mScale.getmGain();
	}
	public String getmSpeedString() {
		return mSpeedString;
	}

	void setmSpeedString(String mSpeedString) {
		this.mSpeedString = mSpeedString;
	}

	public String getmGainString() {
		return mGainString;
	}

	void setmGainString(String mGainString) {
		this.mGainString = mGainString;
	}

	/**
	 * Rebuilds only the pixel cache from packages already loaded, since a speed change alters
	 * pixels per second but not the data.
	 */
	void flushDataByChangeSpeed() {
		long startTime = mEndTime - windowTime;
		int windowTimeTemp = windowTime;
		if (startTime <= 0) {
			startTime = 0;
			if (mEndTime <= 0) {
				windowTimeTemp = 1;
			} else {
				windowTimeTemp = (int) mEndTime;
			}
		}
		int ecg_show_len = (int) (windowTimeTemp * mScale.getPixelNumPerSec());
		mEcgChannels = new EcgPixelCache(this.getEcgType(),
				ecg_show_len);
		datafilter();
	}

	public int getChannelWidth() {
		return mEcgChannels.getSingleChannelWidth();
	}

	/**
	 * Uses the same indexing as getTempData. Returns 501 when there is no array or the slot is
	 * null.
	 */
	public short getIndexTemp(int index) {
		
				if(mTempData == null)
				{
				return 501;
				}
				
				index *= tempSampleRate;
				if(index <= 0)
				{
					index = 0;
				}
				else if(index > mTempData.length-1)
				{
					index =  mTempData.length-1;
				}

				if(mTempData[index] != null)
				{
				return mTempData[index].temp;
				}
				else
				{
					return 501;
				}				
	}

	public void setMoveCheckLevelCallback(MoveCheckLevelCallback moveCheckLevelCallback) {
		this.moveCheckLevelCallback = moveCheckLevelCallback;
	}

	public boolean getIndexAccState(int index) {
		if (mAccData == null) {
			return false;
		}
		if (moveCheckLevelCallback == null) {
			return false;
		}
		// The level must be 1, 2 or 3. Any other value leaves level_type null, and its accSecond
		// access below throws.
		int levelindex = moveCheckLevelCallback.getLevel();
		AccConstant.ACC_SET_GROUP level_type = null;
		switch (levelindex) {
		case 1:
			level_type = AccConstant.ACC_SET_GROUP.LOW;
			break;
		case 2:
			level_type = AccConstant.ACC_SET_GROUP.MID;
			break;
		case 3:
			level_type = AccConstant.ACC_SET_GROUP.HIGH;
			break;
		}
		// Checks a span of accSecond seconds centered on the given second, shifted to stay inside
		// the array. Example: rate 25 and accSecond 4 give 100 samples, so second 10 checks 200 ±
		// 50, that is 150..250.
		int start = index*accSampleRate;
		int end = index * accSampleRate;
		int checksize = level_type.accSecond * accSampleRate;
		int half = checksize/2;
		int startIndex = start-half;
		int endIndex = end+half;
		
		if(startIndex<0)
		{
			startIndex = 0 ;
			endIndex = checksize;
		}
		
		if(endIndex>mAccData.length-1)
		{
			endIndex = mAccData.length -1;
			startIndex = endIndex - checksize;
			if(startIndex<0)
			{
				startIndex = 0;
			}
		}
		AccVector vector = new AccVector(level_type, accSampleRate);

		// Returns true as soon as AccVector reports a hit; otherwise false once the span is
		// scanned.
		for (int i = startIndex; i < endIndex; i++) {
			AccData data = mAccData[i];
			if (data != null) {
				boolean result = vector.add(data.x, data.y, data.z);				
				if(result)
				{
				return result;
				}
			}
		}
		return false;
	}
	
	public boolean getAccState(int index) {

		return false;
	}
	
	public void getIndexHr(int index) {

	}
	
	public void haveAHeartRate()
	{
		gettingHr = false;
	}
	
	public LinkedList<EcgAnalysisSimpleResult> getEcgAnalysisiResultList() {
		return ecgAnalysisiResultList;
	}

	int countacc = 0;
	int countemp = 0;
	@Override
	public void addAccData(short accx, short accy, short accz) {
		AccData data = new AccData();
		data.x = AccVector.floatAcc(accx, accBitValue);
		data.y = AccVector.floatAcc(accy, accBitValue);
		data.z = AccVector.floatAcc(accz, accBitValue);
		if(countacc >= 0){
			if(countacc<mAccData.length){
				mAccData[countacc] = data;
			}
		}
		countacc++;
	}
	@Override
	public void addTempData(short temperature) {
		TempData data = new TempData();
		data.temp = temperature;
		mTempData[countemp] = data;
		countemp++;
	}
	@Override
	public void addEcgData(short[] data) {
		for(int i = 0;i<data.length;i++){
			data[i] = (short) (data[i]-EcgConstant.ECG_BASELINE);
		}
		EcgConstant.ECG_TYPE tp = this.getEcgType();
		if(tp == EcgConstant.ECG_TYPE.ECG_8){
			if(data.length != 8){
				return ;
			}
			data = EcgConstant.ecg8to12(data);
		}
		if(tp == EcgConstant.ECG_TYPE.ECG_4){
			if(data.length !=4){
				return ;
			}
			data = EcgConstant.ecg4to8(data);
		}
		int time = (int) this.getmEcgSamplingFrequency();
		// getDataNum grows at packages 0, f, 2f, and so on, even when the package is then dropped
		// as overflow.
		if(getEcgDataNum%time == 0){
			getDataNum++;
		}
		if(getEcgDataNum>=mEcgDataHolder.length){
			Log.d(getClass().getSimpleName(), "addEcgData----mEcgDataHolder.len="+mEcgDataHolder.length+",getEcgDataNum="+getEcgDataNum);
			return ;
		}
		mEcgDataHolder[getEcgDataNum].ecgData = data;
		getEcgDataNum++;
	}
	@Override
	public void addEventData(EventData data) {
	}
	@Override
	public void addEcgAnalysisResultData(EcgAnalysisResultFileData data){
		EcgAnalysisSimpleResult sr = new EcgAnalysisSimpleResult(data.rPositionPoint,data.heartRate,data.rr,data.rType);
		sr.rTypeStr = getRwaveType(sr.rType);
		synchronized (ecgAnalysisiResultList) {
			ecgAnalysisiResultList.add(sr);
		}
	}
	/**
	 * rType indexes the name table directly, so values outside 0..7 throw.
	 */
	public static String getRwaveType(int rType) {
		return R_WAVE_TYPE_NAME[rType];
	}
	@Override
	public void addAccAnalysisResult(int time, int time_value, int frequency,
			int sc, int energy) {
	}
}
