package com.calnenex.process;

/**
 * Removes the baseline of one ECG channel with a centred one-second moving average.
 * <p>
 * Input and output are centred on 2048 (the callers add 2048 before and take it off after). Each
 * call returns the sample of half a second earlier less the mean of the last second, plus 2048: at
 * 200 Hz a delay of 100 samples (SignalProcessorHelper.BASE_LINE_DELAY_NUM) over a window of 200
 * (BASE_LINE_OFFSET_NUM). Until the first window is full it returns 0, which the callers drop.
 */
public class SignalProcessorBaseLine {
    private static final int VERSION = 100;
    private static final int CENTRE = 2048;

    private final int[] window;
    private long count;
    private long sum;

    public SignalProcessorBaseLine(int ecgHz) {
        window = new int[ecgHz > 0 ? ecgHz : 200];
    }

    /**
     * @param result gets [0] the baseline (window mean) and [1] the delayed input sample
     */
    public int deletBastline(int value, int[] result) {
        int i = (int) (count % window.length);
        sum += value - window[i];
        window[i] = value;
        count++;
        if (count < window.length) {
            return 0;
        }
        int baseline = (int) (sum / window.length);
        int delayed = window[(int) ((count - 1 - window.length / 2) % window.length)];
        if (result != null && result.length >= 2) {
            result[0] = baseline;
            result[1] = delayed;
        }
        return delayed - baseline + CENTRE;
    }

    public int getVersion() {
        return VERSION;
    }

    public void clear() {
        count = 0;
        sum = 0;
        java.util.Arrays.fill(window, 0);
    }
}
