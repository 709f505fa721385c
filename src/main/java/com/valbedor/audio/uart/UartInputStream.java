/*
 * Decodes boolean levels, two per bit, into bytes and serves them through InputStream.read.
 * addVoltageArray runs a two-state machine. In STATE_SYNCHRONIZE it looks for ten consecutive
 * bit-1s. In STATE_READ it decodes 20-level frames, each made of a 0 start bit, eight data bits
 * lowest first and a 1 stop bit, and pushes each good byte into a RingBuffer. A bad frame sends it
 * back to synchronising, and a StateListener hears each change of sync status. Fewer than 20
 * leftover levels are kept in buffer and put in front of the next call's array.
 */
package com.valbedor.audio.uart;

import android.util.Log;

import com.valbedor.audio.io.AudioData;
import com.valbedor.audio.io.RingBuffer;

import java.io.IOException;
import java.io.InputStream;

public class UartInputStream extends InputStream implements IoVoltageInput {

	/**
	 * Limit on the idle bit pairs skipped in STATE_READ before any byte has been decoded.
	 */
	static final int MAX_FIND_DATA_JUMP_BIT = 10;
	
	private StateListener mStateListener;
	
	public UartInputStream(int bufferLength){
		super();
		buffer = new boolean[bufferLength];
	}

	private boolean logSyn = false;
	private boolean logRead = false;
	private RingBuffer mRingBuffer = new RingBuffer(2048);
	/**
	 * Ring buffer slot that read takes next; mLastIndex holds the index of the entry last
	 * returned.
	 */
	private int mRingBufferReadPoint = 0;
	private long mLastIndex = 0;

	private UartIo.State mState = UartIo.State.STATE_SYNCHRONIZE;

	private Object bufferBlock = new Object();
	private boolean[] buffer = null;
	private int keepBitsNum = 0;

	/**
	 * Only state2FindSynHead resets this to 0; its starting value of 12 is already past the limit.
	 */
	private int countFindDataJump = 12;
	private boolean readFirstData = false;
	private boolean mSynOk = false;

	public StateListener getmStateListener() {
		return mStateListener;
	}

	public void setmStateListener(StateListener mStateListener) {
		this.mStateListener = mStateListener;
	}
	
	/**
	 * Moves the read pointer to the slot RingBuffer reports as last and records that slot's index
	 * as the last one seen. The next read then returns that entry, and any older unread bytes are
	 * skipped. If the slot is empty, nothing changes.
	 */
	public void startFromLast(){
		int index = mRingBuffer.getLastPoint();
		AudioData audioData = mRingBuffer.readData(index);
		if(audioData!=null){
			mLastIndex = audioData.index;
			mRingBufferReadPoint = index;
		}
	}

	@Override
	public int read() throws IOException {
		// Never blocks. -1 means the slot is empty or holds an entry whose index is lower than the
		// last one returned, which is how having caught up with the writer shows. Bytes are
		// returned masked to 0..255.
		AudioData audioData = mRingBuffer.readData(mRingBufferReadPoint);
		if (audioData == null)
			return -1;
		if (audioData.index < mLastIndex) {
			return -1;
		}
		mLastIndex = audioData.index;
		mRingBufferReadPoint++;
		if (mRingBufferReadPoint >= mRingBuffer.getSize()) {
			mRingBufferReadPoint = 0;
		}
		byte by = ((Byte) audioData.data).byteValue();
		return by & 0xFF;
	}

	@Override
	public void addVoltageArray(boolean[] volArray) {
		if (volArray == null)
			return;
		///将搜到的漏掉的 并入
		if (keepBitsNum != 0) {
			// Puts the levels stashed by the previous call in front, so a frame split across two
			// arrays still decodes.
			boolean[] data = new boolean[keepBitsNum + volArray.length];
			synchronized (bufferBlock) {
				System.arraycopy(buffer, 0, data, 0, keepBitsNum);
				System.arraycopy(volArray, 0, data, keepBitsNum,
						volArray.length);
				keepBitsNum = 0;
				volArray = data;
			}
		}

		int countDataPoint = 0, remainDataPoint = 0;
		int dataLength = volArray.length;
		// 22 - 2 = 20 levels, one full frame; with fewer, neither state can read every level it
		// indexes.
		if (dataLength < (UartOutputStream.MIN_SYNCHRONIZE_BIT_NUM - 2)) {//数据太少了，存起来
			synchronized (bufferBlock) {
				keepBitsNum = dataLength;
				System.arraycopy(volArray, 0, buffer, 0, keepBitsNum);
				return;
			}
		}

		while (countDataPoint < dataLength) {
			remainDataPoint = dataLength - countDataPoint;
			// Requiring 20 remaining levels on each pass keeps every index below in bounds: sync
			// reads at most offset 19, and a frame uses offsets 0 to 19.
			if (remainDataPoint < (UartOutputStream.MIN_SYNCHRONIZE_BIT_NUM - 2)) {//数据太少了，存起来
				synchronized (bufferBlock) {
					keepBitsNum = remainDataPoint;
					System.arraycopy(volArray, countDataPoint, buffer, 0,
							keepBitsNum);
					return;
				}
			}
			int findValidNumTemp = 0;
			switch (mState) {
			case STATE_SYNCHRONIZE:

				boolean findhead = isSynHead(volArray[countDataPoint],
						volArray[countDataPoint + 1]);
				if (logSyn)
					Log.i(getClass().getSimpleName(), "addVoltageArray"
							+ "--------   STATE_SYNCHRONIZE   findhead="
							+ findhead + ",countDataPoint=" + countDataPoint);
				if (findhead) {// 找到同步头
					boolean nobit1 = false;
					// the head itself counts as the first bit 1
					findValidNumTemp = 1;
					// Counts consecutive low-to-high pairs and stops at ten or at the first other
					// pair. For example, seven 1s followed by a 0 leave findValidNumTemp at 7.
					while (findValidNumTemp < 10
							&& (findValidNumTemp * 2 + countDataPoint <= dataLength)
							&& !nobit1) {
						switch (UartIo.bitState(volArray[countDataPoint
								+ findValidNumTemp * 2], volArray[countDataPoint
								+ findValidNumTemp * 2 + 1])) {
						case UartIo.VOLTAGE_HIGH_2_HIGH:
							nobit1 = true;
							break;

						case UartIo.VOLTAGE_LOW_2_LOW:
							nobit1 = true;
							break;

						case UartIo.VOLTAGE_HIGH_2_LOW:
							nobit1 = true;
							break;

						case UartIo.VOLTAGE_LOW_2_HIGH:
							findValidNumTemp++;
							break;

						}
					}
					// Skips the pairs just examined. A run shorter than ten leaves the state
					// unchanged, and the search resumes at the pair that broke the run.
					countDataPoint += findValidNumTemp * 2;

					if (findValidNumTemp >= 10) {// 找到足够数量的1，可以当做是有头
						mState = UartIo.State.STATE_READ;
						onStateChanged(true);
					}

				} else {
					// No bit-1 starts here, so shift by a single level to try the other pair
					// alignment.
					countDataPoint++;
				}

				break;

			case STATE_READ:

				boolean findDataHead = isDataHead(volArray[countDataPoint],
						volArray[countDataPoint + 1]);
				if (logRead)
					Log.i(getClass().getSimpleName(), "addVoltageArray"
							+ "--------   STATE_READ   findhead=" + findDataHead
							+ ",countDataPoint=" + countDataPoint);
				if (findDataHead) {
					readFirstData = true;
					boolean errData = false;
					// Each data bit is ORed in at its position, lowest first. For example, pairs
					// 1,0,1,0,0,0,0,0 give 1 + 4 = 5. A flat pair (high-high or low-low) marks the
					// frame bad.
					int data = 0;
					// 8 data bits follow the start bit, lowest bit first
					while (!errData && findValidNumTemp < 8) {
						switch (UartIo.bitState(volArray[countDataPoint
								+ (findValidNumTemp + 1) * 2], volArray[countDataPoint
								+ (findValidNumTemp + 1) * 2 + 1])) {
						case UartIo.VOLTAGE_HIGH_2_HIGH:
						case UartIo.VOLTAGE_LOW_2_LOW:
							errData = true;
							break;

						case UartIo.VOLTAGE_HIGH_2_LOW:
							findValidNumTemp++;
							break;

						case UartIo.VOLTAGE_LOW_2_HIGH:
							data += (1 << findValidNumTemp);
							findValidNumTemp++;
							break;

						default:
							break;
						}
					}
					if (errData) {
						state2FindSynHead();
					} else {
						// stop bit after the 8 data bits
						int stopBitPoint = countDataPoint
								+ (UartOutputStream.UART_BYTE_BIT_NUM - 2);
						// Offset 18 is the last pair of the 20-level frame; a byte whose stop bit
						// is not 1 is dropped.
						if (isSynHead(volArray[stopBitPoint],
								volArray[stopBitPoint + 1])) {
							addByte((byte) data);
						}else{
							state2FindSynHead();
						}
					}
					// Advances a whole frame even when the frame was rejected.
					countDataPoint += UartOutputStream.UART_BYTE_BIT_NUM;

				} else {
					// Once a byte has been read, anything other than a start bit at the next frame
					// position means framing was lost.
					if (readFirstData) {
						state2FindSynHead();
					} else {
						// Before the first byte, idle 1s that follow the sync run are skipped one
						// pair at a time.
						countDataPoint += 2;
						countFindDataJump++;
						if (countFindDataJump >= MAX_FIND_DATA_JUMP_BIT) {
							state2FindSynHead();
						}
					}

				}

				break;

			default:
				break;
			}
		}

	}

	/**
	 * Clears the per-frame flags and reports that sync was lost.
	 */
	private void state2FindSynHead() {
		mState = UartIo.State.STATE_SYNCHRONIZE;
		readFirstData = false;
		countFindDataJump = 0;
		if (logSyn)
			Log.i(getClass().getSimpleName(), "同步--------------");
		onStateChanged(false);
	}

	@Override
	public int available() throws IOException {
		return 0;
	}

	@Override
	public void close() throws IOException {
		super.close();
		mRingBufferReadPoint = 0;
		mLastIndex = 0;
		mRingBuffer.clear();
		// Resets the decoder under bufferBlock, the lock that guards the carry-over buffer.
		synchronized (bufferBlock) {
			mState = UartIo.State.STATE_SYNCHRONIZE;
			keepBitsNum = 0;
			countFindDataJump = 0;
			readFirstData = false;
			mSynOk = false;
		}
	}
	
	/**
	 * Calls the listener only when the state differs from the last one recorded. mSynOk is updated
	 * even with no listener, so a listener added later hears only of changes after that.
	 */
	private void onStateChanged(boolean state){
		if(mStateListener !=null){
			if(mSynOk != state){
				mStateListener.onChanged(state);
			}
		}
		mSynOk = state;
	}

	private void addByte(byte b) {
		mRingBuffer.addData(b);
	}

	/**
	 * Matches a bit-1 pair, low then high; used both for the sync run and for the stop bit.
	 */
	private boolean isSynHead(boolean volBefore, boolean volAfter) {

		if (volBefore == UartIo.VOLTAGE_LOW) {
			if (UartIo.bitState(volBefore, volAfter) == UartIo.VOLTAGE_LOW_2_HIGH) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Matches a start bit, which is coded like a bit 0: high then low.
	 */
	private boolean isDataHead(boolean volBefore, boolean volAfter) {
		if (volBefore == UartIo.VOLTAGE_HIGH) {
			if (UartIo.bitState(volBefore, volAfter) == UartIo.VOLTAGE_HIGH_2_LOW) {
				return true;
			}
		}
		return false;
	}
	
	public interface StateListener {

		void onChanged(boolean state);

	}

}
