/*
 * Removes baseline wander from multi-channel samples, one sample per channel per call, by keeping
 * a separate SignalProcessorBaseLine for each channel. set fixes the sampling rate and channel
 * count and rebuilds the per-channel processors. Until set is called, deletBastline returns null.
 */
package com.calnenex.process;

import android.util.Log;

/**
 * 描述: 可多通道的基线去除实现
 */
public class SignalProcessorBaseLineS {
    private static final boolean DEBUG = false;//调试开关
    /**
     * Scratch array passed to every channel's call, so all channels share it.
     */
    private int[] delet = new int[2];
    private int ecgHZ = 200;//采样频率,默认200Hz
    private int mChannalNum = 1;//通道数量
    private SignalProcessorBaseLine[] baseLineChannal;


    public void set(int sampleHz, int channalNum) {
        this.ecgHZ = sampleHz;
        this.mChannalNum = channalNum;
        // Existing processors are cleared and replaced, so filter state does not carry over a
        // change of rate or channel count.
        initLib();
    }

    public int getEcgSampleHz() {
        return ecgHZ;
    }

    public int getChannalNum() {
        return mChannalNum;
    }

    private void initLib() {
        clearLib();
        if (baseLineChannal == null) {
            baseLineChannal = new SignalProcessorBaseLine[mChannalNum];
            for (int i = 0; i < baseLineChannal.length; i++) {
                SignalProcessorBaseLine base = new SignalProcessorBaseLine(ecgHZ);
                baseLineChannal[i] = base;
            }
            Log.i("SP_BaseLineS", "---initLib---" + "mChannalNum:" + mChannalNum);
        }
    }

    private void clearLib() {
        if (baseLineChannal != null) {
            for (int i = 0; i < baseLineChannal.length; i++) {
                baseLineChannal[i].clear();
                baseLineChannal[i] = null;
            }
            baseLineChannal = null;
        }
    }

    public void clear() {
        clearLib();
    }

    public int getVersion() {
        if (baseLineChannal != null && baseLineChannal[0] != null) {
            return baseLineChannal[0].getVersion();
        }
        return 0;
    }

    /*
     * 逐通道去除基线，通道数不符时返回null
     */
    public short[] deletBastline(short[] src) {
        // src must hold exactly one sample per channel; for example, with 2 channels, a 3-element
        // array returns null.
        if (baseLineChannal == null || src.length != baseLineChannal.length) return null;
        short[] ecground = new short[src.length];
        for (int i = 0; i < src.length; i++) {
            SignalProcessorBaseLine base = baseLineChannal[i];
            if (base != null) {
                // The processor's result is narrowed to short before it is stored.
                ecground[i] = (short) base.deletBastline(src[i], delet);
            }
        }
        return ecground;
    }
}
