package com.calnenex.process;

import java.util.Arrays;

/**
 * Heart rate variability of one series of RR intervals (ms).
 * <p>
 * An interval is normal when it lies within 300..2000 ms and within 20 % of the series' median;
 * the others are flagged in abn (1, else 0, for the first 1024) and left out. From the normal
 * intervals, out[8] gets: [0] mean RR (ms), [1] SDNN (ms), [2] RMSSD (ms, over successive normal
 * pairs), [3] pNN50 (%), [4] LF power 0.04-0.15 Hz (ms²), [5] HF power 0.15-0.4 Hz (ms²),
 * [6] LF/HF, [7] mean heart rate (beats/min). The powers come from the periodogram of the series
 * resampled at 4 Hz by linear interpolation, less its mean. Fewer than 3 normal intervals give
 * zeros. dbId is not used.
 */
public class SignalProcessorHrv {
    private static final double RESAMPLE_HZ = 4;

    public void hrvProcessing(double[] rrMs, int n, double[] out, double[] abn, int[] dbId) {
        Arrays.fill(out, 0);
        n = Math.min(n, rrMs.length);
        if (n <= 0) return;
        double[] sorted = Arrays.copyOf(rrMs, n);
        Arrays.sort(sorted);
        double median = sorted[n / 2];

        boolean[] normal = new boolean[n];
        double[] time = new double[n];
        double t = 0;
        int used = 0;
        double sum = 0;
        for (int i = 0; i < n; i++) {
            double rr = rrMs[i];
            t += rr;
            time[i] = t / 1000.0;
            normal[i] = rr >= 300 && rr <= 2000 && Math.abs(rr - median) <= 0.2 * median;
            if (i < abn.length) abn[i] = normal[i] ? 0 : 1;
            if (normal[i]) {
                used++;
                sum += rr;
            }
        }
        if (used < 3) return;
        double mean = sum / used;
        double squares = 0, diffSquares = 0;
        int pairs = 0, over50 = 0;
        for (int i = 0; i < n; i++) {
            if (!normal[i]) continue;
            squares += (rrMs[i] - mean) * (rrMs[i] - mean);
            if (i > 0 && normal[i - 1]) {
                double d = rrMs[i] - rrMs[i - 1];
                diffSquares += d * d;
                pairs++;
                if (Math.abs(d) > 50) over50++;
            }
        }
        out[0] = mean;
        out[1] = Math.sqrt(squares / (used - 1));
        out[2] = pairs > 0 ? Math.sqrt(diffSquares / pairs) : 0;
        out[3] = pairs > 0 ? 100.0 * over50 / pairs : 0;

        double[] series = resample(rrMs, normal, time, n);
        out[4] = bandPower(series, 0.04, 0.15);
        out[5] = bandPower(series, 0.15, 0.4);
        out[6] = out[5] > 0 ? out[4] / out[5] : 0;
        out[7] = 60000.0 / mean;
    }

    /** Normal intervals at their end times, linearly interpolated every 0.25 s, mean removed. */
    private static double[] resample(double[] rr, boolean[] normal, double[] time, int n) {
        int first = 0, last = n - 1;
        while (!normal[first]) first++;
        while (!normal[last]) last--;
        int size = (int) ((time[last] - time[first]) * RESAMPLE_HZ) + 1;
        double[] series = new double[size];
        int k = first;
        int next = nextNormal(normal, first, last);
        double total = 0;
        for (int j = 0; j < size; j++) {
            double at = time[first] + j / RESAMPLE_HZ;
            while (next <= last && time[next] <= at) {
                k = next;
                next = nextNormal(normal, next, last);
            }
            if (next > last) {
                series[j] = rr[k];
            } else {
                double f = (at - time[k]) / (time[next] - time[k]);
                series[j] = rr[k] + f * (rr[next] - rr[k]);
            }
            total += series[j];
        }
        double mean = total / size;
        for (int j = 0; j < size; j++) series[j] -= mean;
        return series;
    }

    private static int nextNormal(boolean[] normal, int i, int last) {
        do {
            i++;
        } while (i <= last && !normal[i]);
        return i;
    }

    /** One-sided periodogram summed over the DFT bins in [low, high) Hz: variance in that band. */
    private static double bandPower(double[] x, double low, double high) {
        int size = x.length;
        double power = 0;
        for (int k = 1; k < size / 2; k++) {
            double f = k * RESAMPLE_HZ / size;
            if (f < low || f >= high) continue;
            double re = 0, im = 0;
            for (int j = 0; j < size; j++) {
                double a = 2 * Math.PI * k * j / size;
                re += x[j] * Math.cos(a);
                im -= x[j] * Math.sin(a);
            }
            power += 2 * (re * re + im * im) / ((double) size * size);
        }
        return power;
    }

    public void clear() {
    }
}
