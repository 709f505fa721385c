/*
 * Encodes bytes into 20-level frames and hands them out three at a time inside a lead-in of bit-1
 * levels. write queues one frame per byte into a RingBuffer, or an idle frame of bit-1s for
 * IDLE_SIGN. readVoltage fills the caller's array with the sync pattern and overlays three queued
 * frames starting at level 36. Nothing leaves the queue until three frames are waiting.
 */
package com.valbedor.audio.uart;

import com.valbedor.audio.io.AudioData;
import com.valbedor.audio.io.RingBuffer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

public class UartOutputStream extends OutputStream implements IoVoltageOutput {
	
	/**
	 * Outside the byte range, so it cannot clash with a real byte: OutputStream.write(byte[], int,
	 * int) passes each byte sign-extended, in -128..127.
	 */
	public static final int IDLE_SIGN = 0xFFFF;

	RingBuffer mRingBuffer2th = new RingBuffer(UART_BYTE_BIT_NUM);
	int mRingBufferReadPoint2th = 0;
	long mLastIndex2th = 0;
	private boolean[] idleByte = null;
	//头同步位
	private boolean[] synHead = synHead(50);

	public UartOutputStream() {
		super();
		mRingBufferReadPoint2th = 0;
		mLastIndex2th = 0;
	}

	@Override
	public void close() throws IOException {
		mRingBufferReadPoint2th = 0;
		mLastIndex2th = 0;
		mRingBuffer2th.clear();
	}

	@Override
	public synchronized void write(int oneByte) throws IOException {
		if(IDLE_SIGN == oneByte){
			writeIdleByte();
		}else{
			addByte((byte) (oneByte & 0xFF));
		}
	}

	@Override
	public synchronized void write(byte[] buffer) throws IOException {
		// A null array queues three idle frames, the number one readVoltage call consumes.
		if(buffer ==null){
			write(IDLE_SIGN);
			write(IDLE_SIGN);
			write(IDLE_SIGN);
		}else{
			super.write(buffer);
		}
	}

	@Override
	public synchronized void write(byte[] buffer, int offset, int count) throws IOException {
		// Same null handling as write(byte[]): three idle frames, one readVoltage call's worth.
		if(buffer ==null){
			write(IDLE_SIGN);
			write(IDLE_SIGN);
			write(IDLE_SIGN);
		}else{
			super.write(buffer, offset, count);
		}
	}

	private void addByte(byte b) {
		boolean[] data = new boolean[UART_BYTE_BIT_NUM];
		byte2UartBits(b, data, 0);
		mRingBuffer2th.addObject(data);
	}

	private void byte2UartBits(byte b, boolean[] array, int offset) {
		int data = b& 0xFF;
		if (array != null && offset >= 0 && offset <= array.length - 1) {
			// An array with room for less than one frame after offset is left unchanged.
			if (array.length - offset < UART_BYTE_BIT_NUM)
				return;
			copyBit0(array, offset);
			boolean ifbit1 = false;
			// Example 0x05: start bit 0 at levels 0-1, bits 0 and 2 as {false, true} at 2-3 and
			// 6-7, the other data bits as {true, false}, and stop bit 1 at 18-19.
			for (int i = 0; i < 8; i++) {
				ifbit1 = ((data >> i & 0x1) == 1);
				if (ifbit1) {
					copyBit1(array,  (i + 1) * 2 + offset);
				} else {
					copyBit0(array, (i + 1) * 2 + offset);
				}
			}
			copyBit1(array, offset + (UART_BYTE_BIT_NUM - 2));
		}
	}

	private void copyBit1(boolean[] data, int offset) {
		data[offset++] = bit1[0];
		data[offset++] = bit1[1];
	}

	private void copyBit0(boolean[] data, int offset) {
		data[offset++] = bit0[0];
		data[offset++] = bit0[1];

	}

	/**
	 * Builds headNum bit-1 pairs, 2 * headNum levels, or returns null for zero or a negative
	 * headNum.
	 */
	private boolean[] synHead(int headNum) {
		if (headNum <= 0)
			return null;
		boolean[] data = new boolean[headNum * 2];
		for (int i = 0; i < headNum; i++) {
			copyBit1(data, i * 2 );
		}
		return data;
	}
	
	public void writeIdleByte(){
		boolean[] oneByte = getIdleByte();
		mRingBuffer2th.addObject(oneByte);
	}
	
	/**
	 * idleByte is not assigned anywhere here, so each call returns a fresh copy of the first 20
	 * sync levels, ten bit-1s.
	 */
	private boolean[] getIdleByte(){
		if(idleByte == null){
			boolean[] data = new boolean[UART_BYTE_BIT_NUM];
			System.arraycopy(synHead, 0, data, 0, UART_BYTE_BIT_NUM);
			return data;
		}else{
			return idleByte;
		}
	}

	@Override
	public boolean readVoltage(boolean[] array) {
		if (array == null)
			return false;
		// Regrows the sync pattern to cover the whole array; a length of 101 gives 51 pairs, 102
		// levels.
		if (array.length > (synHead.length)) {
			synHead = synHead((array.length + 1) / 2);
		}
		return updateBuffer2th(array);
	}

	private boolean updateBuffer2th(boolean[] array) {

		// Reads with temporary pointers and commits them only when all three frames are present. A
		// partial queue therefore stays for the next call, and the array is left untouched.
		int tmpRingBufferReadPoint = mRingBufferReadPoint2th;
		long tmpLastIndex = mLastIndex2th;
		LinkedList<AudioData> queue = new LinkedList<AudioData>();

		for (int i = 0; i < 3; i++) {
			AudioData audioData = mRingBuffer2th.readData(tmpRingBufferReadPoint);
			if (audioData == null)
				return false;
			// An index lower than the last one taken means the slot holds an entry that was
			// already consumed.
			if (audioData.index < tmpLastIndex) {
				return false;
			}
			tmpLastIndex = audioData.index;
			tmpRingBufferReadPoint++;
			if (tmpRingBufferReadPoint >= mRingBuffer2th.getSize()) {
				tmpRingBufferReadPoint = 0;
			}
			
			queue.add(audioData);
		}
		if (queue.size() == 3) {
			fillCommand(array, queue);
			mRingBufferReadPoint2th = tmpRingBufferReadPoint;
			mLastIndex2th = tmpLastIndex;
			return true;
		} else {
			return false;
		}
	}

	void fillCommand(boolean[] array,
			LinkedList<AudioData> queue) {

			 // The array must hold at least 96 levels (36 of lead-in plus three 20-level frames),
			 // or arraycopy throws. Levels after the frames stay as sync 1s.
			 System.arraycopy(synHead, 0, array, 0, array.length);
			
			int current = 0;
			for (AudioData audio : queue) {
				boolean[] command = (boolean[]) audio.data;
				int length = command.length;
				System.arraycopy(command, 0, array, 36 + current,
						length);
				current = current + length;
			}

	}

	/**
	 * The input decoder uses this value minus two, 20, as its minimum number of levels to process.
	 */
	static final int MIN_SYNCHRONIZE_BIT_NUM = 22;
	static final boolean[] bit0 = { true, false };
	static final boolean[] bit1 = { false, true };
	static final int UART_BYTE_BIT_NUM = 20;

	enum State {
		Read, Write
	}
}
