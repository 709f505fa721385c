package com.calnenex.process;

/**
 * Atrial fibrillation from RR irregularity. It counts ECG samples, takes the RR between the beats
 * it is told of (leaving out the two RR around a ventricular beat, type 2) and looks at the last
 * 16: the rhythm is irregular when at least half of the successive RR differences exceed 6 % of
 * the mean RR (an isolated premature beat changes two or three of them).
 * <p>
 * Result: 0 too few RR yet, 3 regular, 2 irregular for less than 4 s, otherwise the seconds the
 * irregular rhythm has lasted (4 or more). SignalProcessorHelper reads 2 and 4+ as AF.
 */
public class SignalProcessorAtrialFibrillation {
    private static final int WINDOW = 16;

    private final int hz;
    private final int[] rrs = new int[WINDOW];
    private int count;
    private long samples;
    private long lastR = -1;
    private boolean afterVentricular;
    private long irregularSince = -1;
    private int state;

    public SignalProcessorAtrialFibrillation(int ecgHz) {
        hz = ecgHz > 0 ? ecgHz : 200;
    }

    /**
     * @param isR   1 on the sample that reports a beat
     * @param rType the beat type (SignalProcessorEcg out[5])
     */
    public int atrialFibrillation(short value, int isR, int rType) {
        samples++;
        if (isR == 0) {
            return state;
        }
        boolean ventricular = rType == 2;
        if (lastR >= 0 && !ventricular && !afterVentricular) {
            System.arraycopy(rrs, 1, rrs, 0, WINDOW - 1);
            rrs[WINDOW - 1] = (int) (samples - lastR);
            count = Math.min(count + 1, WINDOW);
        }
        afterVentricular = ventricular;
        lastR = samples;
        if (count < WINDOW) {
            return state = 0;
        }
        long sum = 0;
        for (int rr : rrs) sum += rr;
        double limit = 0.06 * sum / WINDOW;
        int changed = 0;
        for (int i = 1; i < WINDOW; i++) {
            if (Math.abs(rrs[i] - rrs[i - 1]) > limit) changed++;
        }
        if (changed * 2 < WINDOW - 1) {
            irregularSince = -1;
            return state = 3;
        }
        if (irregularSince < 0) {
            irregularSince = samples;
        }
        int seconds = (int) ((samples - irregularSince) / hz);
        return state = seconds < 4 ? 2 : seconds;
    }

    public void clear() {
        count = 0;
        samples = 0;
        lastR = -1;
        afterVentricular = false;
        irregularSince = -1;
        state = 0;
    }
}
