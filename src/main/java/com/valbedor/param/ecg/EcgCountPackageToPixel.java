/*
 * Resamples a stream of per-channel packages into pixel columns at the ratio given by
 * EcgCounter.getOnePixelPackageNum and passes each column back through EcgCounter.addPixel. For a
 * ratio above 1, packages are queued and groups of floor(ratio) or floor(ratio)+1 are averaged.
 * For a ratio below 1, each package is repeated floor(1/ratio) times, with one extra copy now and
 * then. countPatch carries the fractional remainder between calls in both cases, and addPackage
 * does all its work under one lock.
 */
package com.valbedor.param.ecg;

import java.util.LinkedList;

/**
 * <PRE>
 * 功能说明：把数据包转换成屏幕的数据像素点
 * </PRE>
 */

public class EcgCountPackageToPixel {
    public interface EcgCounter {
        int getEcgNum();
        float getOnePixelPackageNum();

        float getmEcgSamplingFrequency();

        void addPixel(short[] value);
    }

    EcgCounter mEcgCounter;
    /**
     * 功能说明：用来生成像素点的数据包队列
     */
    LinkedList<short[]> addPackageList = new LinkedList<>();
    /**
     * Lock guarding the queue and countPatch while addPackage runs.
     */
    Object addPackageBlock = new Object();
    /**
     * 功能说明：取舍数据包
     */
    float countPatch = 0;

    /**
     * Drops the queued packages and the carried fraction, so the next pixel starts a fresh group.
     */
    public void clear() {
        countPatch = 0;
        addPackageList.clear();
    }

    public EcgCountPackageToPixel(EcgCounter ecgCounter) {
        mEcgCounter = ecgCounter;
    }

    /**
     * 功能说明：添加数据包，同时计算是否生成像素点
     * @param data
     */
    public void addPackage(short[] data) {

        if (null == data) {
            return;
        }

        synchronized (addPackageBlock) {
            // The ratio is read again on every call, so a change takes effect with the next
            // package.
            float onePixelPackageNum = mEcgCounter.getOnePixelPackageNum();

            if (onePixelPackageNum == 1f) {
                // 一个像素点对应一个数据包，直接添加
                mEcgCounter.addPixel(data);
            } else if (onePixelPackageNum > 1) {
                // For ratio 2.5, groups have sizes 2, 2, 3, 2, 3 and so on: countPatch goes 0.5,
                // 1.0, then after a group of 3 it becomes 1-1+2.5-3+1=0.5, so the average group
                // size tends to 2.5.
                addPackageList.add(data);
                int currentPackageNum = addPackageList.size();
                int intPatch = (int) onePixelPackageNum;

                if (countPatch >= 1) {// 取舍数据包
                    intPatch = intPatch + 1;
                    if (currentPackageNum >= intPatch) {
                        // 把数据包生成一个数据点
                        mEcgCounter.addPixel(this.average(addPackageList,intPatch));
                        countPatch -= 1;
                        countPatch = countPatch + onePixelPackageNum - intPatch + 1;
                    }
                } else {
                    if (currentPackageNum >= intPatch) {
                        // 把数据包生成一个数据点
                        mEcgCounter.addPixel(this.average(addPackageList,intPatch));
                        countPatch = countPatch + onePixelPackageNum - intPatch;
                    }
                }
            } else if(onePixelPackageNum < 1f) {
                // 把数据直接重复填充多次
                float div = 1 / onePixelPackageNum;
                // For ratio 0.4, div is 2.5: each package is added twice and the 0.5 remainders
                // add a third copy every second package.
                int counter = (int) div;
                for (int i = 0; i < counter; i++) {
                    mEcgCounter.addPixel(data);
                }
                // 累计小数部分，满1时多填充一次
                countPatch += div - counter;
                if (countPatch >= 1) {
                    countPatch -= 1f;
                    mEcgCounter.addPixel(data);
                }
            }
        }
    }

    /**
     * Needs at least plus arrays of equal length queued, and plus of at least 1, or the result is
     * null. The first polled array becomes the result, so that package is overwritten. Sums are
     * kept in short and wrap above 32767 before the division. For example {100} and {103} with
     * plus 2 give 203/2 = 101.
     */
    public short[] average(LinkedList<short[]> addList, int plus) {
        short[] pixelEcg = null;
        for (int i=0; i < plus; i++) {
            if (pixelEcg != null) {
                short[] cachePoint = addList.poll();
                for (int j = 0; j < pixelEcg.length; j++) {
                    pixelEcg[j] += cachePoint[j];
                }
            } else {
                pixelEcg = addList.poll();
            }
        }
        if (plus > 1) {
            for (int j = 0; j < pixelEcg.length; j++) {
                pixelEcg[j] = (short)(pixelEcg[j] / plus);
            }
        }
        return pixelEcg;
    }
}
