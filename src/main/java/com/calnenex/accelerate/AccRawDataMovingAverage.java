package com.calnenex.accelerate;

/** Moving average of the last 5 raw acceleration samples, per axis. */
public class AccRawDataMovingAverage {
    private static final int LENGTH = 5;

    private final short[][] samples = new short[LENGTH][3];
    private int count;

    public void addAcc(short x, short y, short z) {
        short[] s = samples[count % LENGTH];
        s[0] = x;
        s[1] = y;
        s[2] = z;
        count++;
    }

    /** The mean of the samples so far, at most the last 5; zeros before the first. */
    public short[] getAcc() {
        int used = Math.min(count, LENGTH);
        short[] mean = new short[3];
        if (used == 0) return mean;
        for (int axis = 0; axis < 3; axis++) {
            int sum = 0;
            for (int i = 0; i < used; i++) sum += samples[i][axis];
            mean[axis] = (short) (sum / used);
        }
        return mean;
    }

    public void clear() {
        count = 0;
    }
}
