/*
 * Callback that receives the five motion-analysis fields decoded from one package body.
 */
package com.valbedor.file.packages;

public interface AccAnalysisResultListener {
    void addAccAnalysisResult(int motionState, int intensity, int pacerate, int step,
                              int totalStep);
}
