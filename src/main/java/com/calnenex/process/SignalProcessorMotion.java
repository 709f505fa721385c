package com.calnenex.process;

import java.util.Arrays;

/**
 * Activity from a three-axis accelerometer in raw units (256 per g), y along the body after
 * AccDirection. Once a second it looks at the last 2 s:
 * <ul>
 * <li>5 fall: the magnitude fell under 0.5 g and within 0.5 s rose over 2 g, in the last 2 s;</li>
 * <li>still (standard deviation of the magnitude under 0.05 g): 4 lying when less than half of
 * gravity lies on y, else 2 standing or sitting;</li>
 * <li>moving: 3 running when the deviation exceeds 0.5 g or the cadence 150 steps/min, else 1
 * walking.</li>
 * </ul>
 * A step is the magnitude rising over 1.1 g after being under 1 g, at most one per 0.25 s.
 * out[6]: [0] activity type (ActivityConstant), [1] intensity (deviation in mg), [2] cadence
 * (steps/min over the last 4 s), [3] steps in the last second, [4] total steps, [5] speed (km/h,
 * stride 0.415 × height). 0 before the first second and when the rate is 0 or less. Weight and age
 * are taken as the callers give them and not used.
 */
public class SignalProcessorMotion {
    private static final double UNITS_PER_G = 256;

    private final int hz;
    private final double strideM;
    private final double[] magnitude, ys;
    private final int[] stepsPerSecond = new int[4];
    private final double[] result = new double[6];
    private long count;
    private boolean stepArmed;
    private long lastStep = -1, lastFreeFall = -1, fallAt = -1;
    private int stepsThisSecond, totalSteps;

    public SignalProcessorMotion(int accHz, int height, int weight, int age) {
        hz = accHz;
        strideM = 0.415 * height / 100.0;
        magnitude = new double[Math.max(1, 2 * accHz)];
        ys = new double[magnitude.length];
    }

    public void accProcessing(short x, short y, short z, double[] out) {
        if (hz <= 0) {
            Arrays.fill(out, 0);
            return;
        }
        double m = Math.sqrt((double) x * x + (double) y * y + (double) z * z) / UNITS_PER_G;
        int i = (int) (count % magnitude.length);
        magnitude[i] = m;
        ys[i] = y / UNITS_PER_G;
        count++;

        if (m < 1.0) stepArmed = true;
        if (m > 1.1 && stepArmed && (lastStep < 0 || count - lastStep >= hz / 4)) {
            stepArmed = false;
            lastStep = count;
            stepsThisSecond++;
            totalSteps++;
        }
        if (m < 0.5) lastFreeFall = count;
        if (m > 2 && lastFreeFall >= 0 && count - lastFreeFall <= hz / 2) fallAt = count;

        if (count % hz == 0) {
            evaluate();
        }
        System.arraycopy(result, 0, out, 0, Math.min(out.length, result.length));
    }

    private void evaluate() {
        int size = (int) Math.min(count, magnitude.length);
        double sum = 0, sumY = 0;
        for (int i = 0; i < size; i++) {
            sum += magnitude[i];
            sumY += ys[i];
        }
        double mean = sum / size;
        double squares = 0;
        for (int i = 0; i < size; i++) squares += (magnitude[i] - mean) * (magnitude[i] - mean);
        double deviation = Math.sqrt(squares / size);

        System.arraycopy(stepsPerSecond, 1, stepsPerSecond, 0, stepsPerSecond.length - 1);
        stepsPerSecond[stepsPerSecond.length - 1] = stepsThisSecond;
        int cadence = 0;
        for (int s : stepsPerSecond) cadence += s;
        cadence = cadence * 60 / stepsPerSecond.length;

        int type;
        if (fallAt >= 0 && count - fallAt < 2L * hz) {
            type = 5;
        } else if (deviation < 0.05) {
            type = Math.abs(sumY / size) < 0.5 * mean ? 4 : 2;
        } else {
            type = deviation > 0.5 || cadence > 150 ? 3 : 1;
        }
        result[0] = type;
        result[1] = Math.round(deviation * 1000);
        result[2] = cadence;
        result[3] = stepsThisSecond;
        result[4] = totalSteps;
        result[5] = type == 1 || type == 3 ? cadence * strideM * 60 / 1000 : 0;
        stepsThisSecond = 0;
    }

    public void clear() {
        count = 0;
        Arrays.fill(result, 0);
        Arrays.fill(stepsPerSecond, 0);
        stepsThisSecond = 0;
        totalSteps = 0;
        lastStep = lastFreeFall = fallAt = -1;
    }
}
