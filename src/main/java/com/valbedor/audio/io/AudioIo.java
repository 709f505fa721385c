/*
 * Bridges the audio jack and a UART-style byte stream. Microphone samples from IOinput go into
 * Pcm2UartBitVoltage while reading is on. A worker thread drains it about every 5 ms into UartIo's
 * input stream and checks the link. For output, IOoutput pulls voltage levels from UartIo's output
 * stream through mOutgoingSource. Sync events from UartIo are counted per window and turned into
 * connectOk or connectFailse calls. start and the worker's exit check share the object lock, so
 * start does not spawn a second worker while one is still looping.
 */
package com.valbedor.audio.io;

import com.valbedor.audio.protocol.SocketStateListener;
import com.valbedor.audio.uart.UartInputStream;
import com.valbedor.audio.uart.UartIo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AudioIo {

	/**
	 * A window counts as connected with at least 10 sync events, and a window closes after more
	 * than 3000 ms.
	 */
	static final int MIN_CHECK_SYN_NUM = 10;
	static final int MIN_CHECK_CONNECT_PERIORD = 3000;
	private IOinput mIOinput;
	private IOoutput mIOoutput;
	private UartIo mUartIo = new UartIo();
	private boolean reading = false;

	private long lastSynOkTime = 0;
	/**
	 * Sync events in the current window; written by the sync callback and read and reset by the
	 * worker, both under synBlock.
	 */
	private int countSynOkNum = 0;
	private long connectStartTime = 0;
	
	private ConnectListener mConnectListener ;
	private SocketStateListener mSocketStateListener;
	
	UartInputStream.StateListener synlistener = new UartInputStream.StateListener() {
		
		@Override
		public void onChanged(boolean isSynOk) {
			synchronized (synBlock) {
				if(isSynOk){
					lastSynOkTime=System.currentTimeMillis();
					countSynOkNum++;
				}
			}

		}
	};
	private Object synBlock = new Object();

	private Thread pcm2uartThread;
	private boolean pcm2uartRunning = false;

	/**
	 * Drops microphone samples while stopped, so none pile up in the converter between stop and
	 * start.
	 */
	private ShortArrayDataListener mic = new ShortArrayDataListener() {
		@Override
		public void addArray(short[] buffer, int offset, int readSize) {
			if (reading) {
				mPcm2UartBitVoltage.addPcm(buffer, offset, readSize);
			}

		}
	};

	private Runnable mReadData = new Runnable() {
		@Override
		public void run() {
			// Each pass moves all buffered voltages into the UART input stream, then checks the
			// connection window; the 5 ms sleep paces the loop.
			while (reading || workerStillNeeded()) {
				long time = System.currentTimeMillis();
				mUartIo.addVoltage2InputStream(mPcm2UartBitVoltage.readAll());
				checkConnect();

				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * Decides thread exit under the lock shared with start. When reading is false it clears
	 * pcm2uartRunning before returning false, so a later start spawns a new worker, while an
	 * earlier one keeps this worker looping.
	 */
	private synchronized boolean workerStillNeeded() {
		if (!reading) {
			pcm2uartRunning = false;
		}
		return reading;
	}

	private Pcm2UartBitVoltage mPcm2UartBitVoltage;
	private AudioSet mDevice;

	/**
	 * Builds the chain from microphone and speaker to UartIo and applies the running device's
	 * defaults. Here setAudioDevice copies mDevice onto itself only to push its levels and power
	 * setting into the output and the converter.
	 */
	public AudioIo() {
		mUartIo = new UartIo();
		
		mUartIo.setSynListener(synlistener);

		mDevice = AudioSet.getDefault();
         
		mPcm2UartBitVoltage = new Pcm2UartBitVoltage(mDevice.inputhigh);

		mIOinput = new IOinput();
		mIOoutput = new IOoutput();

		mIOinput.setMicListener(mic);
		mIOoutput.setOutgoingSource(mOutgoingSource);

		setAudioDevice(mDevice);

	}

	/**
	 * tx sets the output polarity and rx the input polarity, both stored in mDevice. The
	 * converter's buffered samples are dropped before the input polarity changes.
	 */
	public void setVoltage(boolean tx, boolean rx) {
		mDevice.outhigh = tx;
		mDevice.inputhigh = rx;
		
		mIOoutput.setOutputHigh( tx);
		mPcm2UartBitVoltage.clear();
		mPcm2UartBitVoltage.setVoltageHigh(rx);
	}

	/**
	 * Copies device into the existing mDevice instead of replacing it, so a reference from
	 * getmDevice sees the new values; null is ignored.
	 */
	public synchronized void setAudioDevice(AudioSet device) {
		if(device==null)
			return;
		mDevice.set(device);
		
		setVoltage(mDevice.outhigh, mDevice.inputhigh);
		mIOoutput.setPower(mDevice.powerOutput);
	}

	public AudioSet getmDevice() {
		return mDevice;
	}

	public void clearInputBuffer() {
		mUartIo.clearInputBuffer();
	}

	public void setConnectListener(ConnectListener listener) {
		connectStartTime = System.currentTimeMillis();
		mConnectListener = listener;
	}

	private long lastCheckConnectTime = 0;
	/**
	 * Called only from the worker. The first call after start or stop opens a window by zeroing
	 * the count and stamping the time. After more than 3000 ms, 10 or more syncs give connectOk,
	 * fewer give connectFailse, and a new window starts. With fewer syncs and checkPower false it
	 * returns without resetting, so the same window is checked again on the next pass.
	 */
	private void checkConnect() {
		if(lastCheckConnectTime==0){
			countSynOkNum=0;
			lastCheckConnectTime = System.currentTimeMillis();
			return;
		}
		
		if (System.currentTimeMillis() - lastCheckConnectTime >MIN_CHECK_CONNECT_PERIORD) {
			synchronized (synBlock) {
				boolean isSynOk=countSynOkNum>=MIN_CHECK_SYN_NUM;
				if((!isSynOk) && (!mIOoutput.checkPower())){
					return;
				}
				
				if(isSynOk){
					if(mConnectListener!=null){
						mConnectListener.connectOk();
					}					
				}else{
					if(mConnectListener!=null){
						mConnectListener.connectFailse();
					}			
				}				
				countSynOkNum=0;
				lastCheckConnectTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Feeds the speaker side: each fill asks UartIo for the next output levels and passes on its
	 * returned flag.
	 */
	private OutgoingSource mOutgoingSource = new OutgoingSource() {

		@Override
		public boolean fillBuffer(boolean[] data) {
			return mUartIo.readVoltageFromOutputStream(data);
		}
	};

	public InputStream getInputStream() {
		return mUartIo.getInputStream();
	}

	public OutputStream getOutputStream() {
		return mUartIo.getOutputStream();
	}

	/**
	 * Resets the sync window and the converter before starting audio, so counts and samples from a
	 * previous run are not reused. A worker is spawned only if the previous one has cleared
	 * pcm2uartRunning.
	 */
	public synchronized void start() {
		reading = true;
		countSynOkNum=0;
		lastCheckConnectTime=0;
		mPcm2UartBitVoltage.clear();
		mPcm2UartBitVoltage.setVoltageHigh(mDevice.inputhigh);

		mIOinput.startAudioIO();
		mIOoutput.startAudioIO();
		if (!pcm2uartRunning) {
			pcm2uartRunning = true;
			pcm2uartThread = new Thread(mReadData, "YK-AudioIo-pcm2uart");
			pcm2uartThread.start();
		}

	}

	/**
	 * Stops audio and closes UartIo; the worker sees reading is false on its next pass and ends
	 * itself.
	 */
	public synchronized void stop() {
		reading = false;
		lastCheckConnectTime=0;
		countSynOkNum=0;
		mIOinput.stopAudioIO();
		mIOoutput.stopAudioIO();
		mPcm2UartBitVoltage.clear();
		try {
			mUartIo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static interface ConnectListener{
		public abstract void connectFailse() ;
		public abstract void connectOk() ;
		
	}
}
