/*
 * Routes ECG and accelerometer samples through a set of signal processors and forwards their
 * results to a registered SignalProcessorOutput. The constructor applies default body parameters
 * (175, 60, 60), a 200 Hz ECG rate and a 0 Hz accelerometer rate, which builds the motion, ECG,
 * baseline, heart-rate and atrial fibrillation processors. Each addEcgData call runs the ECG
 * processor and the atrial fibrillation detector. On an R peak it reports beat data and a rhythm
 * triple to the output and the optional HRV thread, then reports any change in noise or range
 * state. clear tears everything down, and setEcgSample or setAccSample rebuilds it.
 */
package com.calnenex.process;

public class SignalProcessorHelper implements SignalProcessorController {
	/**
	 * Sizes of the result arrays that the ECG, motion and ECG position processors fill on each
	 * sample.
	 */
	public static final int SIGNAL_PROCESSOR_HEARTRATE_LENGTH = 7;
	public static final int SIGNAL_PROCESSOR_ACTIVITY_LENGTH = 6;
	public static final int SIGNAL_PROCESSOR_AT_POSITION_LENGTH = 3;
	public static final int BASE_LINE_DELAY_NUM = 100; // 0.5s*200=100
	public static final int BASE_LINE_OFFSET_NUM = 200; // 1s*200=200
	private int accHeight;
	private int accWeight;
	private int accAge;
	/**
	 * Defaults for the pair set by setAtfth; here they are only stored and returned by the
	 * getters.
	 */
	private int atfths = 6;
	private int atfr = 5;
	/**
	 * Sample counters that increase on every add call, even when no processor exists, so callback
	 * indices match the number of samples received.
	 */
	private long countEcg = 0;
	private long countAcc = 0;
	private int ecgSampleHz = 0;
	/**
	 * Milliseconds per ECG sample; the constructor's 200 Hz gives 5.0 ms.
	 */
	private float perEcgSampleMs = 0;
	private int accSampleHz = 0;
	private float perAccSampleMs = 0;

	private int Threshoid = 0;
	/**
	 * Activity level from the first element of the latest motion result, used by checkHeartRate
	 * when the accelerometer is enabled.
	 */
	private int copyActivity = 0;
	private int currentHeartRate = 0;
	private int inputHeartRate = 0;

	private SignalProcessorEcg mSignalProcessorEcg;
	private SignalProcessorMotion mSignalProcessorMotion;
	private SignalProcessorHeartRate mSignalProcessorHeartRate;
	private SignalProcessorHrv mSignalProcessorHrv;
	private SignalProcessorAtrialFibrillation mSignalProcessorAtrialFibrillation;

	private HrvThread mHrvThread;
	private SignalProcessorOutput mSignalProcessorOutput;
	private SignalProcessorBaseLine mSignalProcessorBaseLine;

	/**
	 * Lookup tables indexed by rhythm code and R-wave code; the static getters index them
	 * directly, so a code outside the table throws ArrayIndexOutOfBoundsException.
	 */
	static final String[] RHYTHM_TYPE_NAME = { "不是联律", "单发室早", "室早成对", "室速",
			"室性二联律", "室性三联律", "单发室上早", "室上早成对", "室上速", "室上性二联律",
			"室上性三联律", "停搏", "房颤", "室颤", "心律不齐", "心动过速", "心动过缓" };
	static final String[] R_WAVE_TYPE_NAME = { "", "N", "V", "S", "L", "E",
			"T", "U" };

	/**
	 * 状态标志
	 */
	private int lastNoiseState;// 上次噪声状态

	private int lastRangeState;// 上次量程状态

	/**
	 * Both states start at -1 so the first ECG sample always triggers a noise and a range
	 * callback.
	 */
	public SignalProcessorHelper() {
		super();
		lastNoiseState = -1;
		lastRangeState = -1;
		initLib();
	}

	
	public void setAtfth(int atfths, int atfr) {
		this.atfths = atfths;
		this.atfr = atfr;
	}

	public int getAtfths() {
		return atfths;
	}

	public int getAtfr() {
		return atfr;
	}

	@Override
	public void setOutput(SignalProcessorOutput output) {
		mSignalProcessorOutput = output;
	}

	/**
	 * Stops any running thread first, so at most one HRV thread feeds mHrvCallback; the HRV
	 * processor is created only once.
	 */
	public void startHrvThread() {
		stopHrvThread();
		mHrvThread = new HrvThread(mHrvCallback);
		mHrvThread.startHrvThread();
		
		if(mSignalProcessorHrv == null) {
			mSignalProcessorHrv = new SignalProcessorHrv();
		}
	}

	/**
	 * Clears the HRV processor but keeps it, so a later startHrvThread reuses it.
	 */
	public void stopHrvThread() {
		if (mHrvThread != null) {
			mHrvThread.stopHrvThread();
			mHrvThread = null;
		}
		if (mSignalProcessorHrv != null) {
			mSignalProcessorHrv.clear();
		}
	}

	private HrvThread.HrvCallback mHrvCallback = new HrvThread.HrvCallback() {
		@Override
		public void hrvCallback(long time, double[] output) {
			if (mSignalProcessorOutput != null) {
				mSignalProcessorOutput.hrvCallback(time, output);
			}
		}
	};

	/**
	 * setAccParam builds a motion processor with the current accSampleHz, then setAccSample(0)
	 * rebuilds it; the ECG processors are created by setEcgSample.
	 */
	private void initLib() {
		setAccParam(175, 60, 60);
		setEcgSample(200);
		setAccSample(0);

	}

	/**
	 * Resetting lastNoiseState makes the next sample report its noise state again.
	 */
	private void clearLib() {
		stopHrvThread();

		if (mSignalProcessorEcg != null) {
			mSignalProcessorEcg.clear();
			mSignalProcessorEcg = null;
		}

		if (mSignalProcessorMotion != null) {
			mSignalProcessorMotion.clear();
			mSignalProcessorMotion = null;
		}

		if (mSignalProcessorBaseLine != null) {
			mSignalProcessorBaseLine.clear();
			mSignalProcessorBaseLine = null;
		}
		if (mSignalProcessorHeartRate != null) {
			mSignalProcessorHeartRate.clear();
			mSignalProcessorHeartRate = null;
		}
		if (mSignalProcessorHrv != null) {
			mSignalProcessorHrv.clear();
			mSignalProcessorHrv = null;
		}
		if (mSignalProcessorAtrialFibrillation != null) {
			mSignalProcessorAtrialFibrillation.clear();
			mSignalProcessorAtrialFibrillation = null;
		}
		lastNoiseState = -1;
	}

	@Override
	public void setAccSample(int perSampleHz) {
		accSampleHz = perSampleHz;
		if (accSampleHz > 0) {
			perAccSampleMs = 1000.0F / accSampleHz;
			copyActivity = 0;
		}
		if (mSignalProcessorMotion != null) {
			mSignalProcessorMotion.clear();
		}

		mSignalProcessorMotion = new SignalProcessorMotion(accSampleHz,
				accHeight, accWeight, accAge);
	}

	@Override
	public void setAccParam(int height, int weight, int age) {
		accHeight = height;
		accWeight = weight;
		accAge = age;
		if (mSignalProcessorMotion != null) {
			mSignalProcessorMotion.clear();
		}
		mSignalProcessorMotion = new SignalProcessorMotion(accSampleHz,
				accHeight, accWeight, accAge);
	}

	@Override
	public void setEcgSample(int perSampleHz) {
		ecgSampleHz = perSampleHz;
		if (ecgSampleHz > 0) {
			perEcgSampleMs = 1000.0F / ecgSampleHz;
			currentHeartRate = 0;
			inputHeartRate = 0;
		}
		if (mSignalProcessorEcg != null) {
			mSignalProcessorEcg.clear();
		}

		mSignalProcessorEcg = new SignalProcessorEcg(ecgSampleHz);
		
		if (mSignalProcessorBaseLine != null) {
			mSignalProcessorBaseLine.clear();
		}
		
		mSignalProcessorBaseLine = new SignalProcessorBaseLine(ecgSampleHz);

		if (mSignalProcessorHeartRate != null) {
			mSignalProcessorHeartRate.clear();
		}
		mSignalProcessorHeartRate = new SignalProcessorHeartRate();

		if (mSignalProcessorAtrialFibrillation != null) {
			mSignalProcessorAtrialFibrillation.clear();
		}
		mSignalProcessorAtrialFibrillation = new SignalProcessorAtrialFibrillation(
				ecgSampleHz);
	}

	@Override
	public void setThreshoid(int noiseThreshoid) {
		Threshoid = noiseThreshoid;
	}

	@Override
	public void clear() {
		clearLib();
	}

	@Override
	public int getVersion() {
		if (mSignalProcessorEcg != null) {
			return mSignalProcessorEcg.getVersion();
		}
		return 0;
	}

	@Override
	public void addAccData(short valueX, short valueY, short valueZ) {
		if (mSignalProcessorMotion != null) {
			double initResult[] = new double[SIGNAL_PROCESSOR_ACTIVITY_LENGTH];
			mSignalProcessorMotion.accProcessing(valueX, valueY, valueZ,
					initResult);
			copyActivity = (int)initResult[0];

			if (mSignalProcessorOutput != null) {
				mSignalProcessorOutput.accCallback(countAcc, initResult);
			}
		}
		countAcc++;
	}

	@Override
	public void addEcgData(short value) {
		if (mSignalProcessorEcg != null) {
			int ecgInitResult[] = new int[SIGNAL_PROCESSOR_HEARTRATE_LENGTH];
			int ecgInitResultAtPosition[] = new int[SIGNAL_PROCESSOR_AT_POSITION_LENGTH];
			mSignalProcessorEcg.ecgProcessing(value, ecgInitResult,
					ecgInitResultAtPosition);
			// Element 1 is above zero only on the sample where an R peak is found; element 5 then
			// carries its width and element 0 the heart rate.
			final int RPOS = 1;
			boolean isR = ecgInitResult[RPOS] > 0 ? true : false;
			int rWidth = ecgInitResult[RPOS] > 0 ? ecgInitResult[5] : 0;
			int at = 0;
			if(mSignalProcessorAtrialFibrillation != null) {
				at = mSignalProcessorAtrialFibrillation.atrialFibrillation(value, isR?1:0, rWidth);
			}
			if (ecgInitResult[RPOS] > 0) {
				inputHeartRate = ecgInitResult[0];
				currentHeartRate = ecgInitResult[0];
				ecgInitResult[0] = currentHeartRate;
				int rhythm[] = new int[3];
				boolean valid = false;
				// The detector code is mapped to a rhythm triple: 4 or more gives {1, code, 0} and
				// counts as valid, 2 gives {2, 0, 0} and counts as valid, 3 gives {3, 0, 0} but
				// not valid, and any other code leaves all zeros.
				if(at >= 4) {
					rhythm[0] = 1;
					rhythm[1] = at;
					valid = true;
				}
				else if(at == 2) {
					valid = true;
					rhythm[0] = 2;
				}
				else if(at == 3) {
					rhythm[0] = 3;
				}
				// Only an empty element 6 is overwritten, with 12, an index into RHYTHM_TYPE_NAME.
				if(	valid && ecgInitResult[6] == 0) {
					ecgInitResult[6] = 12;
				}
					int pos = ecgInitResult[RPOS];
					// The interval is counted from the sample index in element 2; with countEcg
					// 1000, element 2 equal to 840 and 5 ms per sample it is 800 ms, and an R
					// position of 2000 gives nowTime 10000 ms.
					long interval = (long) ((countEcg - ecgInitResult[2]) * perEcgSampleMs);
					long nowTime = (long) (pos * perEcgSampleMs);
					if (mSignalProcessorOutput != null) {
						mSignalProcessorOutput.ecgCallback(countEcg, ecgInitResult, rhythm);
					}
					if (mHrvThread != null) {
						mHrvThread.addRRtimeMs(nowTime, interval);
					}
			}
		}
		// The counter is advanced before the state checks, so noise and range callbacks carry one
		// more than the index used by ecgCallback.
		countEcg++;
		checkNoise();
		checkRange();
	}

	/**
	 * Calls back only when the state differs from the last one reported, or on the first check
	 * after construction or clear.
	 */
	private void checkNoise() {
		int currentNoiseState = noisePrecessing();

		boolean stateChange = lastNoiseState != currentNoiseState;
		if (lastNoiseState == -1) {
			stateChange = true;
		}

		if (stateChange) {
			if (mSignalProcessorOutput != null) {
				mSignalProcessorOutput.noiseCallback(countEcg,
						currentNoiseState);
			}
			lastNoiseState = currentNoiseState;
		}
	}

	private void checkRange() {
		int currentRangeState = getrange();

		boolean stateChange = lastRangeState != currentRangeState;
		if (lastRangeState == -1) {
			stateChange = true;
		}

		if (stateChange) {
			if (mSignalProcessorOutput != null) {
				mSignalProcessorOutput.rangeCallback(countEcg,
						currentRangeState);
			}
			lastRangeState = currentRangeState;
		}
	}

	/**
	 * Uses the motion-aware estimate with the latest activity when the accelerometer rate is
	 * positive; returns 0 without a heart-rate processor.
	 */
	private int checkHeartRate(int position, int heartrate) {
		int returnHR = 0;
		if (mSignalProcessorHeartRate != null) {
			if (accSampleHz > 0) {
				returnHR = mSignalProcessorHeartRate.motionhr(position,
						heartrate, copyActivity);
			} else {
				returnHR = mSignalProcessorHeartRate.newhr(position,
						heartrate);
			}
		}
		return returnHR;
	}

	/**
	 * Returns -1 when there is no baseline processor, for example after clear.
	 */
	public int deletBastline(int baseline, int[] result)
	{
		if (mSignalProcessorBaseLine != null)
		{
			return mSignalProcessorBaseLine.deletBastline(baseline,result);
		}
		return -1;
	}
	
	public int noisePrecessing() {
		if (mSignalProcessorEcg != null) {
			return mSignalProcessorEcg.noisePrecessing();
		}
		return 0;
	}

	/**
	 * Without an ECG processor the range state is 2 and the noise state from noisePrecessing is 0.
	 */
	public int getrange() {
		if (mSignalProcessorEcg != null) {
			return mSignalProcessorEcg.getrange();
		}
		return 2;
	}

	public static String getRhythmType(int type) {
		return RHYTHM_TYPE_NAME[type];
	}

	public static String getRwaveType(int type) {
		return R_WAVE_TYPE_NAME[type];
	}

}
