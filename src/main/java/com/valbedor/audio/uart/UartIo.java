/*
 * Pairs the decoder and the encoder of a serial link carried as boolean voltage levels, two per
 * bit. Incoming levels go through addVoltage2InputStream to the input stream, which decodes them
 * into bytes for read. Bytes written to the output stream are pulled out as level frames with
 * readVoltageFromOutputStream. The static bitState and voltage constants define the bit coding
 * that both streams share.
 */
package com.valbedor.audio.uart;

import java.io.IOException;

public class UartIo implements UartSockect {
	
	public void setSynListener(UartInputStream.StateListener listener){
		mUartInputStream.setmStateListener(listener);
	}
	
	public void clearInputBuffer(){
		// Moves the input stream's read point to the newest stored byte, so older unread bytes are
		// skipped.
		mUartInputStream.startFromLast();
	}

	public UartIo() {
		// The argument sizes the input stream's carry-over array, which only ever holds fewer than
		// 20 leftover levels.
		mUartInputStream = new UartInputStream(_uartFrequency);
		mUartOutputStream = new UartOutputStream();
	}

	@Override
	public void close() throws IOException {
		mUartInputStream.close();
		mUartOutputStream.close();
	}

	@Override
	public UartInputStream getInputStream() {
		return mUartInputStream;
	}

	@Override
	public UartOutputStream getOutputStream() {
		return mUartOutputStream;
	}

	/**
	 * 数字fsk信号输入
	 */
	public void addVoltage2InputStream(boolean[] volArray) {
		mUartInputStream.addVoltageArray(volArray);
	}

	/**
	 * 读取需要fsk输出的, 由调用方保证填满
	 */
	public boolean readVoltageFromOutputStream(boolean[] volArray) {
		return mUartOutputStream.readVoltage(volArray);
	}

	// -------------------------------------------------------------------------

	private boolean lastVol = VOLTAGE_HIGH;
	private int countVolNum = 0;
	private UartInputStream mUartInputStream;
	private UartOutputStream mUartOutputStream;

	// -------------------------------------------------------------------------

	/**
	 * 判断两个传感器电平的状态
	 */
	public static int bitState(boolean vol1, boolean vol2) {
		// Adds 2 when the first level is high and 1 when the second is high. So (low, high) gives
		// 1, (high, low) gives 2, (high, high) gives 3 and (low, low) gives 0, matching the four
		// constants below.
		return (vol1 == VOLTAGE_HIGH ? VOLTAGE_HIGH_2_LOW
				: VOLTAGE_LOW_2_LOW)
				+ (vol2 == VOLTAGE_HIGH ? VOLTAGE_LOW_2_HIGH
						: VOLTAGE_LOW_2_LOW);
	}

	public static boolean isBit0(int valbedorBit) {
		return valbedorBit == VOLTAGE_HIGH_2_LOW;
	}

	public static boolean isBit1(int valbedorBit) {
		return valbedorBit == VOLTAGE_LOW_2_HIGH;
	}

	public static final boolean VOLTAGE_HIGH = true;
	public static final boolean VOLTAGE_LOW = false;

	public static final boolean BIT_0 = VOLTAGE_LOW;
	public static final boolean BIT_1 = VOLTAGE_HIGH;

	/**
	 * A bit 1 is sent as low then high (value 1) and a bit 0 as high then low (value 2); the two
	 * flat codes are treated as invalid bits.
	 */
	public static final int VOLTAGE_LOW_2_LOW = 0;
	public static final int VOLTAGE_LOW_2_HIGH = 1;
	public static final int VOLTAGE_HIGH_2_LOW = 2;
	public static final int VOLTAGE_HIGH_2_HIGH = 3;

	private final int _ioSampleFrequency = 44100;
	private final int _uartFrequency = 10204;

	/**
	 * The input decoder uses the same count, written as a literal 10, to accept a sync run.
	 */
	public static final int SYNCHRONIZE_BIT_NUM = 10; // 同步阶段连续1数量
	
	final static boolean[] volLow1bit = { false }; //每个周期的数字量0
	final static boolean[] volLow2bit = { false, false }; //每个周期的数字量00
	final static boolean[] volHigh1bit = { true }; //每个周期的数字量1
	final static boolean[] volHigh2bit = { true, true };//每个周期的数字量11

	public static enum State {
		STATE_SYNCHRONIZE, STATE_READ
	}

}
