package com.calnenex.process;

/**
 * What a signal processing front end offers: rates and parameters in, samples in, results out
 * through a SignalProcessorOutput.
 */
public interface SignalProcessorController {

    void setOutput(SignalProcessorOutput output);

    void setAccSample(int perSampleHz);

    void setAccParam(int height, int weight, int age);

    void setEcgSample(int perSampleHz);

    void setThreshoid(int noiseThreshoid);

    void clear();

    int getVersion();

    void addAccData(short valueX, short valueY, short valueZ);

    void addEcgData(short value);
}
