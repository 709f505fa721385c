/*
 * Receives decoded device output from the buffer layer and passes it on to the app's
 * RecordCallback, most events only while EcgSdkHelper reports a connection. ECG packages are
 * scaled to microvolts and fed to the real-time browser whatever the connection state. During real
 * collection they are also counted, so that every EcgSdkHelper.getSamplingFrequency() packages add
 * one second to the record time. When that count reaches the limit of the current EcgOpenApi
 * record mode, it calls EcgSdkHelper.stopRecord(). The counters live in one shared instance and
 * are reset through clearCounters when a record starts.
 */
package com.calnenex.osdk.sdkUtils;

import com.calnenex.osdk.EcgOpenApi;
import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.ecgbrowser.RealTimeEcgBrowser;
import com.valbedor.common.buffer.DisplayReadMainBuffer;

/**
 * 此类中的方法用于，提供给外部：实时波形、心率等信息
 */
public class MyDisplayReadListener implements DisplayReadMainBuffer.DisplayReadListener {
    /**
     * Lazily created single instance; the private constructor leaves getInstance as the only way
     * to get it.
     */
    private static MyDisplayReadListener instance;
    /**
     * 记录当前心电包的计数
     */
    private int countEcgPackage = 0;
    /**
     * 记录当前记录的时间 s
     */
    private int countSeconds = 0;

    /**
     * Set on every ECG package before any connection check, so it reflects the latest data even
     * when no callback receives it.
     */
    private long lastEcgDateTime;//上一次心电数据的接受时间

    private EcgOpenApiCallback.RecordCallback mRecordCallback;
    /**
     * When set, receives every converted package, independent of the connection and collection
     * flags.
     */
    public RealTimeEcgBrowser mEcgBrowser;

    /**
     * Last level reported by the device; kept even without a callback, so getBattery still
     * answers.
     */
    private int battery;

    private MyDisplayReadListener() {
    }

    protected static MyDisplayReadListener getInstance() {
        if (instance == null) {
            synchronized (MyDisplayReadListener.class) {
                if (instance == null) {
                    instance = new MyDisplayReadListener();
                }
            }
        }
        return instance;
    }

    protected long getLastEcgDateTime() {
        return lastEcgDateTime;
    }

    protected void setLastEcgDateTime(long lastEcgDateTime) {
        this.lastEcgDateTime = lastEcgDateTime;
    }

    protected EcgOpenApiCallback.RecordCallback getDisplayReadListener() {
        return mRecordCallback;
    }

    protected void setDisplayReadListener(EcgOpenApiCallback.RecordCallback recordCallback) {
        mRecordCallback = recordCallback;
    }

    //加速度矢量 输出
    @Override
    public void addAccelerateVector(float vector) {
        if (mRecordCallback != null && EcgSdkHelper.isConnected()) {
            mRecordCallback.addAccelerateVector(vector);
        }
    }

    // 加速度  输出
    @Override
    public void addAccelerate(short x, short y, short z) {
        if (mRecordCallback != null && EcgSdkHelper.isConnected()) {
            mRecordCallback.addAccelerate(x, y, z);
        }
    }

    @Override
    public void addAccelerateState(double[] accelerateStates) {
    }

    // 设备电池信息 输出
    @Override
    public void addBattery(int battery) {
        this.battery = battery;
        if (mRecordCallback != null && EcgSdkHelper.isConnected()) {
            mRecordCallback.battery(battery);
        }
    }

    public int getBattery() {
        return battery;
    }

    // 心电数据
    @Override
    public void addEcgData(short[] data) {
        // The time stamp and the running flag are set before any check, so they record arrival
        // even while disconnected.
        lastEcgDateTime = System.currentTimeMillis();
        EcgSdkHelper.ecgDataRunning = true;//代表心电数据正常
        int[] result = changeEcg2uv(data);
        if (mEcgBrowser != null) {
            mEcgBrowser.ecgPackage(result);
        }
        // Callback delivery and second counting need both a connection and real collection;
        // outside a record the browser still draws, but no time accrues.
        if (EcgSdkHelper.isConnected()) {
            if (EcgSdkHelper.isRealCollection()) {
                if (mRecordCallback != null) {
                    mRecordCallback.ecg(result);
                }
                countEcg();
            }
        }
    }

    @Override
    public void addTemperature(short temp) {
    }

    @Override
    public void addHr(int bpm) {
        if (mRecordCallback != null && EcgSdkHelper.isConnected()) {
            mRecordCallback.heartRate(bpm);
        }
    }

    @Override
    public void addRr(int rr) {
        if (mRecordCallback != null && EcgSdkHelper.isConnected()) {
            mRecordCallback.RR(rr);
        }
    }

    @Override
    public void addRtype(long pos, long time, int type) {
    }

    @Override
    public void findRtimeout() {
    }

    @Override
    public void callback() {
    }

    @Override
    public void noise(int i) {
    }

    @Override
    public void lowRAmplitude() {
    }

    @Override
    public void wrongR() {
    }

    @Override
    public void leadOff(boolean b) {
        if (mRecordCallback != null && EcgSdkHelper.isConnected()) {
            mRecordCallback.leadOff(b);
        }
    }

    @Override
    public void touchEvent() {
    }

    @Override
    public void range(int i) {
    }

    @Override
    public void addRhythmType(int result) {
    }

    @Override
    public void addAtrialFibrillation(int result, int time) {
    }

    /**
     * 计算采样秒跟记录时间
     */
    private void countEcg() {
        countEcgPackage++;
        // Each call counts as one package; if the frequency were 250, the 250th package resets the
        // count to 0 and raises countSeconds to 1, which is reported before the finish check.
        if (countEcgPackage >= EcgSdkHelper.getSamplingFrequency()) {
            countEcgPackage = 0;
            countSeconds++;
            if (mRecordCallback != null) {
                mRecordCallback.recordTime(countSeconds);
            }
            if (checkRecordFinished(countSeconds)) {
                EcgSdkHelper.stopRecord();
            }
        }
    }

    /**
     * Called from MyRecordUpdateListener.RecordStart, so each record's time starts at zero.
     */
    public void clearCounters() {
        countEcgPackage = 0;
        countSeconds = 0;
    }

    //检查记录是否结束
    private boolean checkRecordFinished(int current) {
        // Each timed mode finishes once the second count reaches its limit, e.g. RECORD_MODE_60
        // returns true at 60; manual mode and any unlisted mode return false, so only an outside
        // stop ends them.
        switch (EcgOpenApi.getRecord_mode()) {
            case RECORD_MODE_30:
                if (current >= 30) {
                    return true;
                }
                break;
            case RECORD_MODE_60:
                if (current >= 60) {
                    return true;
                }
                break;
            case RECORD_MODE_600:
                if (current >= 600) {
                    return true;
                }
                break;
            case RECORD_MODE_1800:
                if (current >= 1800) {
                    return true;
                }
                break;
            case RECORD_MODE_3600:
                if (current >= 3600) {
                    return true;
                }
                break;
            case RECORD_MODE_MANUAL:
                return false;
        }
        return false;
    }

    //心电由Short转成uV
    private int[] changeEcg2uv(short[] ecgs) {
        int[] uvDataS = new int[ecgs.length];
        for (int i = 0; i < ecgs.length; i++) {
            // The cast truncates toward zero; with a fractional factor such as 2.5, a sample of -3
            // gives -7.5 and is stored as -7.
            int current = (int) (ecgs[i] * (EcgSdkHelper.bitUV));
            uvDataS[i] = current;
        }
        return uvDataS;
    }

}
