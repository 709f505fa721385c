/*
 * Codes for accelerometer sample precision and sample-rate choices; the rate values are codes, not
 * hertz.
 */
package com.valbedor.file.packages;

public interface AccConstant {
    //采样精度
    byte ACC_SAMPLE_PRECISION = 1;
    //采样率
    byte ACC_SAMPLE_RATE_5HZ = 1;
    byte ACC_SAMPLE_RATE_25HZ = 2;
    byte ACC_SAMPLE_RATE_50HZ = 3;


}
