package com.calnenex.process;

/**
 * Receives what SignalProcessorHelper works out. Each count is the helper's sample counter (ECG or
 * acceleration) at the moment the result was produced.
 */
public interface SignalProcessorOutput {

    /**
     * One call per R wave: ecgResult is SignalProcessorEcg's out[7] layout, rhythm holds the atrial
     * fibrillation verdict (kind, value, 0).
     */
    void ecgCallback(long count, int[] ecgResult, int[] rhythm);

    /** activity is SignalProcessorMotion's out[6] layout. */
    void accCallback(long count, double[] activity);

    /** Called when the signal range level changes. */
    void rangeCallback(long count, int range);

    /** Called when the noise level changes. */
    void noiseCallback(long count, int noise);

    /** time is the first R wave's time in ms; hrv is SignalProcessorHrv's out[8] layout. */
    void hrvCallback(long time, double[] hrv);
}
