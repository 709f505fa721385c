package com.valbedor.file.packages;

/**
 * Holds one beat's analysis. Every field starts at 0, the same value the decoder leaves for absent
 * tags.
 */
public class EcgAnalysisResultFileData {
    public int rPositionPoint = 0;    //R点位置（单位：点）

    public short heartRate = 0;    //心率
    public short rr = 0;                //RR间期（单位：ms）

    public short rType = 0;            //R波类型
    public short rhythm = 0;        //心律失常类型

    public short rAmplitude = 0;        //R波振幅（单位：0.1mV）
    public short pAmplitude = 0;        //P波振幅（单位：0.1mV）
    public short qAmplitude = 0;        //Q波振幅（单位：0.1mV）
    public short sAmplitude = 0; // S波振幅（单位：0.1mV）
    public short tAmplitude = 0; // T波振幅（单位：0.1mV）
    /**
     * Finer unit than the other amplitudes: 20 counts here equal 0.1mV.
     */
    public short stAmplitude = 0; // ST段抬高或压低量（单位：0.005mV）

    public short Ptop_Rtop_Intv = 0;        //P波到R波间期（单位：ms）
    public short Qtop_Rtop_Intv = 0;        //Q波到R波间期（单位：ms）
    public short Rtop_Stop_Intv = 0;        //R波到S波间期（单位：ms）
    public short Rtop_Ttop_Intv = 0;        //R波到T波间期（单位：ms）
    public short Pstart_Rtop_Intv = 0;    //P波起始到R波间期（单位：ms）
    public short Qstart_Rtop_Intv = 0;    //Q波起始到R波间期 (单位：ms）
    public short Rtop_Send_Intv = 0;        //R波到S波结束的时间 (单位：ms）
    public short Rtop_Tend_Intv = 0;        //R波到T波结束的时间 (单位：ms）

    public short QRS_Intv_ms = 0;        //QRS间隔 (单位：ms）
    public short PR_Intv = 0;                    //PR间隔（单位：ms）

    /**
     * Sent as a 32-bit value split into two shorts, like rPositionPoint.
     */
    public int rPositionMs = 0;                //R波位置（单位：ms）
    public short afState = 0;        //房颤状态，房颤阳性
}
