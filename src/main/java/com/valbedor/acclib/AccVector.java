package com.valbedor.acclib;

import com.valbedor.protocol.bytestream.ByteStreamDecoder;

/**
 * Movement check over a window of accSecond × sampleRate samples (in g): movement is a spread of
 * more than 0.1 g between the largest and smallest magnitude among the window's samples.
 */
public class AccVector {
    private static final float MOVEMENT_G = 0.1f;

    private final float[] magnitudes;
    private int count;

    public AccVector(AccConstant.ACC_SET_GROUP group, int sampleRate) {
        magnitudes = new float[Math.max(2, group.accSecond * sampleRate)];
    }

    /** Adds one sample; true when the samples now in the window show movement. */
    public boolean add(float x, float y, float z) {
        magnitudes[count % magnitudes.length] = (float) Math.sqrt(x * x + y * y + z * z);
        count++;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i < Math.min(count, magnitudes.length); i++) {
            min = Math.min(min, magnitudes[i]);
            max = Math.max(max, magnitudes[i]);
        }
        return max - min > MOVEMENT_G;
    }

    /** Raw reading to g, as the device stream decodes it. */
    public static float floatAcc(short raw, float bitValue) {
        return ByteStreamDecoder.floatAcc(raw, bitValue);
    }
}
