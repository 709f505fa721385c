/*
 * Converts the ECG sample rate, the screen density in pixels per millimetre, the paper speed and
 * the gain into drawing ratios: samples per pixel, milliseconds per pixel, pixels per sample and
 * pixels per millivolt. The constructor and every setter call screenSizeChange, which recomputes
 * both the horizontal and the vertical group. The step methods recompute only the group they
 * change. The getters return these cached values.
 */
package com.calnenex.osdk.ecgbrowser;

/**
 * 标尺类
 *
 */
public class Scale {
    public static final String MM_PER_MV = "mm/mV";
    public static final String MM_PER_SEC = "mm/s";
    public static final float SPEED_12_5MM_S = 12.5f;
    public static final float SPEED_25MM_S = 25.0f;
    public static final float SPEED_50MM_S = 50.0f;
    static final float DEFAULT_SPEED = SPEED_25MM_S;
    public static final float GAIN_5MM_MV = 5.0f;
    public static final float GAIN_10MM_MV = 10.0f;
    public static final float GAIN_20MM_MV = 20.0f;
    static final float DEFAULT_GAIN = GAIN_10MM_MV;
    /**
     * 增益 放大倍数
     */
    private float mGain = DEFAULT_GAIN;
    /**
     * 走纸速度
     */
    private float mSpeed = DEFAULT_SPEED;

    private float mOnePackageNumPixel;                //每一个数据值所占的像素
    private double mPixelNumPerMV;                    //每毫伏的数据像素数
    private double mRatio;                                        //比率 比如每毫伏像素数为10.则mRatio = 1/(1000/10)
    private float mOnePixelPackageNum;                //每一个像素大致对应多少个数据值点

    private double mOnePixelMillisecond;
    private float mSample = 0;

    private float mDPMM = 0;

    public Scale(float sample, float dpmm) {
        mSample = sample;
        mDPMM = dpmm;

        screenSizeChange();
    }

    public void setSample(float sample) {
        this.mSample = sample;
        screenSizeChange();
    }

    public void setmDPMM(float dpmm) {
        this.mDPMM = dpmm;
        screenSizeChange();
    }

    public void screenSizeChange() {
        getEcgPackageFromCacheNum();
        getOneBitValuePixelsNum();
    }

    public void setGainAndSpeed(float gain, float speed) {
        this.mGain = gain;
        this.mSpeed = speed;
        screenSizeChange();
    }

    /**
     * Horizontal ratios come from the sample rate, speed and density. Example: 500 samples/s at 25
     * mm/s and 10 px/mm gives 500/25/10 = 2 samples per pixel, 1/(10*25/1000) = 4 ms per pixel,
     * and 1000/500/4 = 0.5 pixels per sample.
     */
    void getEcgPackageFromCacheNum() {
        mOnePixelPackageNum = (float) ((double) mSample / mSpeed / mDPMM);
        mOnePixelMillisecond = 1.0 / ((double) mDPMM * mSpeed / 1000.0);
        mOnePackageNumPixel = (float) (1000.0f / mSample / mOnePixelMillisecond);
    }

    public double getOnePixelMillisecond() {
        return mOnePixelMillisecond;
    }

    public float getOnePackageNumPixel() {
        return mOnePackageNumPixel;
    }

    public float getPixelNumPerSec() {
        return (float) (mSpeed * (double) mDPMM);
    }

    public double getBitMV() {
        return 0.001;
    }


    /**
     * Vertical ratios: at 10 px/mm and 10 mm/mV this gives 100 pixels per millivolt, and mRatio =
     * 1/(1000/100) = 0.1 pixels per 0.001 mV, which is the unit getBitMV reports.
     */
    void getOneBitValuePixelsNum() {
        mPixelNumPerMV = (double) mDPMM * mGain;
        mRatio = 1 / (1000 / mPixelNumPerMV);
    }

    public double getPixelNumPerMV() {
        return mPixelNumPerMV;
    }

    public double getmRatio() {
        return mRatio;
    }

    /**
     * @return the mGain
     */
    public float getmGain() {
        return mGain;
    }

    /**
     * Steps the gain from 5 to 10 to 20. At 20, or at any value other than 5 or 10 set through
     * setGainAndSpeed, the gain stays as it is, but the vertical ratios are still recomputed.
     */
    public void changeGainUp() {
        if (mGain == 10) {
            mGain = 20;
        } else if (mGain == 5) {
            mGain = 10;
        }
        getOneBitValuePixelsNum();
    }

    public void changeGainDown() {
        if (mGain == 20) {
            mGain = 10;
        } else if (mGain == 10) {
            mGain = 5;
        }

        getOneBitValuePixelsNum();
    }

    /**
     * Uses the same stepping as changeSpeedUp: 12.5 to 25 to 50, holding at 50 or at any other
     * speed.
     */
    public void changeSpeed() {
        if (mSpeed == SPEED_12_5MM_S) {
            mSpeed = SPEED_25MM_S;
        } else if (mSpeed == SPEED_25MM_S) {
            mSpeed = SPEED_50MM_S;
        }
        getEcgPackageFromCacheNum();
    }

    /**
     * @return the mSpeed
     */
    public float getmSpeed() {
        return mSpeed;
    }

    public void changeSpeedUp() {
        if (mSpeed == SPEED_12_5MM_S) {
            mSpeed = SPEED_25MM_S;
        } else if (mSpeed == SPEED_25MM_S) {
            mSpeed = SPEED_50MM_S;
        }
        getEcgPackageFromCacheNum();
    }

    /**
     * Steps the speed down from 50 to 25 to 12.5 and holds at 12.5; only the horizontal ratios are
     * recomputed.
     */
    public void changeSpeedDown() {
        if (mSpeed == SPEED_50MM_S) {
            mSpeed = SPEED_25MM_S;
        } else if (mSpeed == SPEED_25MM_S) {
            mSpeed = SPEED_12_5MM_S;
        }
        getEcgPackageFromCacheNum();
    }


    public float getOnePixelPackageNum() {
        return mOnePixelPackageNum;
    }
}
