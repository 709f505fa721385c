/*
 * Wraps a SignalProcessorHelper that takes raw ECG samples and accelerometer triples, and
 * registers itself as that helper's output, so analysis results come back through the
 * SignalProcessorOutput callbacks. ECG samples are counted as they are fed in. Each ECG callback
 * turns the helper's result array into an EcgAnalysisSimpleResult before it reaches the registered
 * EcgAndActivityCallback. Accelerometer input may be smoothed, passes through the shared
 * AccDirection transform, goes on to the helper and is returned re-centred into a 10-bit range.
 * initSP rebuilds the helper and applies the stored sample rates again.
 */
package com.callalio.ucarerg.process;

import android.util.Log;

import com.calnenex.accelerate.AccDirection;
import com.calnenex.accelerate.AccRawDataMovingAverage;
import com.calnenex.process.SignalProcessorEcg;
import com.calnenex.process.SignalProcessorHelper;
import com.calnenex.process.SignalProcessorOutput;
import com.valbedor.common.Collector;
import com.valbedor.param.ecg.EcgAnalysisSimpleResult;

import test.com.RAmplitude;
import test.com.TestCallEcg;

public class EcgAndActivitySignalProcessor implements SignalProcessorOutput {

    /**
     * Receives results relayed from the helper's output callbacks; the 10 ms count those callbacks
     * get is not passed on.
     */
    public interface EcgAndActivityCallback {

        void ecgCallback(EcgAnalysisSimpleResult simpleResult, int[] ecgResult, int[] info);

        void accCallback(double[] values);

        void rangeCallback(int range);

        void noiseCallback(int noise);
    }

    /**
     * May be null; each relay method checks for null before calling it.
     */
    public void setEcgAndActivityCallback(EcgAndActivityCallback callback) {
        this.callback = callback;
    }


    private EcgAndActivityCallback callback;
    private AccRawDataMovingAverage mAccMovingAverage;

    /**
     * mRAmplitude is already assigned by its field initializer before this body runs. The ECG rate
     * starts at 200 and accelerometer input starts disabled.
     */
    public EcgAndActivitySignalProcessor() {
        mAccMovingAverage = new AccRawDataMovingAverage();
        mSignalProcessor = new SignalProcessorHelper();
        mSignalProcessor.setOutput(this);
        mRAmplitude.init();
        try {
            setEcgSample(200);
            setAccSample(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVersion() {// 这个是版本号
        return mSignalProcessor.getVersion();
    }


    private SignalProcessorHelper mSignalProcessor;


    /**
     * ecgCallback passes this running count to getResult, which subtracts the reported R point
     * from it; only clear() resets it.
     */
    public void addEcgData(short data) {
        mSignalProcessor.addEcgData(data);
        countEcgInput++;
    }

    /**
     * With averageAcc set, the moving average replaces the raw triple. The direction transform
     * runs on every sample, but when noChange is set its output is ignored. The helper gets the
     * chosen values unshifted, while the caller gets them passed through accTo512.
     */
    public short[] addAccData(short x, short y, short z) {
        if (averageAcc) {
            mAccMovingAverage.addAcc(x, y, z);
            short accdata[] = mAccMovingAverage.getAcc();
            x = accdata[0];
            y = accdata[1];
            z = accdata[2];
        }
        short directionDta[] = AccDirection.getShareAccDirection().data(x, y, z);

        short accNDirection[] = new short[3];
        if (noChange) {
            accNDirection[0] = accTo512(x);
            accNDirection[1] = accTo512(y);
            accNDirection[2] = accTo512(z);
            fillAccData(x, y, z);
        } else {
            accNDirection[0] = accTo512(directionDta[0]);
            accNDirection[1] = accTo512(directionDta[1]);
            accNDirection[2] = accTo512(directionDta[2]);
            fillAccData(directionDta[0], directionDta[1], directionDta[2]);
        }
        return accNDirection;
    }

    private void fillAccData(short xx, short yy, short zz) {
        mSignalProcessor.addAccData(xx, yy, zz);
    }

    public void setThreshoid(int threshoid) {
        mSignalProcessor.setThreshoid(threshoid);
    }

    /**
     * The rate is logged before the check; values other than 200 and 500 leave ecgSample and the
     * helper unchanged and throw nothing.
     */
    public void setEcgSample(int sample) throws Exception {
        Log.d("EcgAndActivitySignalProcessor", "---setEcgSample--- sample:" + sample);
        if (sample == 200 || sample == 500) {
            ecgSample = sample;
            mSignalProcessor.setEcgSample(ecgSample);
        }
    }

    private boolean hasAccData = false;
    private boolean noChange = false;

    private boolean averageAcc = false;

    private int height = 175;
    private int weight = 60;
    private int age = 60;

    /**
     * Only stores the values; they reach the helper the next time setAccSample is called with 25
     * or 50.
     */
    public void setAccParam(int h, int w, int a) {
        height = h;
        weight = w;
        age = a;
    }

    private int ecgSample = 200;
    private int accSample = 50;

    /**
     * 0, 1 and 5 disable accelerometer handling and store rate 0 without telling the helper. 25
     * and 50 enable it and push the body parameters before the rate. Any other value throws.
     */
    public void setAccSample(int sample) throws Exception {
        switch (sample) {

            case 0:
            case 1:
                hasAccData = false;
                accSample = 0;
                break;
            case 5:
                hasAccData = false;
                accSample = 0;
                break;
            case 25:
            case 50:
                hasAccData = true;
                accSample = sample;
                mSignalProcessor.setAccParam(height, weight, age);
                mSignalProcessor.setAccSample(sample);
                break;
            default:
                throw new Exception("accSampleSetError " + " unknow param accSample=" + accSample);
        }
        Log.d("EcgAndActivitySignalProcessor", "---setAccSample--- sample:" + sample);
    }

    /**
     * Clears only the helper; clear() also resets the ECG count and the moving average.
     */
    public void recycle() {
        mSignalProcessor.clear();
    }

    public void clear() {
        mSignalProcessor.clear();
        countEcgInput = 0;
        mAccMovingAverage.clear();
    }

    /**
     * Clears the old helper and replaces it with a fresh one bound to this output, then resets
     * amplitude tracking and applies the stored rates again. countEcgInput and the moving average
     * are kept.
     */
    public void initSP() {

        mSignalProcessor.clear();
        mSignalProcessor = new SignalProcessorHelper();
        mSignalProcessor.setOutput(this);
        mRAmplitude.init();
        try {
            setEcgSample(ecgSample);
            setAccSample(accSample);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a temporary SignalProcessorEcg at rate 200 only to read its version, prefixes it with
     * "so:" and clears it.
     */
    public static String Version() {
        String sTmp = "so:";
        SignalProcessorEcg mSignalProcessor = new SignalProcessorEcg(200);
        sTmp += mSignalProcessor.getVersion();
        mSignalProcessor.clear();
        return sTmp;
    }

    public int ver() {

        return mSignalProcessor.getVersion();
    }

    @Override
    public void accCallback(long m10msCount, double[] pedo) {
        //to the UI  the pedometer data
        fillActivity(pedo);
    }

    private void fillActivity(double[] pedo) {
        if (callback != null)
            callback.accCallback(pedo);
    }

    @Override
    public void ecgCallback(long m10msCount, int[] ecgResult, int[] info) {


        int resultInfo = info[0];
        // the AF state follows in info[1] only when info[0] is 1
        int afState = resultInfo;
        if (resultInfo == 1) {
            afState = info[1];
        }
        // For example, info {1, 3} gives afState 3, while info {2, x} gives 2, because info[0]
        // itself is kept when it is not 1.
        EcgAnalysisSimpleResult simpleResult = getResult(ecgResult, countEcgInput, afState);
        if (callback != null)
            callback.ecgCallback(simpleResult, ecgResult, info);
    }

    private RAmplitude mRAmplitude = new RAmplitude();

    /**
     * Reads fixed slots of the helper's array: 0 ST, 1 RR, 2 R point, 3 R height, 4 QT, 5 QRS, 6
     * PR. Returns null unless RR is positive. Otherwise it builds the result from the local
     * values, sets the amplitude flags, and fills slots 1, 2, 3, 6, 21 and 24 of a 25-element
     * array for setData.
     */
    public EcgAnalysisSimpleResult getResult(int[] mEcgResult, long ecgCount, int afState) {

        int rHeight = mEcgResult[3];
        int rr = mEcgResult[1];
        int rPoint = mEcgResult[2];
        int qrs = mEcgResult[5];
        int pr = mEcgResult[6];
        int qt = mEcgResult[4];
        int st = mEcgResult[0];

        EcgAnalysisSimpleResult simpleResult;
        if (rr > 0) {
            // Rewrites the caller's array in place, so ecgCallback forwards the converted RR while
            // the locals keep the sample count. At rate 200, RR 160 becomes 160 * 5 = 800; at 500
            // it becomes 160 * 2 = 320.
            mEcgResult[1] = (int) (mEcgResult[1] * (1000.0f / ecgSample));
            simpleResult = new EcgAnalysisSimpleResult((ecgCount - rPoint), countEcgInput, (short) st, (short) rr, (short) qrs, (short) pr);

            float rBitRange = Collector.getShareCollector().getmBitRange();

            // For example, height 500 with bit range 4.0 gives 500 * 4 / 1000 = 2.0.
            float nAmplitude = rHeight * rBitRange / 1000f;
            mRAmplitude.addRAmplitude(nAmplitude, (short) rr);

            // These flags are read from the tracker after this beat has been added.
            boolean isWrongR = mRAmplitude.isWrongR();
            boolean amplitudeLow = mRAmplitude.isAmplitudeLow();
            simpleResult.isAmplitudeLow = amplitudeLow;
            simpleResult.isWrongR = isWrongR;

            short del[] = new short[25];

            del[6] = (short) rHeight;// R  [xx/256 * bit * 1000] = mv*1000
            del[21] = (short) qt;
            del[2] = (short) rr;//RR  [xx*1000/ecgSample] = ms

            del[1] = (short) st;
            del[3] = (short) qrs;
            del[24] = (short) pr;//PR

            simpleResult.setData(del, rBitRange, ecgSample);

            simpleResult.earfd.rPositionPoint = rPoint;
            simpleResult.earfd.afState = (short) afState;

            TestCallEcg.setEcgAnalysisSimpleResult(simpleResult, rBitRange, ecgSample);

        } else {
            simpleResult = null;
        }

        return simpleResult;
    }

    public int deletBastline(int i, int[] iXs1000) {
        return mSignalProcessor.deletBastline(i, iXs1000);
    }

    private long countEcgInput = 0;

    /**
     * Adds 512 and keeps the low 10 bits: -1 becomes 511, 0 becomes 512, and 600 wraps to 1112 &
     * 1023 = 88.
     */
    public short accTo512(short oldValue) {
        return (short) ((oldValue + 512) & 0x3ff);
    }

    @Override
    public void rangeCallback(long m10msCount, int ecgRange) {
        if (callback != null) {
            callback.rangeCallback(ecgRange);
        }
    }

    @Override
    public void noiseCallback(long m10msCount, int noiseRange) {
        if (callback != null)
            callback.noiseCallback(noiseRange);
    }

    @Override
    public void hrvCallback(long m10msCount, double[] hrv) {

    }

    public void clearStep() {
    }
}
