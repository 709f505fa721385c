/*
 * Abstract device controller that turns an incoming byte stream into device callbacks and sends
 * request/answer commands back out. Raw bytes arrive through input(), go to a BytePackageSplit
 * built over a DeviceDecoder, and come back as command-id packages in splitedOne. splitedOne
 * forwards each package to the DeviceInput and FlashManageListener, updates the timing fields and
 * clears the pending-answer state. Commands go through tryCommand, which holds a lock, records the
 * expected ids and waits for a CheckAnswer to finish or time out. The Handler turns link messages
 * 2–6 into SocketStateListener calls and resets the shared state. Subclasses supply the transport
 * through isConnected, sentCommand and disconnectFunction.
 */
package com.valbedor.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calnenex.common.Counter;
import com.valbedor.protocol.bytestream.BytePackageSplit;
import com.valbedor.protocol.bytestream.ByteStreamDecoder;
import com.valbedor.audio.bytestream.ByteStreamListener;
import com.valbedor.protocol.bytestream.Command;
import com.valbedor.protocol.bytestream.DeviceDecoder;
import com.valbedor.protocol.bytestream.EcgSignalCallback;
import com.valbedor.protocol.bytestream.FlashManageListener;
import com.valbedor.audio.bytestream.PackageSplitLitsener;
import com.valbedor.protocol.connect.CheckAnswer;
import com.valbedor.protocol.connect.CommandAnswerLisener;
import com.valbedor.protocol.connect.DeviceInput;
import com.valbedor.protocol.connect.SocketStateListener;

/**
 * management devices and commands
 */
public abstract class ControlCenter implements PackageSplitLitsener,
        ByteStreamListener, EcgSignalCallback {
	
	private Context mContext;
	private SocketStateListener mBluetoothStateListener;
	private FlashManageListener mFlashManageListener;
	private ByteStreamListener mRelay;
	private DeviceInput mDeviceInput;
	private CommandAnswerLisener commandAnswerLisener = null;
	private BytePackageSplit mBytePackageSplit;

	private DeviceDecoder mDeviceDecoder;
	/**
	 * Id of the last command written. A zero answer (package 31) reports it and resets it to
	 * NO_COMMAND. A nonzero answer leaves it pending.
	 */
	private byte StateSent = NO_COMMAND;
	/**
	 * Id of the data reply still awaited, or NO_COMMAND. tryCommand uses it to block most commands
	 * while a start (16) is pending. Answer packages in splitedOne reset it without checking which
	 * id was awaited.
	 */
	private byte StateGet = NO_COMMAND;
	/**
	 * Zeroed on a zero answer and on every reset.
	 */
	private long lastCommandInputTime = 0;
	private long lastDataTime = 0;
	/**
	 * Set when the link reports connected and zeroed on connect failure or loss. It is 0 whenever
	 * getConnectTime must report no connection.
	 */
	private long connectStartTime = 0;

	private boolean mIsLeadOff = false;
	public static long SEND_RETRY_TIME = 100;
	/**
	 * Timeout in milliseconds for every command below. Because the field is static and mutable,
	 * changing it affects all instances and all later commands.
	 */
	public static long OUT_TIME = 300;

	/**
	 * Link-state messages by what: 2 read, 3 write, 4 connected, 5 connect failed, 6 lost
	 * connection. Messages 5 and 6 also clear the command state and timestamps, so a later
	 * tryCommand does not see a stale pending start.
	 */
	protected final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 4: // connected
				if (mBluetoothStateListener != null) {
					mBluetoothStateListener.connected();
				}
				connectStartTime = System.currentTimeMillis();
				break;
			case 5: // connect failed
				if (mBluetoothStateListener != null) {
					mBluetoothStateListener.connectFailed();
				}
				StateSent = NO_COMMAND;
				StateGet = NO_COMMAND;
				lastCommandInputTime = 0;
				lastDataTime = 0;
				connectStartTime = 0;
				break;
			case 6: // lost connection
				if (mBluetoothStateListener != null) {
					mBluetoothStateListener.lostConnect();
				}
				StateSent = NO_COMMAND;
				StateGet = NO_COMMAND;
				lastCommandInputTime = 0;
				lastDataTime = 0;
				connectStartTime = 0;
				break;
			case 3: // write
				if (mBluetoothStateListener != null) {
					mBluetoothStateListener.write();
				}
				break;

			case 2: // read
				if (mBluetoothStateListener != null) {
					mBluetoothStateListener.read();
				}
				break;
			}
		}

	};

	static final byte NO_COMMAND = -1;
	
	/* Ecg Data Sample Rate */
	static final byte ECG_SAMPLE_100HZ = 0x00;

	/**
	 * Milliseconds since the last connected message, e.g. a start at 10000 read at 12500 returns
	 * 2500. Returns 0 before any connection and after a failure or loss. connectBreak does not
	 * reset it.
	 */
	public long getConnectTime() {
		if (connectStartTime == 0) {
			return 0;
		}
		return System.currentTimeMillis() - connectStartTime;
	}

	public void setmFlashManageListener(FlashManageListener mFlashManageListener) {
		this.mFlashManageListener = mFlashManageListener;
	}

	private void setCommandAnswerLisener(CommandAnswerLisener commandAnswerLisener) {
		this.commandAnswerLisener = commandAnswerLisener;
	}

	public void setmBluetoothStateListener(SocketStateListener mBluetoothStateListener) {
		this.mBluetoothStateListener = mBluetoothStateListener;
	}

	
	/**
	 * Wires the pipeline: the decoder reports ECG signal events such as leadOff back to this
	 * object, and the splitter reports packages to splitedOne. initDebug runs last, so the
	 * counters exist before the first input() call.
	 */
	public ControlCenter(Context context) {
		
		 mContext = context;
		mDeviceDecoder = new DeviceDecoder();
		mDeviceDecoder.setEcgSignalCallback(this);
		mBytePackageSplit = new BytePackageSplit(115200, mDeviceDecoder); // 115200
		mBytePackageSplit.setmPackageSplitLitsener(this);
		initDebug();
	}

	@Override
	public void leadOff(boolean leadOff) {
		this.mIsLeadOff = leadOff;
		if (mDeviceInput != null) {
			mDeviceInput.leadOff(leadOff);
		}
	}
	
	protected Counter mEcgCounter;
	protected Counter mAccCounter;
	protected Counter mByteCounterPerSec;
	protected Counter mByteCounterPerMin;

	/**
	 * s sets the frame length for the ECG, ACC and per-minute byte counters. The per-second byte
	 * counter only gets the debug switch and keeps its 1-second frame.
	 */
	public void setDebug(int s, boolean b) {
		if (mEcgCounter != null) {
			mEcgCounter.setDebug(b);
			mEcgCounter.setFrameSec(s);
		}
		if (mAccCounter != null) {
			mAccCounter.setDebug(b);
			mAccCounter.setFrameSec(s);
		}
		if (mByteCounterPerSec != null) {
			mByteCounterPerSec.setDebug(b);
		}
		if (mByteCounterPerMin != null) {
			mByteCounterPerMin.setDebug(b);
			mByteCounterPerMin.setFrameSec(s);
		}
	}

	public static final boolean DEBUG = true;

	/**
	 * 获取Debug过程中的 ecg接收数量，以百分比返回与一定时间内的数量的误差百分比，
	 * 
	 * @param expectNumPerSec
	 *            期望每秒的数量
	 * @return 返回误差的 1位小数的百分点，如：0.1% = 0.1。 无有效值时返回 0
	 */
	public float getDebugMessageEcg(int expectNumPerSec) {
		if (mEcgCounter == null) {
			return 0;
		}
		if (expectNumPerSec == 0) {
			return 0;
		}
		if (mEcgCounter.numPerFrame == 0) {
			return 0;
		}

		return ((int) ((mEcgCounter.numPerFrame - expectNumPerSec)
				/ (float) expectNumPerSec * 1000.0f))
				/ 10.0f;
	}

	/**
	 * 获取Debug过程中的信息
	 * 
	 * @return
	 */
	public String getDebugMessage() {
		String error = "";
		StringBuilder builder = new StringBuilder(error);
		builder.append(" bytes:");
		if (mByteCounterPerSec != null) {
			builder.append(mByteCounterPerSec.toString());
		} else {
			builder.append(" ");
		}
		
		builder.append(" / ");
		
		if (mByteCounterPerMin != null) {
			builder.append(mByteCounterPerMin.toString());
		} else {
			builder.append(" ");
		}

		if (mEcgCounter != null) {
			builder.append(" ecg:");
			builder.append(mEcgCounter.toString());
		}
		if (mAccCounter != null) {
			builder.append(" acc:");
			builder.append(mAccCounter.toString());
		}
		if(mIsLeadOff){
			builder.append("(脱落)");
		}

		return builder.toString();
	}

	private void initDebug() {
		// DEBUG is a compile-time true constant, so the constructor always creates these counters.
		if (DEBUG) {
			mEcgCounter = new Counter("EcgCounter");
			mEcgCounter.setFrameSec(60);
			mAccCounter = new Counter("AccCounter");
			mAccCounter.setFrameSec(60);
			mByteCounterPerSec = new Counter("ByteCounterSec");
			mByteCounterPerSec.setFrameSec(1);
			mByteCounterPerMin = new Counter("ByteCounterMin");
			mByteCounterPerMin.setFrameSec(60);
		}
	}

	private void clearDebug() {
		if (DEBUG) {
			if (mEcgCounter != null) {
				mEcgCounter.clear();
			}
			if (mAccCounter != null) {
				mAccCounter.clear();
			}
			if (mByteCounterPerSec != null) {
				mByteCounterPerSec.clear();
			}
			if (mByteCounterPerMin != null) {
				mByteCounterPerMin.clear();
			}
		}
	}

	/**
	 * Tears down the transport first, then clears the pending command state and tells the
	 * DeviceInput the session finished. connectStartTime is left unchanged; only Handler messages
	 * 5 and 6 zero it.
	 */
	public void connectBreak() {
		disconnectFunction();
		StateSent = NO_COMMAND;
		StateGet = NO_COMMAND;
		lastCommandInputTime = 0;
		lastDataTime = 0;
		if (mDeviceInput != null) {
			mDeviceInput.finished();
		}
		clearDebug();
	}

	/**
	 * disconnect previous connection points Be designed to make independent
	 * class
	 */
	public abstract void disconnectFunction();

	public DeviceInput getmDeviceInput() {
		return mDeviceInput;
	}

	public void setmDeviceInput(DeviceInput mDeviceInput) {
		this.mDeviceInput = mDeviceInput;
	}

	/**
	 * Notifies both listeners. This is also the path for package 10 with sub-code 1.
	 */
	public void dataCanel() {
		if (mDeviceInput != null) {
			mDeviceInput.dataCancel();
		}
		if (mFlashManageListener != null) {
			mFlashManageListener.dataCancel();
		}
	}

	@Override
	public void splitedOne(int commandId, short[] strs, int validByteNum) {
		
		if (strs == null) {
			return;
		}
		switch (commandId) {
		
		case -1:
			if (mDeviceInput != null) {
				mDeviceInput.addDataByteNum(validByteNum);
			}
			if (mFlashManageListener != null) {
				mFlashManageListener.dataByteNum(validByteNum);
			}
			break;
			
		case 0:
		case 1:
		case 2:
		case 12:
			if (mDeviceInput != null) {
				mDeviceInput.addEcgPackage(strs);
				mDeviceInput.addDataByteNum(validByteNum);
				if (mFlashManageListener != null) {
					mFlashManageListener.dataByteNum(validByteNum);
				}
			}
			if (mEcgCounter != null) {
				mEcgCounter.countNum(1);
			}
			break;
			
		case 3:
		case 4:
			lastDataTime = System.currentTimeMillis();
			if (mDeviceInput != null) {
				mDeviceInput.addExtPackage(commandId, strs);
				mDeviceInput.addDataByteNum(validByteNum);
				if (mFlashManageListener != null) {
					mFlashManageListener.dataByteNum(validByteNum);
				}
			}
			break;
		case 5:
		case 6:
		case 14:
			lastDataTime = System.currentTimeMillis();
			if (mDeviceInput != null) {
				mDeviceInput.addExtPackage(commandId, strs);
				mDeviceInput.addDataByteNum(validByteNum);
				if (mFlashManageListener != null) {
					mFlashManageListener.dataByteNum(validByteNum);
				}
			}
			if (mAccCounter != null) {
				mAccCounter.countNum(1);
			}
			break;
		case 7:
			// Converts the package contents to epoch milliseconds via Command before passing the
			// time to the DeviceInput.
			long time = Command.getTimeMill(strs);
			if (mDeviceInput != null) {
				mDeviceInput.addTimePackage(time);
				mDeviceInput.addDataByteNum(validByteNum);
				if (mFlashManageListener != null) {
					mFlashManageListener.dataByteNum(validByteNum);
				}
			}
			break;
		case 8:
			lastDataTime = System.currentTimeMillis();
			if (mDeviceInput != null) {
				mDeviceInput.addEcgPackage(strs);
				mDeviceInput.addDataByteNum(validByteNum);
				if (mFlashManageListener != null) {
					mFlashManageListener.dataByteNum(validByteNum);
				}
			}
			break;
		case 9:
			lastDataTime = System.currentTimeMillis();
			if (mDeviceInput != null) {
				mDeviceInput.deviceTouchMarkEvent();
			}
			break;
		case 10:
			lastDataTime = System.currentTimeMillis();
			// Sub-code in the first value. Unlisted sub-codes do nothing beyond the lastDataTime
			// update.
			switch (strs[0]) {
			case 0: // flash data end
				if (mDeviceInput != null) {
					mDeviceInput.dataEnd();
				}
				if (mFlashManageListener != null) {
					mFlashManageListener.dataEnd();
				}
				break;
			case 1: // flash data cancel
				dataCanel();
				break;
			case 2: // touch mark start
				if (mDeviceInput != null) {
					mDeviceInput.addMarkBlockStart(-1);
				}
				break;
			case 3: // touch mark stop
				if (mDeviceInput != null) {
					mDeviceInput.addMarkBlockEnd();
				}
				break;
			case 4: // adjust coefficient changed
				if (mDeviceInput != null) {
					mDeviceInput.setRejust(null);
				}
				break;
			case 5: // no data in flash
				if (mDeviceInput != null) {
					// -1, -1 is the empty range reported when the flash holds no data.
					mDeviceInput.deviceFlashDataIds(-1, -1);
				}
				if (mFlashManageListener != null) {
					mFlashManageListener.deviceFlashDataIds(-1, -1);
				}
				break;
			}
			break;
		case 11:
			// Three package values are combined into one record id that opens a mark block.
			// Sub-code 2 of package 10 opens one with -1 instead.
			int id = ByteStreamDecoder.rebuildRecordIdData(strs[0], strs[1],
					strs[2]);
			if (mDeviceInput != null) {
				mDeviceInput.addMarkBlockStart(id);
			}
			break;
		
		case 15:
			if (mDeviceInput != null) {
				// Each value becomes its own one-element ECG package, so the counter advances by
				// strs.length rather than by 1.
				for(int i=0;i<strs.length;i++){
					mDeviceInput.addEcgPackage(new short[]{strs[i]});
				}
				mDeviceInput.addDataByteNum(validByteNum);
				if (mFlashManageListener != null) {
					mFlashManageListener.dataByteNum(validByteNum);
				}
			}
			if(mEcgCounter!=null){
				mEcgCounter.countNum(strs.length);
			}
			break;
			
		case 18:
			if (mDeviceInput != null) {
				// Only the low byte of each value is kept as a character, e.g. 0x0131 becomes 0x31
				// '1'. Here StateGet is cleared only when a DeviceInput is set.
				char[] cs = new char[strs.length];
				for (int i = 0; i < cs.length; i++) {
					cs[i] = (char) (strs[i]&0x00ff);
				}
				String versionStr = new String(cs);
				mDeviceInput.addVersion(versionStr);
				if (StateGet != NO_COMMAND) {
					StateGet = NO_COMMAND;
					lastDataTime = 0;
				}
			}
			break;
		case 19:
			if (mDeviceInput != null) {
				mDeviceInput.deviceInfo(strs);
			}
			if (StateGet != NO_COMMAND) {
				StateGet = NO_COMMAND;
				lastDataTime = 0;
			}
			break;
		case 21:
			if (StateGet != NO_COMMAND) {
				StateGet = NO_COMMAND;
				lastDataTime = 0;
			}
			final short kb1 = strs[0];
			if (mDeviceInput != null) {
				mDeviceInput.deviceFlashInUsedSize(kb1);
			}
			if (mFlashManageListener != null) {
				mFlashManageListener.deviceFlashInUsedSize(kb1);
			}
			break;
		case 31:
			final short answer = strs[0];
			// 0 is success: the pending sent id is reported to the waiting CheckAnswer and the
			// DeviceInput, then cleared. lastDataTime restarts now only if no data reply is still
			// awaited. Any other value is reported to the DeviceInput, and StateSent stays set.
			if (answer == 0) {
				lastCommandInputTime = 0;
				if (StateGet == NO_COMMAND) {
					lastDataTime = System.currentTimeMillis();
				} else {
					lastDataTime = 0;
				}
				if (commandAnswerLisener != null) {
					commandAnswerLisener.commandAnswer(StateSent, answer);
				}
				if (mDeviceInput != null) {
					mDeviceInput.commandAnswerOk(StateSent);
				}
				StateSent = NO_COMMAND;
			} else {
				if (mDeviceInput != null) {
					mDeviceInput.commandAnswer(StateSent, answer);
				}
			}
			
			Log.d(getClass().getSimpleName(), "ID_ANSWER msg:" + answer);

			break;
		case 23:
			if (StateGet != NO_COMMAND) {
				StateGet = NO_COMMAND;
				lastDataTime = 0;
			}
			if (mDeviceInput != null) {
				mDeviceInput.deviceTime(strs);
			}
			// The converted time is not used further; the log prints the six raw fields.
			long mill = Command.getTimeMill(strs);

			Log.d(getClass().getSimpleName(), "ID_READ_DEVICE_TIME --- "
					+ strs[0] + "-" + strs[1] + "-" + strs[2] + " " + strs[3]
					+ ":" + strs[4] + ":" + strs[5]);
			break;
		case 24:
			String logStr = "unknow";
			final short clearAnswer = strs[0];
			// 0 means cleared and 1 means failed. Other values reach the DeviceInput but call
			// neither FlashManageListener method.
			if (clearAnswer == 0) {
				logStr = "ok";
			} else if (clearAnswer == 1) {
				logStr = "fail";
			}
			if (StateGet != NO_COMMAND) {
				StateGet = NO_COMMAND;
				lastDataTime = 0;
			}
			if (mDeviceInput != null) {
				mDeviceInput.deviceClearMsg(clearAnswer);
			}
			if (mFlashManageListener != null) {
				if( clearAnswer == 0){
					mFlashManageListener.deviceClearMsgOk();
				}else if(clearAnswer == 1){
					mFlashManageListener.deviceClearMsgFailed();
				}
			}
			Log.d(getClass().getSimpleName(), "ID_CLEAR_DEVICE_FLASH :"
					+ logStr + ",msg=" + strs[0]);
			break;
		case 25:
			if (mDeviceInput != null) {
				mDeviceInput.setRejust(strs);
			}
			if (StateGet != NO_COMMAND) {
				StateGet = NO_COMMAND;
				lastDataTime = 0;
			}
			Log.d(getClass().getSimpleName(),
					"ID_READ_ADJUST_COEFFICIENT_ANSWER ");
			break;
		case 27:
			// Six values carry two three-part record ids: the first and last record in device
			// flash.
			int startId = ByteStreamDecoder.rebuildRecordIdData(strs[0],
					strs[1], strs[2]);
			int endId = ByteStreamDecoder.rebuildRecordIdData(strs[3], strs[4],
					strs[5]);
			if (mDeviceInput != null) {
				mDeviceInput.deviceFlashDataIds(startId, endId);
			}
			if (mFlashManageListener != null) {
				mFlashManageListener.deviceFlashDataIds(startId, endId);
			}
			break;
		case 29:
			if (mDeviceInput != null) {
				boolean b = false;
				// A first value of 0 passes true. Any other value passes false.
				switch (strs[0]) {
				case 0:
					b = true;
					break;
				}
				mDeviceInput.add0_5hzFilter(b);
				if (StateGet != NO_COMMAND) {
					StateGet = NO_COMMAND;
					lastDataTime = 0;
				}
			}
			break;
		}

	}

	@Override
	public void stop() {

		isStopBluetooth = true;
	}

	private boolean isStopBluetooth = false;

	public void setOrder() {
	}

	/**
	 * Set the device name
	 * 
	 * @param nameByte
	 * @return
	 */
	public boolean CommandSetBluetoothNameByte(byte[] nameByte) {
		if (!checkNewBluetoothName(nameByte)) {
			return false;
		}
		// In each command below, the first id is the command sent. The second is the data reply
		// awaited, or NO_COMMAND when only the package-31 ack matters.
		return tryCommand((byte) 17, NO_COMMAND,
				Command.makeSetBluetoothNameByte(nameByte), OUT_TIME);
	}
	
	/**
	 * Set 0.5Hz filter to close
	 * 
	 * @return
	 */
	public boolean CommandSet0_5FilterClose() {
		return tryCommand((byte) 29, NO_COMMAND,
				Command.makeSet0_5hzFilterCloseByte(), OUT_TIME);
	}
	
	/**
	 * Set 0.5Hz filter to open
	 * 
	 * @return
	 */
	public boolean CommandSet0_5FilterOpen() {
		return tryCommand((byte) 29, NO_COMMAND,
				Command.makeSet0_5hzFilterOpenByte(), OUT_TIME);
	}
	
	/**
	 * Get 0.5Hz filter status
	 * 
	 * @return
	 */
	public boolean CommandGet0_5FilterState() {
		return tryCommand((byte) 29,
				(byte) 29,
				Command.makeGet0_5hzFilterByte(), OUT_TIME);
	}
	
	/**
	 * Get the software version
	 * 
	 * @return
	 */
	public boolean CommandGetVersion() {
		return tryCommand((byte) 18, (byte) 18,
				Command.makeGetVersionByte(), OUT_TIME);
	}
	

	public boolean CommandStop() {
		return tryCommand((byte) 16, NO_COMMAND,
				Command.makeStopByte(), OUT_TIME);
	}

	public boolean CommandStart() {
		// Awaits 16, so until that clears, tryCommand refuses everything except CommandStop.
		return tryCommand((byte) 16, (byte) 16,
				Command.makeStartByte(), OUT_TIME);
	}

	public boolean CommandGetDeviceInfo() {
		return tryCommand((byte) 19,
				(byte) 19, Command.makeGetDeviceInfoByte(),
				OUT_TIME);
	}

	public boolean CommandReadFlashData() {
		return tryCommand((byte) 20,
				(byte) 20, Command.makeReadFlashDataByte(),
				OUT_TIME);
	}

	/**
	 * Gets the size of Flash usage
	 * 
	 * @return
	 */
	public boolean CommandReadFlashUsedSize() {
		return tryCommand((byte) 21,
				(byte) 21,
				Command.makeReadFlashUsedSizeByte(), OUT_TIME);
	}

	/**
	 * Set the device internal time
	 * 
	 * @return
	 */
	public boolean CommandSetDeviceTime() {
		// Six time fields of the current moment are copied into the set-time command.
		final byte[] times = Command.getTimeByte(System.currentTimeMillis());
		return tryCommand((byte) 22, NO_COMMAND,
				Command.makeSetDeviceTimeByte(times[0], times[1], times[2],
						times[3], times[4], times[5]), OUT_TIME);
	}

	/**
	 * Read the device internal time
	 * 
	 * @return
	 */
	public boolean CommandReadDeviceTime() {
		return tryCommand((byte) 23,
				(byte) 23, Command.makeReadDeviceTimeByte(),
				OUT_TIME);
	}

	/**
	 * Clear Flash memory data
	 * 
	 * @return
	 */
	public boolean CommandClearDeviceFlash() {
		return tryCommand((byte) 24,
				(byte) 24,
				Command.makeClearDeviceFlashByte(), OUT_TIME);
	}

	/**
	 * Set the device adjustment coefficient
	 * 
	 * @param adjust
	 * @return
	 */
	public boolean CommandSetAdjustCoefficient(byte[] adjust) {
		return tryCommand((byte) 25, NO_COMMAND,
				Command.makeSetAdjustCoefficientByte(adjust), OUT_TIME);
	}

	/**
	 * Read the device adjustment coefficient
	 * 
	 * @return
	 */
	public boolean CommandReadAdjustCoefficient() {
		return tryCommand((byte) 26,
				(byte) 26,
				Command.makeReadAdjustCoefficientByte(), OUT_TIME);
	}

	/**
	 * Read the device Flash storage has a data ID range
	 * 
	 * @return
	 */
	public boolean CommandReadDeviceFlashDataIds() {
		return tryCommand((byte) 27,
				(byte) 27,
				Command.makeReadDeviceFlashDataIds(), OUT_TIME);
	}

	/**
	 * Read the device Flash storage in the specified id data
	 * 
	 * @param startId
	 * @param endId
	 * @return
	 * @see CommandReadDeviceFlashDataIds()
	 */
	public boolean CommandReadDeviceFlashDataFromA2B(int startId, int endId) {
		// The id range is packed by ByteStreamDecoder in the form that
		// CommandReadDeviceFlashDataIds reports.
		byte[] data = ByteStreamDecoder.encodeRecordIdData(startId, endId);
		return tryCommand((byte) 28,
				(byte) 28,
				Command.makeReadDeviceFlashDataFromA2B(data), OUT_TIME);
	}

	/**
	 * Try to issue a command, have issued a, will default failure
	 * 
	 * @param sent
	 *            issued
	 * @param get
	 *            receive command
	 * @param bytes
	 *            the command data
	 * @param outtime
	 *            timeout
	 * @return
	 */
	private boolean tryCommand(final byte sent, final byte get,
			final byte[] bytes, final long outtime) {

		synchronized (btWriteBlock) {

			if (!isConnected()) {
				Log.i(getClass().getSimpleName(), "no bt connected");
				return false;
			}
			// while waiting for the start answer, only a stop command may pass
			if (StateGet == 16) {
				// CommandStop is the only shown command with these arguments.
				if (sent != 16
						|| get != NO_COMMAND) {
					return false;
				}
			}
			long startTime = System.currentTimeMillis();

			CheckAnswer answer = new CheckAnswer(new Runnable() {
				@Override
				public void run() {
					StateSent = sent;
					StateGet = get;

					sentCommand(bytes);
				}
			}, sent, outtime);
			setCommandAnswerLisener(answer);
			while (true) {
				if (answer.isFinished()) {
					setCommandAnswerLisener(null);
					answer.destroy();
					return answer.checkOk();
				}
				if (System.currentTimeMillis() - startTime > outtime) {
					setCommandAnswerLisener(null);
					answer.destroy();
					return false;
				}
			}
		}
	}

	/**
	 * @return is the device connection
	 */
	public abstract boolean isConnected();

	/**
	 * @return is data stream is on
	 */
	public abstract boolean isDataStreamOn();

	/**
	 * @return waiting from device answer status
	 */
	public byte getStateGet() {
		return StateGet;
	}

	/**
	 * Issue command from control
	 * 
	 * @param sent
	 *            issued command
	 */
	public abstract void sentCommand(byte[] sent);

	public ByteStreamListener getmRelay() {
		return mRelay;
	}

	public void setmRelay(ByteStreamListener mRelay) {
		this.mRelay = mRelay;
	}

	@Override
	public void input(byte[] bytes, final int count) {
		mBytePackageSplit.split(bytes, count);
		if (mRelay != null) {
			mRelay.input(bytes, count);
		}
		if (DEBUG) {
			if (mByteCounterPerSec != null) {
				mByteCounterPerSec.countNum(count);
			}
			if (mByteCounterPerMin != null) {
				mByteCounterPerMin.countNum(count);
			}
		}
	}

	private Object btWriteBlock = new Object();

	/**
	 * Check is it legal free connection names
	 * 
	 * @param nbytes
	 * @return
	 */
	public static boolean checkNewBluetoothName(String nbytes) {

		if (nbytes == null || nbytes.equals("")) {
			return false;
		}
		if (nbytes.length() > 16) {
			return false;
		}
		for (int i = 0; i < nbytes.length(); i++) {
			if (!is0_9_a_z_A_Z((byte) (nbytes.charAt(i) & 0x00ff))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check is it free legal connection names
	 * 
	 * @param nbytes
	 * @return
	 */
	private boolean checkNewBluetoothName(byte[] nbytes) {
		// Null, empty or longer than 16 bytes fails. Each byte must pass is0_9_a_z_A_Z.
		if (nbytes == null || nbytes.length == 0) {
			return false;
		}
		if (nbytes.length > 16) {
			return false;
		}
		for (int i = 0; i < nbytes.length; i++) {
			if (!is0_9_a_z_A_Z(nbytes[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * ASCII codes of '0', '9', 'a', 'z', 'A' and 'Z'.
	 */
	static final byte dig0 = 48;
	static final byte dig9 = 57;
	static final byte diga = 97;
	static final byte digz = 122;
	static final byte digA = 65;
	static final byte digZ = 90;

	/**
	 * Check is available bytes to the letter
	 * 
	 * @param c
	 * @return
	 */
	public static boolean is0_9_a_z_A_Z(final byte c) {
		// The first test rejects anything outside '0'..'z', including every byte above 127, since
		// Java bytes are signed and those are negative. Inside that span, '_' (95) falls in none
		// of the three ranges and returns false.
		if (c > digz || c < dig0) {
			return false;
		}
		if (c >= dig0 && c <= dig9) {
			return true;
		}
		if (c >= diga && c <= digz) {
			return true;
		}
		if (c >= digA && c <= digZ) {
			return true;
		}
		return false;
	}

}
