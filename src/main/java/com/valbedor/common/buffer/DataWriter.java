/*
 * Receives device data (ECG packets, battery, temperature, acceleration, touch and lead-off
 * events) and stores each as a typed entry in a 60000-slot DataStructBuffer. Each entry is stamped
 * with packageNum, the count of ECG packets written so far. ECG packets may be baseline-rebuilt
 * and inverted before storage, and one sample per packet is fed to an
 * EcgAndActivitySignalProcessor. That processor's callbacks write analysis results, range, noise
 * and motion entries back into the same buffer. startRecord arms a file-start marker through
 * initAnalysis; the next ECG packet writes that marker and reports its position to the
 * DataWriterCallback.
 */
package com.valbedor.common.buffer;

import android.util.Log;

import com.calnenex.accelerate.AccDirection;
import com.calnenex.process.SignalProcessorBaseLineS;
import com.calnenex.sdk.SdkHelper;
import com.callalio.ucarerg.process.EcgAndActivitySignalProcessor;
import com.valbedor.common.Collector;
import com.valbedor.common.FileParametersTools;
import com.valbedor.file.FileRecord;
import com.valbedor.param.ecg.EcgAnalysisSimpleResult;
import com.valbedor.param.ecg.EcgConstant;

import test.com.TestCallEcg;
import test.com.TestCallEcgActivity;

public class DataWriter implements DataListener.DeviceDataInput,EcgAndActivitySignalProcessor.EcgAndActivityCallback
{
    public interface DataWriterCallback
    {
        public void newFileStart(LastPackage task);
        public void changeFile();
    }

    /**
     * Same object as mDataObjectBuffer; ECG packets and file-start markers go through this view,
     * and other entries go to the buffer directly.
     */
    private WriteAble             writer;

    /**
     * Type tag for stored ECG packets, taken from the collector's ECG type in the constructor and
     * in changeCollector.
     */
    private byte ecgPackageId = (byte) 0xFF;

    private long                  accCount               = 0;
    private long 	ecgcount = 0;
    private EcgAndActivitySignalProcessor mSignalProcessor;
    private SignalProcessorBaseLineS 		mSignalProcessorBaseLineS;

    /**
     * Incremented once per stored ECG packet. Non-ECG entries are stamped with the current value,
     * which is the number the next ECG packet will carry.
     */
    private long                  packageNum             = 0;

    private Collector collector                  = null;
   

    private DataStructBuffer      mDataObjectBuffer;
    private DataWriterCallback    ecgAnalysisStartCallback;

    private FileRecord      record;
    /**
     * Seconds of ECG since the last file start; one second passes each time packageNum reaches a
     * multiple of the sampling frequency.
     */
    private int         					     fileSeconds            = 0;

    private boolean         f_25hz     = false;

     private boolean         f_35hz       = false;

    private boolean         f_40hz       = false;

    private boolean         isOpenBaseLineRebuild                  = false;

    private boolean         isOpenReverse                          = false;

    private long lastWriteOneEcgData = 0;
    private TestCallEcg mTestCallEcg = null;

    boolean isAddB = false;
    short[] lastData = null;

    private int             heartRate                              = 0;

    private int             motionState                            = 0;

    private int             motionIntensity                        = 0;

    private int             motionHeartRate                        = 0;

    private int             motionRR                               = 0;


    int[] abnormalState  = new int[1];

    /**
     * Scratch array handed to the per-sample baseline removal on every call.
     */
    private int[] delet = new int[2];
   
    
    

  
  
    /**
     * Set by initAnalysis while recording and cleared by addEcgAnalysisStartPackage, so each
     * arming yields one file-start marker.
     */
    private boolean init = false;
    private boolean startRecord = false;
    private long startTime = 0;
    /**
     * Time of the last non-null analysis result or of the last timeout in checkNoRR; 0 until the
     * first ECG packet.
     */
    private long lastEcgAnalysisResultArriveTime = 0;
    
    
    /**
     * Reads sampling frequency and ECG type from the shared Collector, so the collector must be
     * configured first; changeCollector repeats this for later changes.
     */
    public DataWriter()
    {
        mSignalProcessor = new EcgAndActivitySignalProcessor();
        mSignalProcessor.setEcgAndActivityCallback(this);
        collector = Collector.getShareCollector();
        mSignalProcessorBaseLineS = new SignalProcessorBaseLineS();
        mSignalProcessorBaseLineS.set(collector.getmEcgSamplingFrequency(), getChannelNum(collector.getmEcgType()));
        
        
        this.ecgPackageId =FileParametersTools.getEcgPackageId(collector.getmEcgType());
        mDataObjectBuffer= new DataStructBuffer(60000);
        writer = mDataObjectBuffer;       
        mTestCallEcg = TestCallEcg.get();
        mTestCallEcg.init(collector.getmEcgSamplingFrequency());
        
        initLpFilter();
    }
    /**
     * Maps ECG_3, ECG_4 and ECG_8 to 3, 4 and 8 channels; any other type counts as one channel.
     */
    private int getChannelNum(EcgConstant.ECG_TYPE mEcgType){
		int num = 1;
		switch (mEcgType) {
		case ECG_3:
			num = 3;
			break;
		case ECG_8:
			num = 8;
			break;
		case ECG_4:
			num = 4;
			break;
		default:
			break;
		}
		return num;
	}
    /**
     * Pushes the shared collector's current rates and ECG type into the analysis objects; the
     * buffer and packageNum are left as they are.
     */
    public void changeCollector() throws Exception{
    	collector = Collector.getShareCollector();
    	mTestCallEcg.init(collector.getmEcgSamplingFrequency());
    	this.mSignalProcessor.setEcgSample(collector.getmEcgSamplingFrequency());
    	this.mSignalProcessor.setAccSample(collector.getmExtSamplingFrequency());
    	 this.ecgPackageId =FileParametersTools.getEcgPackageId(collector.getmEcgType());
    	 mSignalProcessorBaseLineS.set(collector.getmEcgSamplingFrequency(), getChannelNum(collector.getmEcgType()));
    }
    public void setThreshoid(int threshoid){
    	mSignalProcessor.setThreshoid(threshoid);
    }
    /**
     * Empties the buffer and resets both signal processors; packageNum and the recording state are
     * kept.
     */
    public void clear(){
    	initEcgAnalysis();
    	this.mDataObjectBuffer.clear();
    	this.mSignalProcessor.clear();
    	mSignalProcessorBaseLineS.clear();
    }
    public void setDataWriterCallback(DataWriterCallback callback)
    {
        ecgAnalysisStartCallback = callback;
    }
    
    /**
	 * 调用开始分析，开始保存文件
	 */
    public void startRecord(long recordId,String fileName){
    	// The flag and the FileRecord must be set before initAnalysis, which returns early unless
    	// recording, and the marker written later carries this record.
    	startRecord = true;
    	startTime = System.currentTimeMillis();
    	this.lastCallTime = 0;
    	record = new FileRecord(recordId,fileName);
    	
    	initAnalysis();
    	
    }
    public void stopRecord(){
    	startTime = 0;
    	accCount = 0;
    	this.lastCallTime = 0;
    	this.startRecord = false;
    	this.record=null;
    }
    /**
     * 初始化分析类
     */
    public synchronized void initAnalysis()
    {
    	if(!this.startRecord){
    		return;
    	}
        // Resetting fileSeconds restarts the one-hour count for the new file.
        fileSeconds = 0;
        if(!init){       	
        	init = true;
        }
    }
    
    /**
     * Runs after every ECG packet but acts only when init is set. It resets the ECG and ACC
     * counters and the analysis helper, then writes a marker of type -16777215 holding the
     * FileRecord at the current packageNum. Its sequence number and slot position go to the
     * callback, so a reader knows where the new file begins.
     */
    synchronized void addEcgAnalysisStartPackage()
    {
    	if(!init){    		
    		return;
    	}
    	mTestCallEcg.init(collector.getmEcgSamplingFrequency());
        LastPackage task = new LastPackage();
        ecgcount = 0;
        accCount = 0;
        int pos = writer.write(packageNum, -16777215,record);
        task.lastPackageNum = packageNum;
        task.position = pos;
        if (ecgAnalysisStartCallback != null)
        {
            ecgAnalysisStartCallback.newFileStart(task);
            Log.d(getClass().getSimpleName(), "addEcgAnalysisStartPackage---newFileStart");
        }
        init = false;
    }

    public ReadAble getReadAble()
    {
        return mDataObjectBuffer;
    }
    
    

    /**
     * Copies the filter and preprocessing switches from the SDK settings; the constructor calls it
     * once, so later SDK changes apply only if it is called again.
     */
    public void initLpFilter(){
    	SdkHelper sdk = SdkHelper.getSdk();
    	// 25HZ低通滤波器
    	f_25hz = sdk.isF_25hz();
    	// 35HZ低通滤波器
    	f_35hz = sdk.isF_35hz();
    	// 40HZ低通滤波器
    	 f_40hz = sdk.isF_40hz();
    	  
    	 plf = sdk.getPlf();
    	isOpenBaseLineRebuild = sdk.isOpenBaseLineRebuild();   
    	isOpenReverse = sdk.isOpenReverse();
    }
    
    private TestCallEcgActivity.POWER_LINE_FILTER  plf   = TestCallEcgActivity.POWER_LINE_FILTER.NO;
    /**
     * 接收心电数据
     * @param dataOrgi 心电数据
     */
    public void writeOneEcgData(short[] dataOrgi)
    {
        // Per packet: optional baseline rebuild on a copy, optional inversion, storage, one sample
        // to the analyser, counting, the timeout check, then any pending file-start marker.
        // Example at 250 Hz: packageNum 250 completes the first second, and when fileSeconds
        // reaches 3601 a new file start is armed and written in the same call.
        short[] data ;
        boolean isOpen = false;
        if (isOpenBaseLineRebuild){
        	short[] tmp = new short[dataOrgi.length];
        	System.arraycopy(dataOrgi, 0, tmp, 0, dataOrgi.length);
        	isOpen = true;
    		data = rebuildBaseline(tmp);
    	}else {
    		data = dataOrgi;
    	}
        // Null means the baseline rebuild rejected the packet; nothing is stored and packageNum
        // does not advance.
        if (data == null){

            return;
        }       
        if (isOpenReverse){
        	if(!isOpen){
        		short[] tmp = new short[data.length];
            	System.arraycopy(data, 0, tmp, 0, data.length);       		
        		data = tmp;
        	}
        	// This negates values in place. When baseline rebuild is off, data is a copy of the
        	// caller's array.
        	data = reverseEcgWave(data);
        }
        writer.write(packageNum, ecgPackageId,data);
    	// Only one value per packet reaches the analyser: index 1 when the packet holds more than
    	// one value, otherwise index 0, shifted up by ECG_BASELINE.
    	if (data.length>1){
    		 this.mSignalProcessor.addEcgData((short)(data[1]+EcgConstant.ECG_BASELINE));
    	}else {
    		 this.mSignalProcessor.addEcgData((short)(data[0]+EcgConstant.ECG_BASELINE));
    	}
       
        
        packageNum++;
        ecgcount++;
        	
        if (packageNum % collector.getmEcgSamplingFrequency() == 0)
        {
            fileSeconds++;

            if (fileSeconds > 3600)
            {
                fileSeconds = 0;
                this.initAnalysis();             
            }
        }
        checkNoRR();
        addEcgAnalysisStartPackage();
        
        
    }
    
    /**
     * Null results do not refresh the arrival time, so they still count toward the 5-second
     * timeout in checkNoRR.
     */
    private void checkEcgResult(EcgAnalysisSimpleResult result){
        if(result!=null){
        	lastEcgAnalysisResultArriveTime = System.currentTimeMillis();
        	addEcgAnalysisResult(result);
        }
        lastWriteOneEcgData = System.currentTimeMillis();
    }
    /**
     * The first call starts the clock. After more than 5000 ms without a non-null result, it
     * resets the analysis helper and clears its R-wave state up to ecgcount. It then writes a
     * result entry with null data and restarts the clock, so a long silence yields one such entry
     * about every 5 seconds.
     */
    private void checkNoRR(){
    	if(lastEcgAnalysisResultArriveTime == 0){
    		lastEcgAnalysisResultArriveTime  = System.currentTimeMillis();
    	}
    	if((System.currentTimeMillis() - lastEcgAnalysisResultArriveTime) > 5000){
    		mTestCallEcg.init(collector.getmEcgSamplingFrequency());
    		mTestCallEcg.clearRwaveLong(ecgcount);
    		addEcgAnalysisResult(null);
    		lastEcgAnalysisResultArriveTime = System.currentTimeMillis();
    	}
    }
    

    @Override
    public void addEcgData(short[] data)
    {
        writeOneEcgData(data);
    }

    @Override
    public void addBattery(int i)
    {
        this.mDataObjectBuffer.write(packageNum, DataStruct.PACKAGE_ID_BAT, new Short((short) i));
    }

    /**
     * A result has its RR interval converted to milliseconds at the collector's sampling rate
     * before storage; null stores an entry with null data and sets heartRate to 0.
     */
    public void addEcgAnalysisResult(EcgAnalysisSimpleResult result)
    {
        if (result != null){
        	short rrms = (short) TestCallEcg.rr2ms(result.rr, collector.getmEcgSamplingFrequency());
            heartRate = result.heartRate;
            result.setRRms(rrms);
            mDataObjectBuffer.write(packageNum, DataStruct.PACKAGE_ID_ECG_ANALYSIS_RESULT, result);
        }else {
        	Log.d(getClass().getSimpleName(), "addEcgAnalysisResult--  null   packageNum="+packageNum);
        	mDataObjectBuffer.write(packageNum, DataStruct.PACKAGE_ID_ECG_ANALYSIS_RESULT, null);
        	heartRate = 0;
		}
    }

    @Override
    public void addTemperature(short i)
    {
    	mDataObjectBuffer.write(packageNum, DataStruct.PACKAGE_ID_TEMPERATURE, new Short(i));
    }

    @Override
    public void addAccelerate(short x, short y, short z)
    {
        // The stored entry is the AccDirection conversion of the sample, while the processor
        // receives the raw x, y and z.
        short[] data = AccDirection.getShareAccDirection().data(x,y,z);        
        this.mDataObjectBuffer.write(packageNum, DataStruct.PACKAGE_ID_ACCELERATION, data);
        /*
         * 设置了ACC数据
         */
        this.mSignalProcessor.addAccData(x, y, z);
        accCount++;

        // startTime is set by the first sample if no recording set it; lastCallTime advances at
        // most once per second.
        long curentdate = System.currentTimeMillis();
        if (startTime == 0)
        {
            startTime = curentdate;
        }

        if (curentdate - lastCallTime > 1000)
        {
            lastCallTime = curentdate;
        }
    }

    @Override
	public void touchEvent() {
		this.mDataObjectBuffer.write(packageNum, DataStruct.PACKAGE_ID_TOUCH, null);
	}

	long     lastCallTime = 0;

   
    /**
     * Filters each row independently into a new outer array, keeping row order.
     */
    public static short[][] call_runtime_filter(short[][] dataArray, TestCallEcgActivity.POWER_LINE_FILTER powerLine, boolean HZ25,
            boolean HZ35, boolean HZ40)
    {
        short[][] arrays = new short[dataArray.length][];
        for (int j = 0; j < dataArray.length; j++)
        {
        	arrays[j] =TestCallEcg.call_runtime_filter(dataArray[j], powerLine, HZ25, HZ35, HZ40);
        }
        return arrays;
    }

    /**
     * Feeds every row to the analysis helper in order and keeps the last non-null result; null if
     * no row produced one.
     */
    public EcgAnalysisSimpleResult EcgAnalysisResult(short data[][])
    {
        EcgAnalysisSimpleResult result = null;
        for (int j = 0; j < data.length; j++)
        {        	
        	EcgAnalysisSimpleResult tempResult = mTestCallEcg.EcgAnalysisResult(data[j]);
        	if(tempResult != null){
        		result = tempResult;
        	}
        }
        return result;
    }

    private short[] reverseEcgWave(short[] dataOrgi)
    {
    	if(dataOrgi == null){
    		return null;
    	}
        for (int i = 0; i < dataOrgi.length; i++)
        {             
            // Negation of -32768 gives 32768, which the cast turns back into -32768.
            dataOrgi[i] = (short)reverseEcg(dataOrgi[i]);
        }

        return dataOrgi;
    }


    /**
     * Shifts samples up by ECG_BASELINE, removes the baseline, rejects the packet if the first
     * output is zero or below, then shifts back. It changes the array passed in, so
     * writeOneEcgData passes a copy.
     */
    private short[] rebuildBaseline(short[] data)
    {
    	for(int i=0;i<data.length;i++){
    		data[i] += EcgConstant.ECG_BASELINE;
    	}
    	data =mSignalProcessorBaseLineS.deletBastline(data);
    	if(data[0]<=0){    		
    		return null;
    	}
    	//补偿2048
    	for(int i=0;i<data.length;i++){
    		data[i] = (short) (data[i]-EcgConstant.ECG_BASELINE);
    	}
    	return data;
    }

    private short rebuildBaseline(short data)
    {
    	// Returns Short.MAX_VALUE when the processor output is not positive.
    	int value = mSignalProcessor.deletBastline(data + EcgConstant.ECG_BASELINE,delet);
    	if(value>0)
    	return (short) (value-EcgConstant.ECG_BASELINE);
    	else {
    		return Short.MAX_VALUE;
		}
    }

    private boolean isLeadOff = false;
    @Override
	public void leadOff(boolean b) {
    	// Only changes of lead-off state are stored; repeated reports of the same state write
    	// nothing.
    	if(isLeadOff != b){
    		isLeadOff = b;
    		this.mDataObjectBuffer.write(packageNum, DataStruct.PACKAGE_ID_ECG_SIGNAL_LEAD_OFF, b);
    	}
	}

	public void callback(int[] outFlagS, double[] statePanmu, int[] outabFlagS, double rmssd,
            double eeChen06Result, double eeChen16Result, double eeChen18Result, double hrvResultw7)
    {
    }
    private int reverseEcg(short ecg){
    	return -ecg;
    }

    public void initEcgAnalysis()
    {
    }

	@Override
	public void noise(int noise) {		
		
	}
	@Override
	public void range(int range) {

	}
	@Override
	public void rangeCallback(int ch) {
			this.mDataObjectBuffer.write(packageNum, DataStruct.PACKAGE_ID_RANGE, new int[]{ch});			
	}
	@Override
	public void noiseCallback(int ch) {
		this.mDataObjectBuffer.write(packageNum, DataStruct.PACKAGE_ID_NOISE, new int[]{ch});			
	}
	@Override
	public void ecgCallback(EcgAnalysisSimpleResult res,int[] noiseArr,int[] rangeArr) {
		checkEcgResult(res);
		// rangeArr must hold at least two values; the motion entry is stored only when the first
		// one is positive.
		if (rangeArr[0] > 0){
			this.mDataObjectBuffer.write(packageNum, DataStruct.PACKAGE_ID_MOTION_AF, new int[]{rangeArr[0],rangeArr[1]});
		}
	}
	
	@Override
	public void accCallback(double[] res) {
		// res must hold at least six values, or these reads throw before anything is stored.
		double	eHR1= res[0];
		double	eRR1= res[2];
		double	eHR2= res[1];
		double	eRR2= res[3];
		double	ctDM= res[4];
		double	Spedn1	= res[5];
		this.mDataObjectBuffer.write(packageNum, DataStruct.PACKAGE_ID_ACC_ANALYSIS_RESULT, res);
	}
    
}
