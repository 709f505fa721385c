/*
 * Joins the six data, analysis and event listener interfaces into one type, so that a single
 * object can receive every callback that EcgTempAccFileReader also implements.
 */
package com.valbedor.file;

import com.valbedor.file.packages.AccAnalysisResultListener;
import com.valbedor.file.packages.AccDataListener;
import com.valbedor.file.packages.EcgAnalysisResultListener;
import com.valbedor.file.packages.EcgDataListener;
import com.valbedor.file.packages.EventListener;
import com.valbedor.file.packages.TempDataListener;

public interface FileListener extends EcgDataListener,TempDataListener,AccDataListener,EcgAnalysisResultListener,AccAnalysisResultListener,EventListener{

}
