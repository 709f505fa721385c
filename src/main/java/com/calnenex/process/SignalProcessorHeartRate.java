package com.calnenex.process;

import java.util.Arrays;

/**
 * Smooths the beat-to-beat heart rate: at rest the median of the last 5 rates, which drops single
 * outliers; while walking or running (activity 1 or 3, see ActivityConstant) the mean of the last 3,
 * which follows the quicker changes. A position before the last one starts over.
 */
public class SignalProcessorHeartRate {
    private final int[] rates = new int[5];
    private int count;
    private int lastPos = -1;

    public int newhr(int pos, int hr) {
        add(pos, hr);
        int[] sorted = Arrays.copyOfRange(rates, rates.length - count, rates.length);
        Arrays.sort(sorted);
        return sorted[count / 2];
    }

    public int motionhr(int pos, int hr, int activity) {
        if (activity != 1 && activity != 3) {
            return newhr(pos, hr);
        }
        add(pos, hr);
        int used = Math.min(count, 3);
        int sum = 0;
        for (int i = rates.length - used; i < rates.length; i++) sum += rates[i];
        return sum / used;
    }

    private void add(int pos, int hr) {
        if (pos < lastPos) {
            clear();
        }
        lastPos = pos;
        System.arraycopy(rates, 1, rates, 0, rates.length - 1);
        rates[rates.length - 1] = hr;
        count = Math.min(count + 1, rates.length);
    }

    public void clear() {
        count = 0;
        lastPos = -1;
    }
}
