/*
 * ECG sample-rate codes 0 to 5 and fixed signal parameters (12-bit precision, 3 mV range, gain
 * x1); the rate values are codes, not hertz.
 */
package com.valbedor.file.packages;

public interface EcgConstant {
    byte ECG_SAMPLE_RATE_100HZ = 0;
    byte ECG_SAMPLE_RATE_128HZ = 1;
    byte ECG_SAMPLE_RATE_200HZ = 2;
    byte ECG_SAMPLE_RATE_256HZ = 3;
    byte ECG_SAMPLE_RATE_500HZ = 4;
    byte ECG_SAMPLE_RATE_512HZ = 5;
    byte ECG_SAMPLE_PRECISION = 12;// bit
    byte ECG_SAMPLE_VOLTAGE = 3;// 3mV
    byte ECG_SAMPLE_GAIN = 1;//x1
}
