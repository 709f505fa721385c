/*
 * Records 16-bit mono PCM at 44100 Hz from the default source on a maximum-priority thread and
 * passes each non-empty read to micListener. startAudioIO opens the recorder if needed and spawns
 * the reader only if none is running. stopAudioIO only sets _stop; the reader releases the
 * recorder itself once it sees the flag. The exit check and startAudioIO share the object lock, so
 * a restart during shutdown keeps the same reader and recorder.
 */
package com.valbedor.audio.io;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class IOinput {
	public static final int _sampleFrequency = 44100;

	private boolean _isInitialized = false;
	private boolean _isRunning = false;

	private boolean _stop = true;

	private AudioRecord _audioRecord;
	private short[] _recBuffer;
	private Thread _inputThread;
	private ShortArrayDataListener micListener;
	
	private long count=0;
	private long _sum = 0L;

	public ShortArrayDataListener getMicListener() {
		return micListener;
	}

	public void setMicListener(ShortArrayDataListener micListener) {
		this.micListener = micListener;
	}

	/**
	 * A second start while running does nothing.
	 */
	public synchronized void startAudioIO() {
		if(!_stop){
			return;
		}
		

		_stop = false;

		attachAudioResources();
		
		if (!_isRunning) {
			_isRunning = true;
			_inputThread = new Thread(_inputProcessor, "YK-IOinput");
			_inputThread.start();
		}

	}

	/**
	 * The recorder is released later on the reader thread, after its current read returns.
	 */
	public synchronized void stopAudioIO() {
		_stop = true;

	}

	/**
	 * Opens and starts the recorder without a reader, so no samples are delivered until
	 * startAudioIO.
	 */
	public synchronized void initialize() {
		attachAudioResources();
	}

	long startTime=0;
	long lastRunTime = 0;
	
	private Runnable _inputProcessor = new Runnable() {
		public void run() {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			startTime=System.currentTimeMillis();
			lastRunTime= startTime;
			
			// The unlocked _stop test keeps the loop reading; only when it is true does the locked
			// release check run.
			while (!_stop || !releaseIfStopped()) {
				long time = System.currentTimeMillis();
				int readSize = _audioRecord.read(_recBuffer, 0,
							_recBuffer.length);

				// Zero counts and negative error codes from read are skipped.
				if(readSize>0 && micListener!=null)
					micListener.addArray(_recBuffer, 0, readSize);

				long temp = System.currentTimeMillis();
				lastRunTime = temp;
			}
		}
	};

	private synchronized boolean releaseIfStopped() {
		if (!_stop)
			return false;
		releaseAudioResources();
		_isRunning = false;
		return true;
	}

	private void attachAudioResources() {
		if (_isInitialized)
			return;

		// getMinBufferSize counts bytes, but the short buffer gets that many elements, so each
		// read asks for up to twice the minimum in bytes.
		int buffSize = AudioRecord.getMinBufferSize(_sampleFrequency,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		_audioRecord = new AudioRecord(
				MediaRecorder.AudioSource.DEFAULT,
				_sampleFrequency, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, buffSize);
		_recBuffer = new short[buffSize];
		_audioRecord.startRecording();

		_isInitialized = true;
	}

	private synchronized void releaseAudioResources() {
		_audioRecord.release();
		_audioRecord = null;
		_recBuffer = null;

		_isInitialized = false;
	}
}
