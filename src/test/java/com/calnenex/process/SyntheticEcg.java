package com.calnenex.process;

/** A generated ECG in ADC units around 0 (1 mV = 273): P, Q, R, S and T waves as Gaussians. */
public final class SyntheticEcg {
    public final short[] samples;
    /** Sample index of each R peak. */
    public final int[] peaks;

    /** Beats at 0.5 s and then after each RR (s) in turn, repeated until the length (s) is filled. */
    public SyntheticEcg(int hz, double seconds, double... rr) {
        samples = new short[(int) (seconds * hz)];
        int count = 0;
        double[] times = new double[samples.length];
        for (double t = 0.5; t < seconds - 0.3; t += rr[(count - 1) % rr.length]) {
            times[count++] = t;
        }
        peaks = new int[count];
        double[][] waves = {{-0.16, 0.02, 40}, {-0.03, 0.008, -30}, {0, 0.01, 270}, {0.03, 0.01, -70}, {0.25, 0.04, 80}};
        for (int b = 0; b < count; b++) {
            peaks[b] = (int) Math.round(times[b] * hz);
            for (double[] w : waves) {
                double centre = times[b] + w[0];
                for (int i = (int) ((centre - 5 * w[1]) * hz); i <= (centre + 5 * w[1]) * hz; i++) {
                    if (i < 0 || i >= samples.length) continue;
                    double d = (i / (double) hz - centre) / w[1];
                    samples[i] += (short) Math.round(w[2] * Math.exp(-d * d / 2));
                }
            }
        }
    }
}
