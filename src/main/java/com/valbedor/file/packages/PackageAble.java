/*
 * Shared framing constants, plus the bit packing used for event time offsets and 30-bit signed
 * samples.
 */
package com.valbedor.file.packages;

public class PackageAble {

	public static final byte SIGN = (byte) 0xFF;// 包头标志字节

	public static final byte[] HEAD_SIGN = new byte[] { SIGN, SIGN };

	static final byte TYPE_BYTE_NUM = 1;
	static final byte LEN_BYTE_NUM = 2;

	/**
	* @Title: intTo2Short
	* @Description: 将int数字拆成两个15位的short
	* @return short[] 返回类型
	*/
	public static short[] intTo2Short(int timeOffsetFromNow) {

		short []timeArray = new short[2];

		// Splits the value into high and low 15-bit halves, which short2int joins back together,
		// so 40000 becomes {1, 7232} and back again.
		timeArray[0]	= (short) ((timeOffsetFromNow >>> 15) & 0x7FFF);
		timeArray[1]	= (short) (timeOffsetFromNow & 0x7FFF);
		
		return timeArray;
	}
	
	/**
	 * 30位补码转int
	 */
	public static int complement30bit(int data)
	{
		data = data&0x3FFFFFFF;
		// Bit 29 is the sign, so an input with all 30 bits set returns -1.
		if((data&0x20000000) == 0x20000000)
		{
			//负数
			return -(((~data)+1)&0x1fffffff);
		}
		else
			return data;//正数是不变的
	}
	
	public static int short2int(short s1,short s2)
	{
		return (s1&0x7FFF)<<15 | s2&0x7FFF;
	}
	
}
