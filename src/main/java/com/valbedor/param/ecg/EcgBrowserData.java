/*
 * Holds the ECG display state: a package cache of raw per-channel samples, a pixel cache sized to
 * the screen width, and a converter that turns packages into pixel columns. Each part is created
 * by its own init method. addPixel and clearValues check for a missing part, but add2Cache and
 * addPackage use theirs directly and fail if the matching init has not run. The channel count used
 * to check incoming packages comes from the type set in initEcgChannels.
 */
package com.valbedor.param.ecg;

import android.util.Log;

import com.valbedor.common.Collector;

/**
 * <PRE>
 * 功能说明：心电图的显示数据内容，包括以包为基础的数据和以点为基础的数据
 * </PRE>
 */

public class EcgBrowserData {

    private EcgPackageCache mEcgPackageCache;							//心电以包为基础的数据
    private EcgPixelCache mEcgChannels;									//心电以点为基础的数据
    private EcgCountPackageToPixel mEcgCountPackageToPixel;				//数据包转换成数据点的计算
    private EcgConstant.ECG_TYPE ecgType;

    public void addPixel(short[] data) {
        if (null == mEcgChannels) {
            return;
        }
        mEcgChannels.add(data);
    }

    /**
     * 功能说明：初始化心电显示窗口的数据定义
     */
    public void initEcgChannels(EcgConstant.ECG_TYPE type, int width) {
        ecgType = type;
        // Replaces any earlier pixel cache, dropping its points; the width becomes the number of
        // points kept per channel.
        mEcgChannels = new EcgPixelCache(type, width);

        Log.i("EcgBrowserData", "---initEcgChannels--- width:" + width + ",type:" + type.name());
    }

    /**
     * 功能说明：获取心电通道类型
     * @return
     */
    public EcgConstant.ECG_TYPE getEcgType() {
        return ecgType;
    }

    /**
     * 功能说明：获取通道数
     * @return
     */
    public int getEcgChannelNum() {

        // Before initEcgChannels the count is 0, so addPackage rejects every non-empty array.
        if (null == ecgType) {
            return 0;
        }

        // For example ECG_4 gives 8 and ECG_8 gives 12, the lead counts after conversion.
        return EcgConstant.ECG_TYPE.getChannelNum(ecgType);
    }

    /**
     * 功能说明：返回mEcgChannels
     * @return
     */
    public EcgPixelCache getEcgPixelCache() {
        return mEcgChannels;
    }

    /**
     * 功能说明：返回mEcgPackageCache
     * @return
     */
    public EcgPackageCache getEcgPackageCache() {
        return mEcgPackageCache;
    }

    /**
     * 功能说明：初始化mEcgCountPackageToPixel
     * @param mEcgCounter
     */
    public void initPackageToPixel(EcgCountPackageToPixel.EcgCounter mEcgCounter) {
        mEcgCountPackageToPixel = new EcgCountPackageToPixel(mEcgCounter);

        Log.i("EcgBrowserData", "---initPackageToPixel--- ");
    }

    /**
     * 功能说明：添加数据到包缓存
     * @param data
     */
    public void add2Cache(short[] data) {
        // No null check here: calling this before initEcgPackageCache throws NullPointerException.
        mEcgPackageCache.add(data);
    }

    /**
     * 功能说明：添加原始数据包
     */
    public void addPackage(short[] data) {
        // With ECG_3 only 3-element arrays pass; packages of any other length are dropped
        // silently.
        if (data.length != getEcgChannelNum()) {
            return;
        }
        mEcgCountPackageToPixel.addPackage(data);
    }

    /**
     * 功能说明：初始化mEcgPackageCache
     * @param mCollector
     */
    public void initEcgPackageCache(Collector mCollector) {
        mEcgPackageCache = new EcgPackageCache(mCollector);

        Log.i("EcgBrowserData", "---initEcgPackageCache--- ");
    }

    /**
     * 功能说明：清空值数组内容
     */
    public void clearValues() {
        Log.i("EcgBrowserData", "---clearValues--- ");
        // Only the package cache is reset; the pixel cache and the converter keep their state.
        if (null != mEcgPackageCache) {
            mEcgPackageCache.init();

            Log.i("EcgBrowserData", "---clearValues--- EcgPackageCache.init ");
        }
    }
}
