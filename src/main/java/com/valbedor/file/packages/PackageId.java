/*
 * Package id bytes shared by the encoders and PackageDecoder. PackageDecoder sends the four ECG
 * ids, together with the id, to one decoder and has no case for PACKAGE_ID_RR.
 */
package com.valbedor.file.packages;

/**
 * 所有类型数据包的id
 * 
 * 
 */
public interface PackageId {

	public static final byte PACKAGE_ID_ECG_1 = 0x00;
	public static final byte PACKAGE_ID_ECG_3 = 0x01;
	public static final byte PACKAGE_ID_ECG_8 = 0x02;
	public static final byte PACKAGE_ID_ECG_4 = 0x03;
	public static final byte PACKAGE_ID_TEMPERATURE = 0x15;
	public static final byte PACKAGE_ID_ACCELERATION = 0x16;

	public static final byte PACKAGE_ID_ECG_ANALYSIS_RESULT = 0x17;
	public static final byte PACKAGE_ID_RR = 0x18;
	public static final byte PACKAGE_ID_ACC_ANALYSIS_RESULT = 0x19;// 分析后
	public static final byte PACKAGE_ID_EVENT = 0x1a;// 事件


}
