/*
 * Collects RR intervals with their timestamps until the array is full or the timestamps span the
 * set window, then signals that a batch is ready. Callers copy the filled part with copyData and
 * clear the buffer before adding more.
 */
package com.calnenex.process;

public class HrvBuffer {

    int count = 0;
    int mEcgSample = 0;
    float sampleSpaceMs = 0;//两个点间隔时间

    int mTimeMs = 60 * 2 * 1000;

    long startTimeMs = 0;
    long lastTimeMs = 0;
    long timeCount = 0;
    double[] rr;

    HrvBuffer(int ecgSample, int mTimeSecond) {
        mTimeMs = mTimeSecond * 1000;
        rr = new double[ecgSample];
        clear();
    }

    public boolean isFull() {
        // addRRtime writes at rr[count], so a caller must clear the buffer once this becomes true.
        return count >= rr.length;
    }

    public boolean isTime() {
        if (isFull()) return true;
        return timeCount >= mTimeMs;
    }


    public void clear() {
        for (int i = 0; i < rr.length; i++) {
            rr[i] = -1;
        }
        count = 0;
        timeCount = 0;
        startTimeMs=0;
    }

    /**
     * add true: 容量已满或时间已到
     * @param rrTimeMs
     * @param timeMs 当前时间戳
     * @return
     */
    public boolean addRRtime(double rrTimeMs,long timeMs) {
        rr[count] = rrTimeMs;
        lastTimeMs=timeMs;

        //第一次设置开始的时间戳
        if(startTimeMs<=0){
            startTimeMs=lastTimeMs;
        }

        // The span is measured from the first timestamp; for example, a start of 5000 and a
        // current time of 125000 give 120000, enough for a 120 s window.
        timeCount=lastTimeMs-startTimeMs;

        count++;
        //1.容量满
        //2.时间间隔超过mTimeMs
        return isTime();
    }

    /**
     * 复制数据
     *
     * @return
     */
    public double[] copyData() {
        double[] logic = new double[count];
        for (int m = 0; m < logic.length; m++) {
            logic[m] = rr[m];
        }
        return logic;
    }

}
