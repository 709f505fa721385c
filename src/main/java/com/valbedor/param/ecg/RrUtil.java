/*
 * Turns a queue of RR intervals into a heart rate: countHr drops the first two entries, keeps at
 * most the last ten, and averages them in calculateHr. countHr removes entries from the caller's
 * own list.
 */
package com.valbedor.param.ecg;

import android.util.Log;

import java.util.LinkedList;

public class RrUtil {

	// 缓存RR的个数;
	static final int MAX_COUNT_RR = 10;

	public static int countHr(LinkedList<Short> rrList) {
		if (rrList == null) {
			return 0;
		}
		// 过滤开头2个RR；
		rrList.poll();
		rrList.poll();

		if (rrList.isEmpty()) {
			return 0;
		}
		//清除多余RR；
		int extra = rrList.size() - MAX_COUNT_RR;
		// With more than ten entries left, the oldest are polled off, e.g. 14 entries keep the
		// last 10.
		if (extra <= 0) {
			extra = 0;
		}
		for (int i = 0; i < extra; i++) {
			rrList.poll();
		}
		return calculateHr(rrList);
	}

	// 多个RR求均值,计算出hr;
	public static int calculateHr(LinkedList<Short> list) {
		int size = list.size();
		int hr = 0;

		float sum = 0;
		float avg = 0;
		for (Short d : list) {
			sum += d;
		}
		// An empty list or a non-positive sum returns 0, so the division below never sees a zero
		// size.
		if (sum <= 0f) {
			Log.i("TestCallEcgActivity", "calculateHr---size=" + size + ",sum=" + sum);
			return hr;
		}
		avg = sum / size;
		// The rate is 1000 / average * 60, e.g. an average of 800 gives 75.
		hr = (int) (1000 / avg * 60);

		return hr;
	}
}
