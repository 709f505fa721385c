/*
 * Holds one buffered package: a group number, a type id and an untyped payload. The reader in
 * DataServiceThread reuses a single instance and calls clear() before each read, so a read that
 * fills nothing leaves the type at TYPE_NO_DATA.
 */
package com.valbedor.common.buffer;

/**
 * 功能：数据处理对象
 *
 */
public class DataStruct {

	public final static int PACKAGE_ID_ECG_1=0;
	public final static int PACKAGE_ID_ECG_3=1;
	public final static int PACKAGE_ID_ECG_8=2;
	public final static int PACKAGE_ID_BAT=0xff000000;
	public final static int PACKAGE_ID_TEMPERATURE=21;
	public final static int PACKAGE_ID_ACCELERATION=22;
	public final static int PACKAGE_ID_ACC_ANALYSIS_RESULT=25;
	public final static int PACKAGE_ID_ECG_ANALYSIS_START=0xff000001;
	public final static int PACKAGE_ID_ECG_ANALYSIS_RESULT=23;
	public final static int PACKAGE_ID_ECG_SIGNAL_LEAD_OFF=0xff000003;
	public final static int PACKAGE_ID_TOUCH=0xff000002;
	public final static int PACKAGE_ID_NOISE=252;
	public final static int PACKAGE_ID_RANGE=253;
	public final static int PACKAGE_ID_MOTION_HR=250;
	public final static int PACKAGE_ID_MOTION_AF=251;
	public final static int TYPE_NO_DATA=16777215;

	/**
	 * In DataServiceThread this is the ECG package count at write time.
	 */
	long packageGroupNum = 0l;
	/**
	 * Its runtime type depends on type; the casts in DataServiceThread.dataCallBack show which
	 * payload goes with which id.
	 */
	Object data;
	int type=TYPE_NO_DATA;

	
	public  DataStruct() {
	}
	/**
	 * Copies the fields but shares the same payload object; a null source leaves an empty
	 * instance.
	 */
	public DataStruct(DataStruct s) {
		if(s!=null){
			set(s.packageGroupNum,s.type, s.data);
		}
	}


	public long getPackageGroupNum() {
		return packageGroupNum;
	}

	public int getType() {
		return type;
	}

	public void set(long packageGroupNum, int type, Object data) {
		this.packageGroupNum = packageGroupNum;
		this.type=type;
		this.data = data;
	}

	public Object getData() {
		return data;
	}
	
	public boolean isNoData(){
		return type == TYPE_NO_DATA;
	}   
	

	public boolean isEcgAnalysisStartPackage() {
		return type==PACKAGE_ID_ECG_ANALYSIS_START;
	}   
	

	/**
	 * Resets to the empty state that isNoData() reports, with no payload.
	 */
	public void clear(){
		set(0,TYPE_NO_DATA,null);
	}
	
	public String toString(){
		StringBuffer s = new StringBuffer();
		s.append("DataObject:");
		s.append(" packageNum=" + packageGroupNum);
		s.append(" type=" + type);
		return s.toString();

	}
}
