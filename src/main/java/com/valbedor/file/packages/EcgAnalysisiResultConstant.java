package com.valbedor.file.packages;

/**
 * Tag bytes for the fields of a 0x17 package, plus name tables for R-wave and rhythm codes.
 */
public class EcgAnalysisiResultConstant {
	public static final byte COUNT_R_POS = 0x00;//0x17 0x00     R波位置    当前R波在整个记录中采样点位置 （单位：个采样点）
	public static final byte HR = 0x01;//0x17 0x01               心率
	public static final byte RR_INTV = 0x02;//0x17 0x02         RR间期  （单位：ms）
	public static final byte R_TYPE = 0x03;//0x17 0x03          R波类型(N,V,S,L,E,T,U)
	public static final byte R_POS = 0x04;//0x17 0x04     						预留
	public static final byte ST_LEVEL_F = 0x05;//0x17 0x05    								预留
	public static final byte R_AMPLITUDE = 0x06;//0x17 0x06  R波振幅
	public static final byte R_TOP = 0x07;//0x17 0x07                                             			预留
	public static final byte ST_VAL = 0x08;//0x17 0x08     ST段抬高或压低量
	public static final byte WAVE_LONG_COUNT = 0x09;//0x17 0x09     							预留
	public static final byte BASE = 0x0A;//0x17 0x0a                                            			预留
	public static final byte P_TOP = 0x0B;//0x17 0x0b       P波	振幅
	public static final byte Q_TOP = 0x0C;//0x17 0x0c       Q波 	振幅
	public static final byte S_TOP = 0x0D;//0x17 0x0d       S波 	振幅
	public static final byte T_TOP = 0x0E;//0x17 0x0e       T波 	振幅
	public static final byte PR_INTV = 0x0F;//0x17 0x0f      PR间期
	public static final byte QR_INTV = 0x10;//0x17 0x10      QR间期
	public static final byte RS_INTV = 0x11;//0x17 0x11      RS间期
	public static final byte RT_INTV = 0x12;//0x17 0x12      RT间期
	public static final byte PLR_INTV = 0x13;//0x17 0x13   	PL-R间期
	public static final byte QLR_INTV = 0x14;//0x17 0x14   	QL-R间期
	public static final byte RSR_INTV = 0x15;//0x17 0x15   	RS-R间期
	public static final byte RTR_INTV = 0x16;//0x17 0x16   	RT-R间期
	/**
	 * 0x17 is QRS_INTV and 0x18 is ECG_RHYTHM_TYPE. Tags 0x19..0x1F and 0x23 are not defined here.
	 */
	public static final byte QRS_INTV = 0x17;//0x17 0x17    预留   	QRS间期
	public static final byte QRS_INTV_MS = 0x20;//0x17 0x20   QRS间期 　　　(单位：ms)
	public static final byte PLR_QLR_INTV_MS = 0x21;//0x17 0x21    PR间期　(单位：ms)
	public static final byte COUNT_R_POS_MS = 0x22;//0x17 0x22 R波位置    该R波在整个记录的时间点位置 （单位：ms）
	public static final byte AF_STATE = 0x24;//0x17 0x24    房颤状态
    
	/**
	 * Index 0 is blank, so R type code 1 maps to "N".
	 */
	static final String[] R_WAVE_TYPE_NAME = {" ","N","V","S","L","E","T","U"};
	/**
	 * The index is the rhythm code, from 0 ("不是联律") to 16 (the last entry).
	 */
	static final String[] RHYTHM_TYPE_NAME = {
		"不是联律",
		"单发室早",
		"室早成对",
		"室速",
		"室性二联律",
		"室性三联律",
		"单发室上早",
		"室上早成对",
		"室上速",
		"室上性二联律",
		"室上性三联律",
		"停搏",
		"房颤",
		"室颤",
		"心律不齐",
		"心动过速",
		"心动过缓"
		};	
	
	/**
	 * Declared int, unlike the other tags, but still usable where a byte tag is expected.
	 */
	public static final int ECG_RHYTHM_TYPE = 0x18;//0x17 0x18   心律失常类型
	
	/**
	 * No range check: any code outside 0..7, including a negative decoded byte, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getRwaveType(int type){
		return R_WAVE_TYPE_NAME[type];
	}
	/**
	 * Valid codes are 0..16. Anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static String getRhythmType(int type){
		return RHYTHM_TYPE_NAME[type];
	}
}
