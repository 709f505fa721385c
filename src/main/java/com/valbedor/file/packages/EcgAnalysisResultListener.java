/*
 * Callback that receives the ECG analysis record decoded from one package body.
 */
package com.valbedor.file.packages;

public interface EcgAnalysisResultListener {
    void addEcgAnalysisResultData(EcgAnalysisResultFileData fileData);
}
