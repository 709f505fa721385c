/*
 * Expands a pair of consecutive sample frames into intermediate frames by stepping each channel
 * from its current value toward the next one, and runs arrays of frames through TestCallEcg's
 * runtime filter chain one frame at a time.
 */
package test.com;

import android.util.Log;

public class Fill500 {
	static final float p100 = 100.0f;
	static final float p80 = 0.8f;
	static final float p60 = 0.6f;
	static final float p40 = 0.4f;
	static final float p20 = 0.2f;


	public static short[][] call_runtime_filter(short[][] p, TestCallEcgActivity.POWER_LINE_FILTER power_line_filter,
			boolean filter_25, boolean filter_35, boolean filter_40) {
		short[][] buf = new short[p.length][];
		for (int i = 0; i < p.length; i++) {
			buf[i] = TestCallEcg.call_runtime_filter(p[i], power_line_filter, filter_25, filter_35, filter_40);
		}
		return buf;
	}
	
	public static short[][] fill500(short[] samples, short[] nextSamples, boolean is3block) {
		if(samples == null||nextSamples == null){
			return null;
		}
		short[][] result;
		
		if(is3block){
			result = new short[3][samples.length];
		}else{
			result = new short[2][samples.length];
		}
		
		for (int i = 0; i < samples.length; i++) {
			// The per-channel step is a fifth of the difference, and nextSamples must be at least
			// as long as samples.
			float r = (nextSamples[i] - samples[i])/(float)5;
			if(is3block){
				result[0][i] =getValue(samples[i], r, p20); 
				result[1][i] =getValue(samples[i], r, p60);
				result[2][i] =nextSamples[i];
			}else{
				result[0][i] =getValue(samples[i], r, p40);
				result[1][i] =getValue(samples[i], r, p80);
			}
			

		}
		return result;
	}

	public static void test_getValue() {
		int i = 0;
		while (i < 100) {
			Log.v("fill500", "test_getValue   --- get:" + getValue((short) i, 5,(float)i / 100));
			i++;
		}
	}

	/**
	 * A positive step adds step*p and a negative one adds step*(1-p); e.g. r1=100, step=10, p=0.2
	 * gives 102, while r1=150, step=-10 gives 142.
	 */
	static short getValue(short r1, float step, float p) {
		if (step == 0) {
			return r1;
		} else if (step > 0) {
			return (short) (r1 + step * p);
		} else if (step < 0) {
			return (short) (r1 + step * (1.0f - p));
		}
		return 0;
	}
}
