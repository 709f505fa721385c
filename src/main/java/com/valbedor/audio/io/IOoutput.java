/*
 * Turns bits supplied by an OutgoingSource into 16-bit stereo PCM at 44100 Hz and streams it
 * through an AudioTrack on a thread of its own. The left channel carries the data: each bit
 * becomes 17 samples cut from precomputed sine tables, and a run of two equal bits is drawn as one
 * 34-sample stretch. The right channel carries a 21000 Hz tone while power is on. startAudioIO
 * builds the tables once, allocates the track and starts the generator thread, which fills and
 * writes buffers until stopAudioIO raises the volatile stop flag, then releases the track itself.
 */
package com.valbedor.audio.io;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.valbedor.audio.uart.WriteByteToFile;

public class IOoutput {
	/**
	 * Milliseconds after startAudioIO before checkPower reports true.
	 */
	static final long POWER_TIME=1000;
	
	private final int _sampleFrequency = 44100;
	/**
	 * Frequency of the right-channel tone; 21000/44100 reduces to 10/21, so the tone repeats every
	 * 21 samples.
	 */
	private int _powerFrequency = 21000;

	/**
	 * Frequency of the sine that all four left-channel tables are cut from.
	 */
	private final int _ioBaseFrequency = 613;
	/**
	 * Interleaved left/right frames for one write: 34 × 100 = 3400 shorts, that is 1700 frames, 17
	 * per bit.
	 */
	private short[] _stereoBuffer;
	/**
	 * HighHigh and LowLow are read in full (34 samples) for a pair of equal bits; HighLow and
	 * LowHigh are read only for their first 17 samples, for a single bit.
	 */
	private short[] _outHighHighBuffer;
	private short[] _outHighLowBuffer;
	private short[] _outLowHighBuffer;
	private short[] _outLowLowBuffer;
	
	OutgoingSource _source;
	
	/**
	 * Read index into the current table; reset at each table end and at the start of every buffer.
	 */
	private int _outBitBufferPos = 0;
	/**
	 * Sample counter for the power tone, kept across buffers so its phase runs on.
	 */
	private int _powerFrequencyPos = 0;
	private final int _bitsInBuffer =100;
	
	private boolean _isInitialized = false;
	private boolean _isRunning = false;
	/**
	 * Volatile because stopAudioIO writes it from another thread while the generator loop reads
	 * it; true whenever no generator should be running.
	 */
	private volatile boolean _stop = true;

	private boolean _sentPower = false;
	/**
	 * When false, updateOutputBuffer flips the sign of every left-channel sample.
	 */
	private boolean _high=false;
	AudioTrack _audioTrack;
	ShortArrayDataListener leftListener,rightListener;
	
	WriteByteToFile mWriteByteToFile;
	Thread _outputThread;
	public ShortArrayDataListener getLeftListener() {
		return leftListener;
	}

	public void setLeftListener(ShortArrayDataListener leftListener) {
		this.leftListener = leftListener;
	}

	public ShortArrayDataListener getRightListener() {
		return rightListener;
	}

	public void setRightListener(ShortArrayDataListener rightListener) {
		this.rightListener = rightListener;
	}
	
	public IOoutput(){
	}

	public void setOutgoingSource(OutgoingSource source) {
		_source = source;
	}

	/**
	 * A call made while already running returns at once. Joining the previous generator first
	 * makes sure its releaseAudioResources has finished before a new track and buffer are put in
	 * the shared fields; if the wait is interrupted, the flag is restored and nothing is started.
	 */
	public synchronized void startAudioIO() {
		// Set before the early return, so even a call that finds the output running restarts the
		// checkPower delay.
		starttime=System.currentTimeMillis();
		if (!_isInitialized)
			initialize();

		if (!_stop)
			return;

		Log.v("startAudioIO", "----------_high=" + _high);
		if (_outputThread != null) {
			try {
				_outputThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		_stop = false;
		attachAudioResources();
		_audioTrack.play();

		// _isRunning is cleared only by releaseAudioResources on the generator thread, so after
		// the join above it is false and a new thread is started.
		if (!_isRunning) {
			_isRunning = true;
			_outputThread = new Thread(_outputGenerator, "YK-IOoutput");
			_outputThread.start();
		}
	}

	long starttime = 0;
	/**
	 * True once POWER_TIME has passed since the last startAudioIO; after a stop resets starttime
	 * to 0 it is true at once.
	 */
	public boolean checkPower() {
		if (System.currentTimeMillis() - starttime >= POWER_TIME) {
			return true;
		}
		return false;

	}

	public void setPower(boolean power) {
		_sentPower = power;
	}

	public void setOutputHigh(boolean high) {
		this._high = high;
	}

	private void attachAudioResources() {
		_stereoBuffer = new short[(getBufferSize()) * _bitsInBuffer];
		// Streaming track whose buffer size argument, 44100, is in bytes: 11025 stereo 16-bit
		// frames, a quarter second.
		_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, _sampleFrequency, 
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, _sampleFrequency, AudioTrack.MODE_STREAM);
		float maxVolume=	AudioTrack.getMaxVolume();
		float minVolume=	AudioTrack.getMinVolume();
		float volume=0;
		// Volume is set to 14/15 of the platform maximum.
		float aa=14.0f/15;
		volume=maxVolume*aa;
	
		Log.w("iooutput", "attachAudioResources  ---  maxvolume="+maxVolume+",minvolume="+minVolume+",volume="+volume+",aa="+aa);
		_audioTrack.setStereoVolume(volume,volume); 
	}
	
	
	/**
	 * Runs on the generator thread after its loop ends; clearing _isRunning lets the next
	 * startAudioIO create a thread.
	 */
	private void releaseAudioResources() {
		_isRunning = false;
		_audioTrack.release();
		_audioTrack = null;
		_stereoBuffer = null;
		_outBitBufferPos = 0;
		starttime=0;
	}

	/**
	 * 34 samples, the length of a two-bit table; one bit spans half of it.
	 */
	private int getBufferSize() {
		int bufferSize = 17;
		return bufferSize * 2;
	}

	/**
	 * HighHigh is the 613 Hz sine from phase zero and LowLow the same sine continued from sample
	 * 34; HighLow is the sine at twice that frequency from zero and LowHigh that doubled sine
	 * continued from sample 17.
	 */
	public void initialize() {
		int bufferSize = getBufferSize();
		_outHighHighBuffer = new short[bufferSize];
		_outHighLowBuffer = new short[bufferSize];
		_outLowHighBuffer = new short[bufferSize];
		_outLowLowBuffer = new short[bufferSize];

		for (int i = 0; i < bufferSize; i++) {
			_outHighHighBuffer[i] = (short) boundToShort(Math.sin(2 * i * Math.PI * _ioBaseFrequency
									/ (double) _sampleFrequency)
							* Short.MAX_VALUE);
			_outHighLowBuffer[i] = (short) boundToShort(Math.sin(4 * i * Math.PI * _ioBaseFrequency
							/ (double) _sampleFrequency)
							* Short.MAX_VALUE);
			_outLowLowBuffer[i] = (short) boundToShort(Math.sin(2
							* (i + bufferSize) * Math.PI
							* _ioBaseFrequency
							/ (double) _sampleFrequency)
							* Short.MAX_VALUE);
			_outLowHighBuffer[i] = (short) boundToShort(Math.sin(4 * (i + bufferSize / 2)* Math.PI
									* _ioBaseFrequency
									/ (double) _sampleFrequency)
									* Short.MAX_VALUE);
		}
		_isInitialized = true;
	}

	/**
	 * Asks the source to fill isHigh with 100 bits, then writes 1700 frames. While bit j equals
	 * bit j+1, 34 samples of HighHigh or LowLow are copied and j moves on by 2; otherwise 17
	 * samples of HighLow or LowHigh and j moves on by 1. Example: bits 1,1,0,1,0 start with 34
	 * samples of HighHigh, then 17 of LowHigh, then 17 of HighLow. If the source returns false,
	 * the data channel holds -32768 throughout.
	 */
	private void updateOutputBuffer() {
		_outBitBufferPos = 0;
		
		boolean dataDone = _source.fillBuffer(isHigh);
		double powerOscillatorValue;
		double powerFrequencyBin = (double) _powerFrequency * Math.PI
				/ (double) _sampleFrequency * 2;
		int _outHighHighBufferLength = _outHighHighBuffer.length;
		int _outHighHighBufferLength2 = _outHighHighBufferLength / 2;
		JUMP_STATE jump = JUMP_STATE.SINGLE;
		
		long	starttime1 = System.currentTimeMillis();
		for (int i = 0, j = 0; i < _stereoBuffer.length / 2; i++) {
			// Update mono channel for main data
			if (dataDone) {
				if(j==_bitsInBuffer-1){//最后一个bit，jump 置为 SINGLE ,保证 填充 注意单独边界 
					jump=JUMP_STATE.SINGLE;
				}else{
					jump = isHigh[j] == isHigh[j + 1] ? JUMP_STATE.DOUBLE
							: JUMP_STATE.SINGLE;
				}
				if (jump == JUMP_STATE.DOUBLE) {
					if (isHigh[j]) {
						_stereoBuffer[i * 2] = _outHighHighBuffer[_outBitBufferPos++];
					} else {
						_stereoBuffer[i * 2] = _outLowLowBuffer[_outBitBufferPos++];
					}
					
					//这里取相邻数值相同的数据
					if (_outBitBufferPos > _outHighHighBufferLength - 1) {
						// The caps keep j inside isHigh; since every bit takes 17 frames, the loop
						// ends exactly as the last segment completes.
						if (j < _bitsInBuffer - 2)
							j += 2;
						_outBitBufferPos = 0;
					}
				} else if (jump == JUMP_STATE.SINGLE) {
					if (isHigh[j]) {
						_stereoBuffer[i * 2] = _outHighLowBuffer[_outBitBufferPos++];
					} else {
						_stereoBuffer[i * 2] = _outLowHighBuffer[_outBitBufferPos++];
					}
					if (_outBitBufferPos > _outHighHighBufferLength2 - 1) {
						_outBitBufferPos = 0;
						if (j < _bitsInBuffer - 1)
							j += 1;
					}
				}
			} else {
				_stereoBuffer[i * 2] = -32768;
			}

			// Update secondary channel for power
			if (_sentPower) {
				// Phase advances by 2π·21000/44100 per sample.
				powerOscillatorValue = Math.sin(powerFrequencyBin
						* _powerFrequencyPos++);
				powerOscillatorValue = boundToShort(powerOscillatorValue
						* (Short.MAX_VALUE - 7.0));
			} else
				powerOscillatorValue = -32768;
			_stereoBuffer[i * 2 + 1] = (short) powerOscillatorValue;
			
			// -32768 has no positive short, so silent data samples stay at -32768 after the flip.
			if (!_high) {
				if (_stereoBuffer[i * 2] > 0){
					_stereoBuffer[i * 2]=(short) -Math.abs(_stereoBuffer[i * 2]);
				}else if (_stereoBuffer[i * 2] < 0){
					_stereoBuffer[i * 2]=(short) Math.abs(_stereoBuffer[i * 2]);
				}
			}
		}
		
		starttime1 = System.currentTimeMillis();

		// Wrapping at 21000 × 44100 keeps the int counter from overflowing; that bound is a
		// multiple of the 21-sample period, so the tone's phase runs on unbroken.
		_powerFrequencyPos = _powerFrequencyPos
				% (_powerFrequency * _sampleFrequency);
	}

	/**
	 * Each pass fills one 1700-frame buffer and hands it to the streaming track; once _stop is
	 * seen, the track is released on this thread.
	 */
	private Runnable _outputGenerator = new Runnable() {
		public void run() {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			while (!_stop) {
				updateOutputBuffer();// 写一段数据 _bitsInBuffer 100 个bit长度

				_audioTrack.write(_stereoBuffer, 0, _stereoBuffer.length);
			}
			releaseAudioResources();
		}
	};

	
	/**
	 * Only raises the flag; the generator finishes its current buffer before it releases the
	 * track.
	 */
	public synchronized void stopAudioIO() {
		_stop = true;
	}

	public void setFileName(String fileName){
		mWriteByteToFile = new WriteByteToFile(fileName);
	}

	public void finish() {
		if (mWriteByteToFile == null)
			return;
		mWriteByteToFile.close();
		mWriteByteToFile=null;
	}

	enum JUMP_STATE {
		SINGLE, DOUBLE
	};
	/**
	 * Bits for one buffer, filled by OutgoingSource.fillBuffer and read by updateOutputBuffer.
	 */
	boolean[] isHigh = new boolean[_bitsInBuffer];

	boolean falseFlag = false, trueFlag = true;
	boolean test[] = { falseFlag, falseFlag, trueFlag };

	/**
	 * Copies whole tables into output: two equal neighbouring bits get the 34-sample HighHigh or
	 * LowLow table and are consumed together, and any other bit gets the first 17 samples of
	 * HighLow or LowHigh. Each bit costs 17 samples, so output needs 17 × data.length slots;
	 * [1,1,0] gives 34 + 17 = 51. data[0] is read, so data must not be empty.
	 */
	void fillSingleChannel(boolean[] data, short[] output) {
		boolean last = data[0];// high or low
		int k = 0;
		for (int i = 1; i < data.length; i++) {
			if (last == data[i]) {
				if (last) {
					int len = _outHighHighBuffer.length;
					System.arraycopy(_outHighHighBuffer, 0, output, k, len);
					k += len;
				} else {
					int len = _outHighHighBuffer.length;
					System.arraycopy(_outLowLowBuffer, 0, output, k, len);
					k += len;
				}
				i++;// 处理2个
				if (i < data.length) {
					last = data[i];
					if (i == data.length - 1) {
						int len = _outHighHighBuffer.length / 2;
						System.arraycopy(last ? _outHighLowBuffer : _outLowHighBuffer, 0, output, k, len);
						k += len;
					}
				}
			} else {
				// 一半
				if (last) {
					int len = _outHighHighBuffer.length / 2;
					System.arraycopy(_outHighLowBuffer, 0, output, k, len);
					k += len;
				} else {
					int len = _outHighHighBuffer.length / 2;
					System.arraycopy(_outLowHighBuffer, 0, output, k, len);
					k += len;
				}
				last = data[i];

				// 由于后面不会在添加
				if (i == data.length - 1) {
					if (last) {
						int len = _outHighHighBuffer.length / 2;
						System.arraycopy(_outHighLowBuffer, 0, output, k, len);
						k += len;
					} else {
						int len = _outHighHighBuffer.length / 2;
						System.arraycopy(_outLowHighBuffer, 0, output, k, len);
						k += len;
					}
				}

			}

		}
	}

	/**
	 * Clamps to ±32786 before the short cast; the sine products passed in stay within ±32767.
	 */
	private double boundToShort(double value) {
		double max = 32786.0;
		if (value >= max)
			value = max;
		else if (value <= -max)
			value = -max;
		return value;
	}
}
