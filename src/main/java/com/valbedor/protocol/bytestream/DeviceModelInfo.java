/*
 * Decodes a device's reply, a short array of codes, into the circuit parameters and capability
 * flags of its model. init first calls clear, then maps reply[0] through ecgType. ecgType fills
 * the lead count, channel count, lead names, pacemaker flag and the connection and function flags
 * through the set helpers. reply[1] and reply[2] go through the sample-rate and gain tables,
 * reply[3] yields flash size and acc rate, reply[4] may overwrite flags by device type, and
 * reply[5] is stored as the acc direction. Read the public fields only after init returns true.
 */
package com.valbedor.protocol.bytestream;

import android.util.Log;

/** 设备型号的电路参数
 */
public class DeviceModelInfo {
	 /**
	  * Lead-type codes carried in reply[0]. ecgType maps each one to leads, channels and flags,
	  * and any other value makes init fail.
	  */
	 static final byte LEAD_TYPE_ECG1__E_B10=	0	;
	 static final byte LEAD_TYPE_ECG3=	1	;
	 static final byte LEAD_TYPE_ECG12 =	2	;
	 static final byte LEAD_TYPE_ECG1__E_U08=	3	;
	 static final byte LEAD_TYPE_ECG8__E_B18=	4	;
	 
	 static final byte LEAD_TYPE_ECG1__E_U06=	5	;
	 static final byte LEAD_TYPE_ECG1__E_H08=	6	;
	 static final byte LEAD_TYPE_ECG3__E_B12=	7	;	
	 static final byte LEAD_TYPE_ECG8__E_B20=	8	;	
	 static final byte LEAD_TYPE_ECG12__E_B30=	9	;
	 static final byte LEAD_TYPE_ECG1__E_H08_bt = 10;

    /**
     * Shared by the sample-rate and gain tables, both of which map it to 0, the value init
     * rejects.
     */
    static final byte INVALID = 0x7F;
	 /**
	  * Sample-rate codes from reply[1], turned into Hz by getEcgSampleValue.
	  */
	 static final byte ECG_SAMPLE_RATE_100HZ=	0	;
	 static final byte ECG_SAMPLE_RATE_128HZ =	1	;
	 static final byte ECG_SAMPLE_RATE_200HZ =	2	;
	 static final byte ECG_SAMPLE_RATE_256HZ =	3	;
	 static final byte ECG_SAMPLE_RATE_500HZ =	4	;
	 static final byte ECG_SAMPLE_RATE_512HZ =	5	;
	 
	 /**
	  * Gain codes from reply[2], turned into gain values by getEcgGainValue.
	  */
	 static final byte ECG_GAIN_200	=	0	;
	 static final byte ECG_GAIN_250	=	1	;
	 static final byte ECG_GAIN_400	=	2	;
	 static final byte ECG_GAIN_500	=	3	;
	 
	 /**
	  * Flash codes as extracted by Command.getFlash. getFlashSizeValue turns them into {sizeMB,
	  * pageByte}, and FLASH_NO gives {0, 0}.
	  */
	 static final byte FLASH_8M_256B =	0	;
	 static final byte FLASH_16M_256B=	1	;
	 static final byte FLASH_32M_256B=	2	;
	 static final byte FLASH_1024M_2048B=	3	;
	 static final byte FLASH_NO		=0xF;
	 static final byte FLASH_NO_TIMER =	0	;
	 static final byte FLASH_HAS_TIMER =	1	;
	 
/*	设备类型
◆　--	0 B10单板
◆　--	1 保留
◆　--	2 U08手环
◆　--	3 保留 */
	 static final byte DEVICE_TYPE__E_B10=	0	;
	 static final byte DEVICE_TYPE__keep0=	1	;
	 static final byte DEVICE_TYPE__E_U08=	2	;
	 static final byte DEVICE_TYPE__keep1=	3	;
		 
	public DeviceModelInfo(){
		
	}
	 
    public  int leadType			=0;
    public  int leadNum			=0;//导联数 不同导联数的导联名称不同
    public  int channelNum		=0;//通道数 12导只采8通道
    /**
     * Holds channelNum names, one per sampled channel, as set by setEcgParam.
     */
    public  String[] leadName			=null;//导联名称

    public  boolean isPacemaker = false;
    public  int sampleRateHz	=0;
    public  int accSampleRateHz	=0;
    public  int gain			=0;
    public  int flashPageByte	=0;//256 2048
    public  int flashSizeMB		=0;//8 16 32 1024
    public  int deviceType		=0;
    public  int accModelDirection=0;

    public boolean isBluetoothClassic 		= false;
    public boolean isBluetoothLE 	= false;
    public boolean isUsb 			= false;
    public boolean isEcg 			= false;
    public boolean isTemp 			= false;
    public boolean isAcc 			= false;
    public boolean isBat 			= false;
    public boolean isTimer 			= false;
	public boolean isSdcard = false;
	public boolean isFlash 		= false;
	public boolean isEvent 		= false;

	/**
	 * Set true only at the end of a fully parsed init. Each early return sets it false.
	 */
	public boolean initOk 		= false;
	/**
	 * Resets initOk and the lead, rate, flash, connection and function fields listed below before
	 * a new reply is parsed.
	 */
	private void clear(){
		leadType=0;
		leadNum=0;
		sampleRateHz=0;
		gain=0;
		flashPageByte=0;
		flashSizeMB=0;
		isBluetoothClassic	= false;
		isBluetoothLE 	= false;
		isUsb 			= false;
		isEcg 			= false;
		isTemp 			= false;
		isAcc 			= false;
		isBat 			= false;
		isTimer 		= false;
		isFlash 		= false;
		isSdcard 		= false;

		initOk 			= false;
	}
	/**
	 * Reply must have entries up to index 5. A shorter array throws ArrayIndexOutOfBoundsException
	 * once parsing reaches a missing index. Example: {2, 4, 3, ...} gives ECG12 with 12 leads over
	 * 8 channels, 500 Hz and gain 500.
	 */
	public boolean init( short[] reply){
		clear();
		short v = reply[0];
		// ecgType sets the lead and flag fields as a side effect, so they are filled before
		// leadType is stored.
		boolean knownType = ecgType(v);
		if(knownType==false){
			initOk=false;
			Log.d(this.getClass().getSimpleName(), "---init---unknown ecgType:"+knownType);
			return initOk ;
		}
		leadType=v;
		v = reply[1];
		int tempv = getEcgSampleValue(v);
		// 0 means an unknown rate code. INVALID also maps to 0 and is rejected by this
		// check.
		if(tempv==0){
			initOk=false;
			return initOk ;
		}
		sampleRateHz=tempv; 
		v = reply[2];
		tempv = getEcgGainValue(v);
		if(tempv==0){
			initOk=false;
			return initOk ;
		}
		gain=tempv;
		v = reply[3];
		// reply[3] packs the flash code and, for acc devices, the acc sample code, and Command
		// extracts each part. An unknown flash code gives null, which leaves size and page at 0.
		int flash = Command.getFlash(v);
		int [] s =getFlashSizeValue(flash);
		int sizeMB=0,pageByte=0;
		if(s!=null){
			sizeMB = s[0];
			pageByte = s[1];
		}
		flashPageByte=pageByte;
		flashSizeMB=sizeMB;
		
		// isAcc here is the value ecgType set from the lead type. The device-type switch below
		// runs later and can change isAcc without this rate being recomputed.
		if(isAcc){//加速度采样
			int acc = Command.getAccSample(v);
			accSampleRateHz = getAccSampleValue(acc);
		}else{
			accSampleRateHz = 0;
		}

		v = reply[4];
		// Device type can override ecgType's flags. E_U08 falls into default, which only breaks,
		// and any other code keeps ecgType's flags.
		switch(v){
		case DEVICE_TYPE__E_B10:
			leadNum=1;
			isEcg			=true;
			isTemp 			=false;
			isAcc 			=true;
			isBat 			=true;
			isTimer 		=false;
			isBluetoothClassic 	=true;
			isBluetoothLE 	 	=true;
			isUsb 			=false;
			 break;
		case DEVICE_TYPE__E_U08:
			leadNum=1;
			isEcg					=true;
			isTemp 					=false;
			isAcc 					=false;
			isBat 					=false;
			isTimer 				=false;
			isBluetoothClassic 		=false;
			isBluetoothLE 	 		=false;
			isUsb 					=true;
		default:
			break;
		}
		deviceType=v;
		// Stored raw, with no range check.
		accModelDirection = reply[5];
		
		initOk= true;
		
		return initOk ;
	}

	/**
	 * Returns false for an unknown code. Each known code sets the ECG parameters, the connection
	 * types, the temp and acc flags, and the battery, timer, flash and sdcard flags.
	 */
	private boolean ecgType(int v){
		switch(v){
		case LEAD_TYPE_ECG1__E_B10:	
			setEcgParam(1,1,new String[]{"Ecg"});		
			setConnectType(true,true,false);	
			setExtendParam(false,true);		
			setFunction(true,false,false,false);
			break;
		case LEAD_TYPE_ECG1__E_H08_bt:	
			setEcgParam(1,1,new String[]{"ECG"});		
			setConnectType(true,true,false);	
			setExtendParam(false,false);		
			setFunction(true,false,false,false);
			break;
		case LEAD_TYPE_ECG3 :
			setEcgParam(3,3,new String[]{"I","II","V5"});		
			setConnectType(true,true,false);	
			setExtendParam(false,true);		
			setFunction(true,false,false,false);
			break;
		case LEAD_TYPE_ECG12 	:
			setEcgParam(12,8,new String[]{"I","II","V1","V2","V3","V4","V5","V6"});	
			setConnectType(true,true,false);	
			setExtendParam(false,true);		
			setFunction(true,false,false,false);
			break;
		case LEAD_TYPE_ECG1__E_U08:
			setEcgParam(1,1,new String[]{"ECG"});		
			setConnectType(false,false,true);	
			setExtendParam(false,false);		
			setFunction(false,false,false,false);
			break;
		case LEAD_TYPE_ECG8__E_B18:
			setEcgParam(8,4,new String[]{"I","II","V1","V5"},true);	
			setConnectType(true,true,false);	
			setExtendParam(false,true);		
			setFunction(true,true,false,true);
			break;
			
		case LEAD_TYPE_ECG1__E_U06:
			setEcgParam(1,1,new String[]{"ECG"});		
			setConnectType(false,false,true);	
			setExtendParam(false,false);		
			setFunction(false,false,false,false);
			break;
			
		case LEAD_TYPE_ECG1__E_H08:
			setEcgParam(1,1,new String[]{"ECG"});		
			setConnectType(false,false,true);	
			setExtendParam(false,false);		
			setFunction(false,false,false,false);
			break;
			
		case LEAD_TYPE_ECG3__E_B12:
			setEcgParam(3,2,new String[]{"I","II"},true);	
			setConnectType(true,true,false);	
			setExtendParam(false,true);		
			setFunction(true,true,false,true);
			break;
		case LEAD_TYPE_ECG8__E_B20:
			setEcgParam(8,4,new String[]{"I","II","V1","V5"},true);	
			setConnectType(true,true,false);	
			setExtendParam(false,true);		
			setFunction(true,true,false,true);
			break;
		case LEAD_TYPE_ECG12__E_B30:
			setEcgParam(12,8,new String[]{"I","II","V1","V2","V3","V4","V5","V6"});	
			setConnectType(true,true,false);	
			setExtendParam(false,true);		
			setFunction(true,true,false,true);
			break;
			default:return false;
		}
		return true;
	}
	private void setEcgParam(int slead ,int schannel, String[]sname) {
		setEcgParam(  slead , schannel,  sname, false);
	}
	/**
	 * Also forces isEcg to true, so every known lead type marks the device as ECG-capable.
	 */
	private void setEcgParam(int slead ,int schannel, String[]sname,boolean sisPacemaker) {
		isEcg 			=true;
		leadNum=slead;
		channelNum = schannel;
		leadName = sname;
		isPacemaker=sisPacemaker;
	}
	private void setConnectType(boolean sisBluetoothClassic,boolean sisBluetoothLE,boolean sisUsb){
		isBluetoothClassic 	=sisBluetoothClassic;
		isBluetoothLE 	=sisBluetoothLE;
		isUsb 			=sisUsb;
	}
	private void setExtendParam(boolean sisTemp,boolean sisAcc) {
		isTemp 			=sisTemp;
		isAcc 			=sisAcc;
	}
	/**
	 * Argument order is battery, timer, flash, sdcard. For example, E_B18 passes (true, true,
	 * false, true).
	 */
	private void setFunction(boolean sisBat,boolean sisTimer,boolean sisFlash,boolean sisSdcard){
		isBat 			=sisBat;
		isTimer 		=sisTimer;
		isFlash 			=sisFlash;
		isSdcard 		=sisSdcard;
	}
	
	/**@return sizeMB ,pageByte*/
	public static  int[] getFlashSizeValue(int v ) {
		int[]s=null;
		switch (v) {
		case	FLASH_8M_256B:
			s= new int[]{8,256 };
			break;
		case	FLASH_16M_256B:
			s= new int[]{16,256 };
			break;
		case	FLASH_32M_256B:
			s= new int[]{32,256 };
			break;
		case	FLASH_1024M_2048B:
			s= new int[]{1024,2048};
			break;
		case	FLASH_NO:
			s= new int[2];
			break;
		}
		
		return s;
	
	}
	public static  int getAccSampleValue(int v) {
		int s=0;
		// 0 -> 50Hz, 1 -> 25Hz
		switch (v) {
		case 0:
			s=50;
			break;
		case 1:
			s=25;
		}
		return s;
	
	}
	/**
	 * Codes 0 to 3 map to 200, 250, 400 and 500. Any other code, INVALID included, gives 0, which
	 * init treats as failure.
	 */
	public	static int getEcgGainValue(int v) {
		switch (v) {
		case  	ECG_GAIN_200	:return 200	;
		case  	ECG_GAIN_250	:return 250	;
		case  	ECG_GAIN_400	:return 400	;
		case  	ECG_GAIN_500	:return 500	;
		case  	INVALID		:return 0	;
		default	:return 0	;
		}

	}
	/**
	 * Unknown codes give 0, which init treats as a rejection. INVALID also returns 0.
	 */
	public	static int getEcgSampleValue(int v) {
		switch (v) {
			case  	ECG_SAMPLE_RATE_100HZ	:return 100	;
			case  	ECG_SAMPLE_RATE_128HZ 	:return 128	;
			case  	ECG_SAMPLE_RATE_200HZ 	:return 200	;
			case  	ECG_SAMPLE_RATE_256HZ 	:return 256	;
			case  	ECG_SAMPLE_RATE_500HZ 	:return 500	;
			case  	ECG_SAMPLE_RATE_512HZ 	:return 512	;
			case  	INVALID	:return 0	;
			default	:return 0	;
			}
	}

}
