package com.calnenex.process;

import java.util.Arrays;

/**
 * R-wave detector that takes one ECG sample at a time.
 * <p>
 * The absolute slope over 10 ms, averaged over 80 ms, is compared with 40 % of its own envelope
 * (the peak value, halving every 2 s). After one second of learning, a rise above that threshold at
 * least 200 ms after the last R wave opens a QRS region, which closes when the average falls back or
 * after 120 ms. The R peak is the sample of the region farthest from the isoelectric level (the
 * flattest 20 ms of the 250 ms before the region). The beat is reported 160 ms after its peak, once
 * the end of its QRS is known.
 * <p>
 * out[7], all 0 except on the sample that reports a beat: [0] heart rate in beats/min over the
 * last 8 RR; [1] RR in samples; [2] samples from the R peak to the current sample; [3] R height
 * above the isoelectric level; [4] samples from the R peak to the QRS end; [5] beat type as
 * SignalProcessorHelper.R_WAVE_TYPE_NAME (1 N, 2 V premature and wide, 3 S premature and narrow,
 * 6 T wide and not premature; premature is under 80 % of the median of the last 8 RR, wide over
 * 120 ms); [6] rhythm as SignalProcessorHelper.RHYTHM_TYPE_NAME. The first R wave has no RR and is
 * not reported. atPos[3] gets the sample indices (counted from the first sample) of QRS onset, R
 * peak and QRS end of the reported beat.
 * <p>
 * noisePrecessing and getrange give levels of the last whole second: noise 0 clean, 1 noisy, 2 very
 * noisy, from the number of turns of more than 8 units; range 0 flat, 1 low, 2 normal, 3 near full
 * scale, from the peak-to-peak span.
 */
public class SignalProcessorEcg {
    private static final int VERSION = 100;
    private static final double MIN_SLOPE = 3;
    private static final int TURN_UNITS = 8;

    private final int hz;
    private final short[] ring;
    private final int[] slopeRing;
    private final int lag, learn, refractory, maxQrs, reportAfter;
    private final double decay;

    private long n;
    private long slopeSum;
    private double envelope;
    private boolean inQrs;
    private long qrsStart;
    private long lastPeak = -1;
    private long pendingPeak = -1;
    private long previousPeak = -1;
    private int pendingBase;

    private final int[] rrs = new int[8];
    private int rrCount;
    private final int[] types = new int[4];

    private int blockCount, turns, blockMin, blockMax, turnDirection, turnExtreme;
    private int noise = 0, range = 2;

    public SignalProcessorEcg(int ecgHz) {
        hz = ecgHz > 0 ? ecgHz : 200;
        ring = new short[2 * hz];
        lag = Math.max(1, hz / 100);
        slopeRing = new int[Math.max(2, hz * 8 / 100)];
        learn = hz;
        refractory = hz / 5;
        maxQrs = hz * 12 / 100;
        reportAfter = hz * 16 / 100;
        decay = Math.pow(0.5, 1.0 / (2 * hz));
    }

    public void ecgProcessing(short value, int[] out, int[] atPos) {
        Arrays.fill(out, 0);
        ring[(int) (n % ring.length)] = value;
        measureBlock(value);

        int slope = n >= lag ? Math.abs(value - sample(n - lag)) : 0;
        int si = (int) (n % slopeRing.length);
        slopeSum += slope - slopeRing[si];
        slopeRing[si] = slope;
        double average = slopeSum / (double) slopeRing.length;
        envelope = Math.max(average, envelope * decay);

        if (n >= learn) {
            double threshold = Math.max(envelope * 0.4, MIN_SLOPE);
            if (!inQrs) {
                if (average > threshold && (lastPeak < 0 || n - lastPeak > refractory)) {
                    inQrs = true;
                    qrsStart = n;
                }
            } else if (average < threshold || n - qrsStart >= maxQrs) {
                inQrs = false;
                locate(qrsStart);
            }
        }
        if (pendingPeak >= 0 && n - pendingPeak >= reportAfter) {
            report(out, atPos);
        }
        n++;
    }

    private short sample(long i) {
        return ring[(int) (i % ring.length)];
    }

    /** Finds the isoelectric level and the R peak of the region that opened at start. */
    private void locate(long start) {
        long oldest = Math.max(0, n - ring.length + 1);
        int w = Math.max(2, hz / 50);
        int bestSpan = Integer.MAX_VALUE;
        long sum = sample(start);
        int count = 1;
        for (long i = Math.max(oldest, start - hz / 4); i + w <= start; i++) {
            int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE, s = 0;
            for (long j = i; j < i + w; j++) {
                int x = sample(j);
                min = Math.min(min, x);
                max = Math.max(max, x);
                s += x;
            }
            if (max - min < bestSpan) {
                bestSpan = max - min;
                sum = s;
                count = w;
            }
        }
        int base = (int) (sum / count);
        long peak = start;
        for (long i = Math.max(oldest, start - lag); i <= n; i++) {
            if (Math.abs(sample(i) - base) > Math.abs(sample(peak) - base)) {
                peak = i;
            }
        }
        pendingPeak = peak;
        pendingBase = base;
        lastPeak = peak;
    }

    private void report(int[] out, int[] atPos) {
        long p = pendingPeak;
        int base = pendingBase;
        pendingPeak = -1;
        int height = sample(p) - base;
        int sign = height >= 0 ? 1 : -1;
        int tolerance = Math.max(Math.abs(height) / 10, 2);
        long oldest = Math.max(0, n - ring.length + 1);

        // onset: back from the Q wave (the deepest opposite deflection within 60 ms), or from the
        // peak, to where the signal is back at the isoelectric level; the end likewise after the S
        long q = p;
        for (long i = Math.max(oldest, p - hz * 6 / 100); i < p; i++) {
            if (sign * (sample(i) - base) < sign * (sample(q) - base)) q = i;
        }
        long s = p;
        for (long i = p + 1; i <= Math.min(n, p + hz * 8 / 100); i++) {
            if (sign * (sample(i) - base) < sign * (sample(s) - base)) s = i;
        }
        long onset = sign * (sample(q) - base) < -tolerance ? q : p;
        while (onset > Math.max(oldest, p - hz * 15 / 100) && Math.abs(sample(onset) - base) > tolerance) {
            onset--;
        }
        long end = sign * (sample(s) - base) < -tolerance ? s : p;
        while (end < Math.min(n, p + hz * 15 / 100) && Math.abs(sample(end) - base) > tolerance) {
            end++;
        }

        int rr = previousPeak >= 0 ? (int) (p - previousPeak) : 0;
        previousPeak = p;
        if (rr <= 0) {
            return;
        }
        int[] recent = Arrays.copyOfRange(rrs, rrs.length - rrCount, rrs.length);
        Arrays.sort(recent);
        boolean premature = rrCount >= 2 && rr < recent[rrCount / 2] * 8 / 10;
        boolean wide = end - onset > hz * 12 / 100;
        int type = premature ? (wide ? 2 : 3) : (wide ? 6 : 1);
        System.arraycopy(types, 1, types, 0, types.length - 1);
        types[types.length - 1] = type;
        System.arraycopy(rrs, 1, rrs, 0, rrs.length - 1);
        rrs[rrs.length - 1] = rr;
        rrCount = Math.min(rrCount + 1, rrs.length);
        int hr = 60 * hz / meanRr();

        out[0] = hr;
        out[1] = rr;
        out[2] = (int) (n - p);
        out[3] = Math.abs(height);
        out[4] = (int) (end - p);
        out[5] = type;
        out[6] = rhythm(type, rr, hr);
        atPos[0] = (int) onset;
        atPos[1] = (int) p;
        atPos[2] = (int) end;
    }

    private int meanRr() {
        if (rrCount == 0) return 0;
        int sum = 0;
        for (int i = rrs.length - rrCount; i < rrs.length; i++) sum += rrs[i];
        return sum / rrCount;
    }

    /** Ectopic patterns first (single, pair, run, bigeminy, trigeminy), then pause, fast, slow. */
    private int rhythm(int type, int rr, int hr) {
        if (type == 2 || type == 3) {
            int first = type == 2 ? 1 : 6;
            int last = types.length - 1;
            int run = 0;
            while (run <= last && types[last - run] == type) run++;
            if (run >= 3) return first + 2;
            if (run == 2) return first + 1;
            if (types[last - 1] == 1 && types[last - 2] == type) return first + 3;
            if (types[last - 1] == 1 && types[last - 2] == 1 && types[last - 3] == type) return first + 4;
            return first;
        }
        if (rr > 2 * hz) return 11;
        if (hr > 100) return 15;
        if (hr < 60) return 16;
        return 0;
    }

    private void measureBlock(int v) {
        if (blockCount == 0) {
            blockMin = blockMax = v;
            if (n == 0) turnExtreme = v;
        }
        blockMin = Math.min(blockMin, v);
        blockMax = Math.max(blockMax, v);
        if (turnDirection == 0) {
            if (Math.abs(v - turnExtreme) > TURN_UNITS) {
                turnDirection = v > turnExtreme ? 1 : -1;
                turnExtreme = v;
            }
        } else if ((v - turnExtreme) * turnDirection > 0) {
            turnExtreme = v;
        } else if (Math.abs(v - turnExtreme) > TURN_UNITS) {
            turns++;
            turnDirection = -turnDirection;
            turnExtreme = v;
        }
        if (++blockCount >= hz) {
            noise = turns > hz / 4 ? 2 : turns > hz / 8 ? 1 : 0;
            int span = blockMax - blockMin;
            range = span < 20 ? 0 : span < 80 ? 1 : span > 3600 ? 3 : 2;
            blockCount = 0;
            turns = 0;
        }
    }

    public int noisePrecessing() {
        return noise;
    }

    public int getrange() {
        return range;
    }

    public int getVersion() {
        return VERSION;
    }

    public void clear() {
        n = 0;
        slopeSum = 0;
        Arrays.fill(slopeRing, 0);
        envelope = 0;
        inQrs = false;
        lastPeak = -1;
        pendingPeak = -1;
        previousPeak = -1;
        rrCount = 0;
        Arrays.fill(types, 0);
        blockCount = 0;
        turns = 0;
        turnDirection = 0;
        noise = 0;
        range = 2;
    }
}
