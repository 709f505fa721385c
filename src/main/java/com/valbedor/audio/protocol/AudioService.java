/*
 * Drives a device on the audio jack: a background read thread pulls bytes from AudioIo's input
 * stream, BytePackageSplit cuts them into typed packages, and the package listener either hands
 * them to the DecodeListener or, while connecting, completes the handshake. Connecting is a state
 * machine: connectAudioDevice sets SYN, AudioIo's connectOk moves to STEP_1, and each read-loop
 * round re-applies the step's voltage pair and command until a reply arrives or CONNECT_TRY_MAX_MS
 * passes. Outgoing bytes are queued to a Handler rather than written directly. The state lives
 * under this object's monitor; command answers use commandAnswerLock. Step timeouts advance only
 * while the read thread started by start is running.
 */
package com.valbedor.audio.protocol;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valbedor.audio.bytestream.BytePackageSplit;
import com.valbedor.audio.bytestream.PackageSplitLitsener;
import com.valbedor.audio.io.AudioIo;
import com.valbedor.audio.io.AudioSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AudioService {

	
	public static final int CONNECT_MODE_AUTO = 0;
	public static final int CONNECT_MODE_SET = 1;

	public static final int CONNECT_STATE_IDLE = 0;// 空闲
	public static final int CONNECT_STATE_SYN = 1;// 还未发送数据
	public static final int CONNECT_STATE_STEP_1 = 2;// 第一次尝试状态
	public static final int CONNECT_STATE_STEP_2 = 3;
	public static final int CONNECT_STATE_STEP_3 = 4;
	public static final int CONNECT_STATE_STEP_4 = 5;
	public static final int CONNECT_STATE_TRY_END = 6;// 全部尝试完，失败
	public static final int CONNECT_STATE_CONNECTED = 7;// 已连接




	/**
	 * Time allowed for one voltage step before auto mode moves on or set mode fails, measured from
	 * connectTryStartTime.
	 */
	public static final int CONNECT_TRY_MAX_MS = 3000;
	/** 每两个一组：输出高电平、输入高电平 */
	static final boolean VOLTAGE_STATE[] = { true, true, true, false, false,
			true, false, false }; 
	public CommandAnswer getmCommandAnswer() {
		return mCommandAnswer;
	}
	/**
	 * Guarded by commandAnswerLock because splitedOne reads it on the read thread.
	 */
	public void setmCommandAnswer(CommandAnswer mCommandAnswer) {
		synchronized (commandAnswerLock) {
			this.mCommandAnswer = mCommandAnswer;
		}
		
	}
	/**  0-耳机接口电流  1.OMTP 2.CITA */
	public static final int HEADSET_CONNECTOR_CURRENT = 0;
	public static final int HEADSET_CONNECTOR_OMTP = 1;
	public static final int HEADSET_CONNECTOR_CITA = 2;
	public static final int ECG_TIMEOUT_MS=3000;
	private CommandAnswer  mCommandAnswer;
	private int state = CONNECT_STATE_IDLE;
	/** 初始化设备的尝试次序 自动检测 */
	private int mode = CONNECT_MODE_AUTO;
	private DecodeListener mDecodeListener;
	private long connectTryStartTime = 0;
	private ByteStreamDecoder mByteStreamDecoder = new ByteStreamDecoder();
	private int count = 0;
	private int max = 0;
	private long countBytes = 0;
	private long connectStartTime = 0;
	private Thread mReadThread;
	private boolean running = false;
	Object commandAnswerLock = new Object();
	private SocketStateListener mSocketStateListener;
	/**
	 * Bridges AudioIo's link events into the handshake; events are acted on only in SYN or
	 * CONNECTED, and one arriving mid-handshake is ignored.
	 */
	AudioIo.ConnectListener audioConnectListener = new AudioIo.ConnectListener() {

		@Override
		public void connectOk() {
			if (state==CONNECT_STATE_SYN) {
				tryConnect();
			}
		}

		@Override
		public void connectFailse() {
			if (state == CONNECT_STATE_SYN) {
				connectFailed();
			} else if (isConnected()) {
				connectLost();
			} else if (isConnecting()) {
			}
		}
	};
	long sleepMax = 50;
	Runnable readBytes = new Runnable() {
		public void run() {
			long constime = System.currentTimeMillis();
			countBytes = 0;
			byte[] bytes = new byte[1024];
			Thread self = Thread.currentThread();
			// The loop runs until stop clears running or start replaces mReadThread, so an old
			// thread from a quick stop/start cycle exits on its own.
			while (isCurrentReader(self)) {
				long temp = System.currentTimeMillis();
				try {
					// Each chunk is copied to an exact-length array, so the splitter never sees
					// stale bytes left in the 1024-byte buffer.
					int read = mInputStream.read(bytes);
					if (read > 0) {
						byte[] readbuffer = new byte[read];
						System.arraycopy(bytes, 0, readbuffer, 0, read);
						countBytes += read;
						mBytePackageSplit.split(readbuffer, read);
					}
					long now = System.currentTimeMillis();
					if (((now - constime) / 1000f) > 1) {
						constime = now;
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!isCurrentReader(self))
					break;
				// Connection upkeep runs on this thread; timeouts and step changes happen only
				// here.
				if (isConnected()) {
					nothing();
				} else if (isConnecting()) {
					checkConnectingState();
				}
				if (!isCurrentReader(self))
					break;
				// 每轮总耗时不超过 sleepMax
				long cost = System.currentTimeMillis() - temp;
				// Keeps each round near sleepMax: with the default 50 and 12 ms spent, it sleeps
				// 38 ms; an overlong round sleeps 0.
				long sleepTime = sleepMax - cost;
				sleepTime = sleepTime > 0 ? sleepTime : 0;
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
			synchronized (AudioService.this) {
				// A thread that start has already replaced returns here, so it cannot stop the new
				// AudioIo or reset the new state.
				if (mReadThread != self)
					return;
				mAudioIo.stop();
				state = CONNECT_STATE_IDLE;
				mPackageSplitLitsener.stop();
				count = 0;
			}
		}

	};

	long lastEcgPackageTime = 0;

	PackageSplitLitsener mPackageSplitLitsener = new PackageSplitLitsener() {

		@Override
		public void splitedOne(int type, short[] array, int size) {
			if (type==0x10) {
				Log.e("AudioService","splitedOne -- type="+type);
			}
			if (array==null) {
				return;
			}
			if (isConnected()) {
				Log.i("AudioService","isConnected     splitedOne -- type="+type);
				// Reset on every package, so getecgdata says whether the latest package was ECG
				// data, which nothing() depends on.
				getecgdata=false;
				if (mDecodeListener == null)
					return;
				switch (type) {
				case 0:
					mDecodeListener.addEcgPackage(array);
					getecgdata = true;
					break;
				case 18:
					// Only the low byte of the first sample carries the value.
					mDecodeListener.addSn1((byte) (0xff & array[0]));
					break;
				case 19:
					mDecodeListener.addSn2((byte) (0xff & array[0]));
					break;
				case 20:
					mDecodeListener.addSn3((byte) (0xff & array[0]));
					break;
				case 21:
					mDecodeListener.addSn4((byte) (0xff & array[0]));
					break;
				case 17:
					mDecodeListener.addBattery(array[0]);
					break;
				case 16:
					CommandAnswer commandAnswer;
					synchronized (commandAnswerLock) {
						commandAnswer = mCommandAnswer;
					}
					if ( commandAnswer!=null) {
						commandAnswer.commandAnswer(array[0]);
					}
					Log.w("AudioService", "splitedOne ----------------------ANSWER");
					break;
				case 30:
					mDecodeListener.addInfo(array[0]);
					break;
				case 23:{
					boolean isHz_05;
					// A low byte of zero means the 0.5 Hz filter is on.
					if ((0xff&array[0])==0) {
						isHz_05=true;
					}else {
						isHz_05=false;
					}
					mDecodeListener.add0_5hzFilter(isHz_05);
					break;
				}
				case 22: 
					 int j, mode;     
					  // The tens digit becomes the major number and the units digit the minor: a
					  // byte of 23 gives 23/10%10 = 2 and 23%10 = 3, so "2.3". This local mode
					  // shadows the connect-mode field.
					  mode = (0xff&array[0]) / 10 % 10;     
					  j = (0xff&array[0] ) % 10;     
					  String versionStr = mode+ "." + j; 
					  mDecodeListener.addVersion(versionStr);
					break;
				}
			

			} else if (isConnecting()) {
				Log.i("AudioService","isConnecting     splitedOne -- type="+type);
				// With fastStart any package proves the link; otherwise only a command answer
				// (type 16) completes the handshake.
				if (fastStart) {
					connected();
				} else if (type == 16) {
					connected();
				}

			}

		}

		@Override
		public void stop() {

		}
	};
	/**
	 * Runs on the Looper of the thread that constructed this AudioService, so writes are
	 * serialized off the read thread.
	 */
	final class ThreadWriteCommand extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			byte[] bytes=(byte[]) msg.obj;
			try {
				mUartOutputStream.write(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	Handler handler=new ThreadWriteCommand();
	private AudioIo mAudioIo = new AudioIo();
	private OutputStream mUartOutputStream;
	private InputStream mInputStream;
	private BytePackageSplit mBytePackageSplit;
	/**
	 * Selects whether the handshake sends ToDevice.START or STOP and which replies count as
	 * connected.
	 */
	boolean fastStart = false;
	/**
	 * Index into the four voltage pairs that STEP_1 uses; later steps rotate from it.
	 */
	int startPoint = 0;
	boolean getecgdata = false;

	/**
	 * VOLTAGE_STATE holds four (output, input) pairs: 0 (high, high), 1 (high, low), 2 (low,
	 * high), 3 (low, low). The step offset is rotated by startPoint: with startPoint 2, STEP_3
	 * gives (2+2)%4 = 0, so both lines high. TRY_END falls outside the range, so the voltage is
	 * left as is.
	 */
	private void getStep(int newstate) {
		if (newstate < CONNECT_STATE_STEP_1 || newstate > CONNECT_STATE_STEP_4) {
			return;
		}
		int newpoint = newstate - CONNECT_STATE_STEP_1;
		newpoint = (newpoint + startPoint) % 4;
		mAudioIo.setVoltage(VOLTAGE_STATE[newpoint << 1],
				VOLTAGE_STATE[(newpoint << 1) + 1]);
		Log.v("AudioService", "getStep----newstate=" + newstate + ",startPoint="
				+ startPoint + ",index=" + newpoint);
		Log.v("AudioService",
				"getStep----output_high:" + VOLTAGE_STATE[(newpoint << 1)]
						+ ",input_high:" + VOLTAGE_STATE[(newpoint << 1) + 1]);
	}

	AudioService() {
		mAudioIo.setConnectListener(audioConnectListener);
		mInputStream = mAudioIo.getInputStream();
		mUartOutputStream = mAudioIo.getOutputStream();

		mBytePackageSplit = new BytePackageSplit(
				10240, mByteStreamDecoder);
		mBytePackageSplit.setmPackageSplitLitsener(mPackageSplitLitsener);
		state = CONNECT_STATE_IDLE;
	}

	/**
	 * Starts the audio IO and the read thread.
	 */
	public synchronized void start() {
		Log.i("AudioService", "--------------start  ");
		if (running)
			return;

		// A fresh start always begins idle; a handshake needs a later connectAudioDevice.
		state = CONNECT_STATE_IDLE;
		running = true;
		mAudioIo.start();

		// A new thread per start; isCurrentReader makes any earlier one stop.
		mReadThread = new Thread(readBytes, "YK-AudioService-readBytes");
		mReadThread.start();

	}

	public synchronized void connectAudioDevice(AudioSet device) {
		Log.i("AudioService", "connectAudioDevice-------------- a ");
		// A given device pins mode to SET and takes its first voltage pair; with null, auto mode
		// keeps the previous startPoint.
		if (device != null) {
			this.mode = CONNECT_MODE_SET;
			state=CONNECT_STATE_SYN;
			Log.i("AudioService", "connectAudioDevice--------------audioDevice:"
					+ device.toString());
			mAudioIo.setAudioDevice(device);
			setFirstTry(device.outhigh, device.inputhigh);
			state = CONNECT_STATE_SYN;

		} else {
			mode = CONNECT_MODE_AUTO;
			state = CONNECT_STATE_SYN;
		}
		connectStartTime = System.currentTimeMillis();
		Log.i("AudioService", "connectAudioDevice connectStartTime="
				+ connectStartTime);
		Log.i("AudioService", "connectAudioDevice--------------b  ");

	}

	public boolean isRunning() {
		return running;
	}

	private synchronized boolean isCurrentReader(Thread t) {
		return running && mReadThread == t;
	}

	/**
	 * Stop all threads
	 */
	public synchronized void stop() {
		if (!running) {
			return;
		}
		// Clearing running makes the read thread leave its loop and do its own cleanup.
		running = false;
		mAudioIo.stop();
		if (isConnected()) {
			// connectLost calls stop again, which returns at once because running is already
			// false.
			connectLost();
		}
	}

	/**
	 * Return the current connection state.
	 */
	synchronized boolean isConnected() {
		return (state == CONNECT_STATE_CONNECTED);
	}

	synchronized boolean isConnecting() {
		// Includes TRY_END, so the final wait still counts as connecting until its timeout fails
		// it.
		return (CONNECT_STATE_STEP_1 <= state && state < CONNECT_STATE_CONNECTED);
	}

	/**
	 * 连接丢失
	 */
	private synchronized void connectLost() {
		state = CONNECT_STATE_IDLE;
		stop();
		if (mSocketStateListener != null) {
			mSocketStateListener.lostConnect();
		}

	}

	private synchronized void connectFailed() {
		state = CONNECT_STATE_IDLE;
		stop();
		if (mSocketStateListener != null) {
			mSocketStateListener.connectFailed();
		}
	}

	private synchronized void checkConnectingState() {
		// IDLE and SYN are skipped: SYN waits for AudioIo's connectOk.
		if (state <= CONNECT_STATE_SYN)
			return;
		if (isConnected())
			return;
		long costime = System.currentTimeMillis() - connectTryStartTime;
		Log.v("AudioService", "checkConnectingState costime=" + costime);
		if (costime >= CONNECT_TRY_MAX_MS) {
			switch (mode) {
			case CONNECT_MODE_AUTO:
			
				tryConnectAutoMode();
				break;
			case CONNECT_MODE_SET:
				connectFailed();
				break;
			default:
				break;
			}

		} else if (isConnecting()) {
			// Before the timeout, the same step's voltage and command are re-applied each round,
			// about every sleepMax ms.
			changestate(state, getSentCommand());

		}
	}

	int[] idle = { 65535, 65535, 65535 };

	/**
	 * Advances one step per timeout: STEP_4 moves to TRY_END, and a timeout there reports failure,
	 * so auto mode waits at most five CONNECT_TRY_MAX_MS periods.
	 */
	void tryConnectAutoMode() {
		if (state == CONNECT_STATE_TRY_END) {
			connectFailed();
		} else if (CONNECT_STATE_STEP_1 <= state&&state<CONNECT_STATE_TRY_END) {
			Log.i("AudioService", "checkConnectingState----state="+state);
			changestate(state = (state + 1), getSentCommand());
			// Restarted after the step change so the new step gets its full period.
			connectTryStartTime = System.currentTimeMillis();

		}
	}

	/**
	 * Queues the bytes to be written by the handler.
	 * 
	 * @param out
	 *            The bytes to write
	 * @throws IOException
	 */
	public void write(byte[] out) throws IOException {
		// Returns at once; the write happens in handleMessage, where an IOException is printed
		// rather than thrown to the caller.
		handler.obtainMessage(0, out).sendToTarget();

	}

	private void tryConnect() {
		connectTryStartTime = System.currentTimeMillis();

		changestate(CONNECT_STATE_STEP_1, getSentCommand());

	}

	long lastSentNothing = 0;

	/**
	 * Runs only while the latest package was ECG data, at most once every 500 ms.
	 */
	private void nothing() {
		if (!getecgdata) {
			return;
		}
		if (System.currentTimeMillis() - lastSentNothing < 500)
			return;
		try {
			write(null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		lastSentNothing = System.currentTimeMillis();
	}

	private synchronized void connected() {
		// Persists the connected device's settings into the shared default AudioSet before
		// notifying the listener.
		state = CONNECT_STATE_CONNECTED;
		AudioSet  connectedDevice=mAudioIo.getmDevice();
		AudioSet set=AudioSet.getDefault();
		set.set(connectedDevice);
		Log.v(AudioService.class.getSimpleName(),
				"connected----deviceinfo:"
						+ set
								.toString());
		
		if (mSocketStateListener != null) {
			mSocketStateListener.connected(set);

		}
	}

	private void tryCommand(byte[] array) {
		Log.i("AudioService", "tryCommand --------------write");
		try {
			write(array);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 清除输入设备的缓冲区
	 */
	public void clearInputBuffer() {
		mAudioIo.clearInputBuffer();
	}
	
	public void clearBuffer() {
	}

	public DecodeListener getmFromDevice() {
		return mDecodeListener;
	}

	public void setmFromDevice(DecodeListener mFromDevice) {
		this.mDecodeListener = mFromDevice;
	}

	public void setReadSleepTimeMax(long time) {
		this.sleepMax = time;
	}

	public void setmSocketStateListener(
			SocketStateListener mSocketStateListener) {
		this.mSocketStateListener = mSocketStateListener;
	}

	public SocketStateListener getmSocketStateListener() {

		return mSocketStateListener;
	}

	public void setFastStart(boolean fastStart) {
		this.fastStart = fastStart;
		Log.i(this.getClass().getSimpleName(), "setFastStart  fastStart :"
				+ fastStart);
	}

	private byte[] getSentCommand() {

		byte[] sent = null;
		if (fastStart) {
			sent =ToDevice.START;
			Log.i(this.getClass().getSimpleName(),
					"getSentCommand  fastStart sent:START");
		} else {
			Log.i(this.getClass().getSimpleName(),
					"getSentCommand   STOP");
			 sent =  ToDevice.STOP;
		}
		return sent;
	}

	public void setFirstTry(boolean outputHigh, boolean inputHigh) {
		// All four output/input combinations appear in VOLTAGE_STATE, so any pair finds its index.
		for (int i = 0; i < 4; i++) {
			if (VOLTAGE_STATE[i << 1] == outputHigh
					&& VOLTAGE_STATE[(i << 1) + 1] == inputHigh) {
				startPoint = i;
				return;
			}
		}
	}

	/**
	 * Sets the state first, then applies that step's voltage pair, then queues the command, so the
	 * device sees the new voltage before the probe.
	 */
	private synchronized void changestate(int newstate, byte[] command) {
		state = newstate;
		getStep(newstate);
		if (command != null)
			tryCommand(command);
	}

}
