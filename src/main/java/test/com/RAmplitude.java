/*
 * Tracks a stream of R-wave amplitudes and RR intervals in two ring buffers, holding five
 * amplitudes and eight intervals. Each addRAmplitude call stores both values and flags low
 * amplitude when more than three consecutive amplitudes fall below 0.6, or when the average of a
 * full amplitude buffer does. Only while amplitude is low does it test whether the intervals
 * alternate long and short in one consistent direction, with one side's sum more than 1.5 times
 * the other. Callers read both results through the getters after each call, and init clears the
 * buffers and counters.
 */
package test.com;

import android.util.Log;

public class RAmplitude {

	private float[] amplitudeBuffer;
	private short[] rrBuffer;
	private boolean amplitudeLow = false;
	private boolean isWrongR = false;
	private float threshold = 0.6f;
	private int count = 0;
	private float ploidy = 1.5f;
	/**
	 * Next write slot in rrBuffer; wraps to zero after the last slot.
	 */
	private int rrBufferPoint = 0;
	/**
	 * Number of stored intervals, capped at the buffer length, so checkRrPair waits until all
	 * eight slots are filled.
	 */
	private int rrNum = 0;
	private float pairValue = 0.3f;
	private int countSum = 0;
	private int amplitudeBufferPoint = 0;

	public RAmplitude() {
		init();
	}

	public boolean isAmplitudeLow() {
		return amplitudeLow;
	}

	public boolean isWrongR() {
		return isWrongR;
	}

	
	public void init() {
		this.amplitudeLow = false;
		this.isWrongR = false;
		amplitudeBuffer = new float[5];
		this.countSum = 0;
		this.amplitudeBufferPoint = 0;
		this.rrBufferPoint = 0;
		this.rrNum = 0;
		rrBuffer = new short[8];
		this.count = 0;
	}

	public void addRAmplitude(float r, short rr) {
		fillAmplitudebuffer(r);
		fillRrbuffer(rr);
		if (check3ContinueAmplitude(r)||check5AverageRAmplitude()) {
			amplitudeLow = true;
		} else {
			amplitudeLow = false;
		}
		if (amplitudeLow) {
			isWrongR = checkRr();
		} else {
			isWrongR = false;
		}
	}

	private void fillRrbuffer(short rr) {
		if (rrNum >= rrBuffer.length) {
			rrNum = rrBuffer.length;
		} else {
			rrNum++;
		}
		rrBuffer[rrBufferPoint] = rr;
		rrBufferPoint++;
		if (rrBufferPoint > rrBuffer.length - 1) {
			rrBufferPoint = 0;
		}	
	}

	private boolean checkRr() {
		if (checkRrPair()) {
			return isT();
		}
		return false;

	}

	/**
	 * Sums even and odd ring slots separately, which are buffer positions rather than arrival
	 * order; e.g. four 300s against four 700s give 2800/1200 ≈ 2.33 > 1.5, so true.
	 */
	private boolean isT() {
		float leftSum = 0, rightSum = 0;
		int length = rrBuffer.length / 2;
		for (int i = 0; i < length; i++) {
			leftSum += rrBuffer[i * 2];
			rightSum += rrBuffer[i * 2 + 1];
		}
		if (leftSum < rightSum) {
			return (rightSum / leftSum) > ploidy;
		} else if (leftSum > rightSum) {
			return (leftSum / rightSum) > ploidy;
		}else{
			return false;
		}
	}

	/**
	 * Needs a full buffer, and then every slot pair (0,1), (2,3), ... must differ by at least 30%
	 * of its larger value and lean the same way.
	 */
	private boolean checkRrPair() {
		if (rrNum >= rrBuffer.length) {
			int length = rrBuffer.length / 2;
			int[] is = new int[length];
			int i = 0;
			do {
				is[i] = pair(rrBuffer[i * 2], rrBuffer[i * 2 + 1]);
				if (is[i] == 0) {
					return false;
				}
				i++;
			} while (i < length);
			for (int j = 1; j < length; j++) {
				if (is[j] != is[0]) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns 1 when p1 exceeds p2 by at least 30% of p1, -1 for the mirror case, and otherwise 0;
	 * e.g. 700 against 300 gives 400/700 ≈ 0.57, so 1.
	 */
	int pair(int p1, int p2) {
		if (p1 > p2) {
			if (((float) (p1 - p2) / (float) p1) >= pairValue) {
				return 1;
			}
		} else if (p1 < p2) {
			if (((float) (p2 - p1) / (float) p2) >= pairValue) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Averages only once five values are stored, so unfilled zero slots never pull the average
	 * down.
	 */
	private boolean check5AverageRAmplitude() {
		if (countSum >= (amplitudeBuffer.length)) {
			float average = average(amplitudeBuffer);
			return average < threshold;
		}
		return false;
	}

	private void fillAmplitudebuffer(float r) {
		if (countSum >= amplitudeBuffer.length) {
			countSum = amplitudeBuffer.length;
		} else {
			countSum++;
		}
		amplitudeBuffer[amplitudeBufferPoint] = r;
		amplitudeBufferPoint++;
		if (amplitudeBufferPoint > amplitudeBuffer.length - 1) {
			amplitudeBufferPoint = 0;
		}
	}

	private float average(float[] buf) {
		float result = 0;
		if (buf == null) {
			return 0;
		}
		int i = 0;
		while (i < buf.length) {
			result += buf[i];
			i++;
		}
		return result / (float) buf.length;
	}

	/**
	 * Any value at or above threshold resets the run, so this becomes true only from the fourth
	 * consecutive low value on.
	 */
	private boolean check3ContinueAmplitude(float r) {
		if (r < threshold) {
			count++;
		} else {
			count = 0;
		}
		return count > 3;
	}
	
	public static void test() {
		short[] buf = { 300, 300, 700, 700, 700,//0,1,2,3,4 
				300, 700, 300, 700, 300,//5,6,7,8,9 
				700, 300, 700, 300, 700,//10,11,12,13,14 
				300, 700, 300, 700, 300,//15,16,17,18,19
				700, 300, 700, 300 };//20,21,22,23
		float[] rb = { 0.7f, 0.3f, 
				0.3f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f,
				0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 
				0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f,
				0.5f, 0.5f, 0.5f, 0.5f, };

		RAmplitude ra = new RAmplitude();
		for (int i = 0; i < buf.length; i++) {
			ra.addRAmplitude(rb[i], buf[i]);
			boolean r = ra.isWrongR();
			boolean l = ra.isAmplitudeLow();
			Log.i(RAmplitude.class.getSimpleName(),
					"RAmplitude ---  isLow=" + l + "isT=" + r
							+ ",i=" + (i));
		}
	}
	
}
