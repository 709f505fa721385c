/*
 * Converts between millimetres and pixels from one DPI value, using the same pixel density on both
 * axes.
 */
package com.calnenex.osdk.ecgbrowser;

/**
 * 用于描述显示间相关单位
 */
public class DisplayRuler {

    public static final float MM_PER_INCH = 25.4f;

    /**
     * Until setmDPI is called the densities are 0, so mm-to-pixel gives 0 and pixel-to-mm gives
     * float infinity or NaN.
     */
    protected float mDPI;
    protected float mXDPMM;
    protected float mYDPMM;


    public void setmDPI(float mDPI) {
        this.mDPI = mDPI;
        calculateDPMM(mDPI);
    }

    /**
     * 计算每MM长多少分辨率
     */
    private void calculateDPMM(float xydpi) {
        // Density is DPI divided by 25.4, e.g. 254 DPI gives 10 pixels per mm.
        mXDPMM = xydpi / MM_PER_INCH;
        mYDPMM = xydpi / MM_PER_INCH;
    }

    public float getDPI() {
        return mDPI;
    }

    public float getXDPMM() {
        return mXDPMM;
    }

    public float getYDPMM() {
        return mYDPMM;
    }

    public float pixels2Xmm(float px){
        return px / mXDPMM;
    }

    public float pixels2Ymm(float px){
        return px / mYDPMM;
    }

    public float mm2YPixelNums(float ymm){
        return ymm * mYDPMM;
    }

    public float mm2XPixelNums(float xmm){
        return xmm * mXDPMM;
    }


    /**
     * The static forms take the density as an argument; mm2Pixel and mm2PixelNums compute the same
     * product.
     */
    public static float mm2Pixel(float mm, float xydpmm) {
        return mm * xydpmm;
    }

    public static float mm2PixelNums(float mm,float xydpmm){
        return mm * xydpmm;
    }

    public static float pixels2mm(float px, float xydpmm) {
        return px / xydpmm;
    }

}
