/*
 * Decodes and checks the payload of one packet. The payload starts at its length byte, followed by
 * a type byte, the data bytes and a checksum byte. Each data field is built from 7-bit groups
 * taken from byte pairs. Every typed getter first confirms a fixed length byte and the checksum,
 * and returns null when either check fails, so a caller can treat null as a lost packet. Static
 * helpers then turn the raw codes into scaled floats: acceleration, temperature, ECG gain, vector
 * sums and derived ECG leads. encodeRecordIdData packs two record ids in the same 7-bit form.
 */
package com.valbedor.protocol.bytestream;

import android.util.Log;

public class ByteStreamDecoder {

	public static final byte  ECG_1 = (byte) (0x00);	//1通道EDF
	public static final byte  ECG_3 = (byte) (0x01);	//3通道EDF
	public static final byte  ECG_8 = (byte) (0x02);	//8通道EDF
	public static final byte  ECG_4 = (byte) (0x0c);	//4通道EDF
	public static final byte  BAT = (byte) (0x03);		//电池信息
	public static final byte  BAT_TEMP = (byte) (0x04);	//电池和温度信息
	public static final byte  BAT_ACC = (byte) (0x05);	//电池加速度信息
	public static final byte  BAT_TEMP_ACC = (byte) (0x06);	//电池温度加速度信息
	public static final byte  TIMER = (byte) (0x07);		//时间信息
	public static final byte  ECG_1_LONG = (byte) (0x08);
	public static final byte  DEVICE_TOUCH_MARK_EVENT = (byte) (0x09);		//打点信号
	public static final byte  STREAM_MSG = (byte) (0x0A);		//发来的消息
	public static final byte  RECORD_ID = (byte) (0x0B);		//ID
	public static final byte  ACC = (byte) (0x0E);		//ACC
	public static final int HR = 16; //心率
	public static final byte  ECG_1_8 = (byte) (0x0F);	//8通道(1:4)EDF
	public static final byte  PU0 = (byte) (0x00);
	public static final byte  LR0 = (byte) (0x01);
	public static final byte  PD0 = (byte) (0x02);
	public static final byte  LL0 = (byte) (0x03);
	public static final byte  PU1 = (byte) (0x04);
	public static final byte  LR1 = (byte) (0x05);
	public static final byte  PD1 = (byte) (0x06);
	public static final byte  LL1 = (byte) (0x07);


	
	public static final float DEFALUT_BIT_ACC_VALUE = 0.0039F;

	/**
	 * 21 bits, which is three 7-bit groups of a record id.
	 */
	static final int RECORD_ID_MASK = 0x1FFFFF;

	/**
	 * Midpoint of the 12-bit ECG code. rebuildEcgData subtracts it, so decoded samples fall in
	 * -2048..2047.
	 */
	public static final short ECG_BASELINE = 2048;

	/**
	 * 校验和
	 * @param data
	 * @param start
	 * @return
	 */
	public static boolean checkSum(byte[]data,int start){
		// Sums the bytes from the length byte up to just before the checksum, modulo 256, and
		// compares the result with the byte at start+lens. Example: 03 09 00 gives 0x0C, so the
		// packet must end with 0x0C.
		int lens = data[start]&0xff;
		//第一个字节为DataLen =>lens
		//最后一个字节为sum，其余字节求和，即data[0...lens -1]
		byte pkSum = data[start+lens];
		byte dataSum = 0;
		for(int i = 0; i < lens; i++){
			// 0xFF is the head byte, so it cannot appear inside a valid packet.
			if (data[start + i] == -1){
				Log.v("ByteStreamDecoder", "checkSum data["+(start + i)+"]="+(data[start+i]&0xFF));
				return false;
			}
			dataSum += (data[start+i]&0xff);
		}
		//校验和不能为0xFF，改为0xFE
		if(dataSum == (byte)0xFF){
			dataSum --;
		}
		if(dataSum == pkSum){
			return true;
		}
		Log.v("ByteStreamDecoder", "checkSum checkSum="+((byte)dataSum&0xff) +",inputSum="+(pkSum&0xff));
		for(int i = 0; i < lens; i++){
			Log.v("ByteStreamDecoder", "checkSum data["+(i)+"]="+(data[start+i]&0xFF));
		}
		return false;
	}
	
	
	/**
	 * Compares the packet's length byte, read unsigned, with the expected length.
	 */
	public static boolean checkPackageLens(byte[] packageBuf, int startIndex, int len){
		return (packageBuf[startIndex]&0xFF) == len;
	}
	
	
	/**
	 * 标记包，长度为3
	 * @param packageBuf
	 * @param startIndex
	 * @return 校验通过返回[1]
	 */
	protected static short[] getMark(byte[] packageBuf,int startIndex){
		// Layout: length 3, type, one data byte, checksum. Only the presence of a valid packet
		// matters, so the returned value is always 1.
		int lenghtLegal = 3;
		if(!checkPackageLens(packageBuf, startIndex, lenghtLegal)){
			return null;
		}
		if(!checkSum(packageBuf, startIndex)){
			return null;
		}
		return new short[]{(short)1};
	}
	
	/**
	 *长度为3，1 个有效数据
	 * @param packageBuf
	 * @param startIndex
	 * @return
	 */
	protected static short[] getData(byte[] packageBuf,int startIndex){
		int lenghtLegal = 3;
		if(!checkPackageLens(packageBuf, startIndex, lenghtLegal)){
			return null;
		}
		if(!checkSum(packageBuf, startIndex)){
			return null;
		}
		// The data byte is read unsigned, so the result is 0..255.
		return new short[]{(short)(packageBuf[startIndex+2]&0xFF)};
	}
	
	/**
	 *长度为5，3 个有效数据
	 * @param packageBuf
	 * @param startIndex
	 * @return
	 */
	protected static short[] getRecordIdData(byte[] packageBuf,int startIndex){
		int lenghtLegal = 5;
		if(!checkPackageLens(packageBuf, startIndex, lenghtLegal)){
			return null;
		}
		if(!checkSum(packageBuf, startIndex)){
			return null;
		}
		int t = startIndex+2;
		// Each byte keeps 7 bits. rebuildRecordIdData joins the three into one 21-bit id.
		return new short[]{(short)(packageBuf[t]&0x7f),(short)(packageBuf[t+1]&0x7f),(short)(packageBuf[t+2]&0x7f)};
	}
	
	/**
	 * 
	 * @param packageBuf
	 * @param startIndex
	 * @return
	 */
	protected static short[] batTemp(byte[] packageBuf,int startIndex){
		int lenghtLegal = 5;
		if(!checkPackageLens(packageBuf, startIndex, lenghtLegal)){
			return null;
		}
		if(!checkSum(packageBuf, startIndex)){
			return null;
		}
		int t = startIndex+2;
		int temp = rebuildTemperatureData(packageBuf[t+1], packageBuf[t+2]);
		// The battery byte is sign-extended into the short. The temperature is a 13-bit code taken
		// from the next two bytes.
		short []data = new short[]{packageBuf[t],(short)temp};
		return data;
	}
	
	protected static short[] ecg(byte[] packageBuf,int startIndex, int channel){
		//2+channel*2
		int lenghtLegal = 2 + channel * 2;
		if(!checkPackageLens(packageBuf, startIndex, lenghtLegal)){
			return null;
		}
		if(!checkSum(packageBuf, startIndex)){
			return null;
		}
		int t = startIndex+1;

		short []data = new short[channel];
		
		for(int i = 0; i< data.length;i++){
			int checkCode = t + i * 2;
			// The high byte of channel i is at start+2+2i and the low byte follows it.
			int val = rebuildEcgData(packageBuf[checkCode+1],packageBuf[checkCode + 2]);
			data[i] = (short) val;
		}
		return data;
	}
	
	/**
	 * Reports true if bit 5 of any channel's high byte is set. It does no length or checksum test
	 * of its own.
	 */
	protected static boolean checkLeadOff(byte[] packageBuf,int startIndex, int channel){
	
		int t = startIndex+1;
		for(int i = 0; i< channel;i++){
			int checkCode = t + i * 2;
			if(checkLeadOffByte(packageBuf[checkCode + 1])){
				return true;
			}
		}
		return false;
		
	}
	

	
	protected static  short[] getTime(byte[] packageBuf,int startIndex){
		int lenghtLegal = 8;
		if(!checkPackageLens(packageBuf, startIndex, lenghtLegal)){
			return null;
		}
		if(!checkSum(packageBuf, startIndex)){
			return null;
		}
		
		int t = startIndex+2;
		short []data = new short[6];
		for(int i = 0; i< data.length;i++){
			// The six time bytes sit at start+2..start+7 and are copied sign-extended.
			data[i] = packageBuf[i + t];
		}
		return data;
		
	}
	protected static short[] batTempAcc(byte[] packageBuf,int startIndex){
		// Layout after the type byte: battery at +2, temperature at +3..+4, then three axis pairs
		// at +5..+10, with the checksum at +11.
		int lenghtLegal = 8 + 3;
		if(!checkPackageLens(packageBuf, startIndex, lenghtLegal)){
			return null;
		}
		if(!checkSum(packageBuf, startIndex)){
			return null;
		}
		int t = startIndex+2;
		short []data = new short[5];
		data[0] = packageBuf[t]; //bat
		int temp = rebuildTemperatureData(packageBuf[t+1], packageBuf[t+2]);
		data[1] = (short)temp;
		t = t + 3;
		for(int i = 0; i< 3;i++){
			int checkCode = t + i * 2;
			int val = rebuildAccelerate(packageBuf[checkCode],packageBuf[checkCode + 1]);
			data[i+2] = (short)val;
		}

		return data;
	}
	
	protected static short[] acc(byte[] packageBuf,int startIndex){		
		int lenghtLegal = 8;
		if(!checkPackageLens(packageBuf, startIndex, lenghtLegal)){
			return null;
		}
		if(!checkSum(packageBuf, startIndex)){
			return null;
		}
		// Three axis pairs at +2..+7, each decoded to an unsigned 10-bit code in 0..1023.
		int t = startIndex+2+0;
		short []data = new short[3];
		for(int i = 0; i< 3;i++){
			int checkCode = t + i * 2;
			int val = rebuildAccelerate(packageBuf[checkCode],packageBuf[checkCode + 1]);
			data[i] = (short)val;
		}

		return data;
	}
	
	/**
	 * 将两个21bit的record id各拆成三个字节
	 * @param a
	 * @param b
	 * @return
	 */
	public static byte[] encodeRecordIdData(int a, int b){
		// Each id is split into three 7-bit bytes, high group first. Every byte is 0..127 and so
		// never equals the 0xFF head. Example: 16513 becomes 1, 1, 1.
		byte[] data = new byte[6];
		a &= RECORD_ID_MASK;
		b &= RECORD_ID_MASK;
		int t = (byte) ((a >> 14) & 0x7F);
		data[0] = (byte) t;
		t = (byte) ((a >> 7) & 0x7F);
		data[1] = (byte) t;
		t = (byte) (a & 0x7F);
		data[2] = (byte) t;

		t = (byte) ((b >> 14) & 0x7F);
		data[3] = (byte) t;
		t = (byte) ((b >> 7) & 0x7F);
		data[4] = (byte) t;
		t = (byte) (b & 0x7F);
		data[5] = (byte) t;

		
		StringBuffer sb = new StringBuffer();
		sb.append("ids:");
		for(int i = 0; i< data.length;i++){
			sb.append(i+","+data[i]+";");
		}
		return data;
	}

	static boolean checkLeadOffByte(byte data) {
		int result = (data >> 5) & 0x01;
		return result == 1;
	}

	public static int rebuildRecordIdData(short data1, short data2, short data3) {
		// The inverse of that split. Example: 1, 1, 1 gives (1<<14)|(1<<7)|1 = 16513.
		return ((data1 & 0x7f) << 14) | (((data2 & 0x7f) << 7)) | (data3 & 0x7f);
	}

	static int rebuildEcgData(byte byteHigh, byte byteLow) {
		// Takes 5 bits of the high byte and 7 bits of the low byte. Example: 0x10, 0x00 gives
		// 2048, which minus the baseline is 0.
		int code = (byteHigh & 0x1f) << 7;
		code = code | (byteLow & 0x7f);
		return code - ECG_BASELINE;
	}

	static int rebuildTemperatureData(byte byteHigh, byte byteLow) {
		// Takes 6 high bits and 7 low bits, a 13-bit code in 0..8191.
		int code = (byteHigh & 0x3f) << 7;
		code = code | (byteLow & 0x7f);
		return code;
	}

	static int rebuildAccelerate(byte byteHigh, byte byteLow) {
		int code = (byteHigh & 0x07) << 7;
		code = code | (byteLow & 0x7f);
		return code;
	}
	
	static int rebuildAccelerateData(byte byteHigh, byte byteLow) {
		int code = (byteHigh & 0x07) << 7;
		code = code | (byteLow & 0x7f);
		// Bit 6 of the high byte gives the sign, and the magnitude is the 10-bit code.
		int sign = (byteHigh & 0x40) == 0x40?-1:1;
		return code * sign;
	}
	
	static int rebuildAccelerateDataG(byte byteHigh, byte byteLow) {
		int code = (byteHigh & 0x07) << 7;
		code = code | (byteLow & 0x7f);
		// Bit 9 of the 10-bit code is a two's-complement sign. Example: 0x3FF becomes 0x3FE, its
		// inverse within 10 bits is 1, and the result is -1.
		if((byteHigh&0x04) == 0x04){
			code--;
			int value = ~code& 0x3FF;
			code = 0- value;
		}
		return code;
	}
	
	static float changeValueC2F(float data){
		return (data * 9f / 5f) + 32f;
	}


	public static float floatAcc(int data, float sensitive){
		return data * sensitive;
	}
	
	public static float floatEcgAdjustCoefficient(short coeff){
		return (float)coeff/ 1000f;
	}
	
	public static float floatTemp(int data, boolean isC){
		float result = 0;
		// Codes 0..999 are tenths of a degree and 1000..5010 are hundredths, so both 365 and 3650
		// give 36.5. Any other code stays 0, which becomes 32 in Fahrenheit.
		if(data >= 0 && data < 1000){
			result = data / 10f;
		}
		else if(data >= 1000 && data <= 5010){
			result = data / 100f;
		}
		if(isC){
			return result;
		}
		return changeValueC2F(result);
	}
	
	public static float vectorSum(float x, float y, float z ){
		return (float) Math.sqrt(x * x + y * y +z * z);
	}
	
	public static int rejustTemp(int data, short[] coefficientLow, short[] coefficientHigh){
		// 0x1F5 passes through unchanged. Hundredths codes in 3499..3801 are clamped to 3500..3800
		// and shifted by coefficientHigh. Tenths codes in 249..451 are clamped and shifted by
		// coefficientLow. Every other code becomes 0x1F5.
		if(data == 0x1F5 ){
			return 0x1F5;
		}
		else if(data >= 3499 && data <= 3801 ){
			//coefficient data: 35.0 ---- 38.0
			if(data == 3499){
				data = 3500;
			}
			if(data == 3801){
				data = 3800;
			}
			if(data >= 3500 && data <= 3800 ){
				// One entry per 0.1 degree. Example: 3655 gives 365-350 = 15, so coefficientHigh
				// must hold 31 entries.
				int index = data/10 - 350;
				if(coefficientHigh != null){
					short coeff = coefficientHigh[index];
					data = (short) (data + coeff);
				}
			}
			
		}
		else{
			//coefficient data: 25.0 ---- 45.0
			if(data >= 249 && data <= 451 ){
				if(data == 249){
					data = 250;
				}
				if(data == 451){
					data = 450;
				}
				if(data >= 250 && data < 450 ){
					// Only 250..449 is adjusted, giving indexes 0..19. A code of 450 is kept
					// unchanged.
					int index = data/10 - 25;
					if(coefficientLow != null){
						short coeff = coefficientLow[index];
						data = (short) (data + coeff);
					}
				}
				
			}
			else{
				data = 0x1F5;
			}
		}
		
		return data;
	}
	
	public static short[] ecgDataReadjust(short[] origin, float coeff){
		int outChannel = origin.length;
		short[] target = new short[outChannel];
		for(int i = 0; i< target.length;i++){
			// Scales each channel and rounds to the nearest integer. A coefficient from
			// floatEcgAdjustCoefficient, such as 1050 giving 1.05, is meant for this.
			target[i] = (short) Math.round(origin[i] * coeff);
		}
		return target;
	}

	public static short[] int8to12(short[] int8, short singleDimension) {
		short[] data12 = new short[12];
		int data1 = int8[0] - singleDimension;
		int data2 = int8[1] - singleDimension;
		int I = data1;
		int II = data2;
		int III = II - I;
		int aVR = -(I + II) / 2;
		int aVL = I - II / 2;
		int aVF = II - I / 2;
		data12[0] = int8[0];
		data12[1] = int8[1];

		data12[2] = (short) (III + singleDimension);
		data12[3] = (short) (aVR + singleDimension);
		data12[4] = (short) (aVL + singleDimension);
		data12[5] = (short) (aVF + singleDimension);

		data12[6] = int8[2];
		data12[7] = int8[3];
		data12[8] = int8[4];
		data12[9] = int8[5];
		data12[10] = int8[6];
		data12[11] = int8[7];
		return data12;
	}
	
	public static short[] int8to12(short[] int8){
		return int8to12(int8, ECG_BASELINE);
	}

	
	public static void test(){
	}
	
}
