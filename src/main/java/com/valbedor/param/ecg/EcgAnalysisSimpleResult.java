/*
 * Holds one ECG analysis result for a data package: heart rate, RR interval, r type and rhythm,
 * plus flags and optional display data. The constructors fill different subsets of these fields
 * and leave the rest at their defaults. setData stores the display array and builds an
 * EcgAnalysisResultFileData record from rhythm, rType, the package index and heart rate. setRRms
 * updates rr and copies it into that record only if setData has already created it.
 */
package com.valbedor.param.ecg;

import com.valbedor.file.packages.EcgAnalysisResultFileData;

/**
 * <PRE>
 * 功能说明：人体官能解析结果
 * </PRE>
 */

public class EcgAnalysisSimpleResult {

    /**
     * 数据包序号
     */
    public long packageIndex = 0;				//数据包序号
    /**
     * Only the six-argument constructor sets this; every other constructor leaves it at 0.
     */
    public long lastDataIndex = 0;				//数据位置（基本等于packageIndex），与算法有关

    /**
     * 解析结果数据
     */
    public short heartRate = 0;					//心率
    public short rr = 0;						//RR间距
    public short rType = 0;						//r结果
    public String rTypeStr = "";				//r类型字符串（相比rType代表更多信息）
    public short rhythm = 0;					//节律
    public boolean isWrongR = false;			//是否异常r
    public boolean isAmplitudeLow = false;		//是否低电位

    public short[] data = null;					//经过其它处理，需要更新到显示的数据

    /**
     * 标注类
     */
    public EcgAnalysisResultFileData earfd = null;

    /**
     * 功能说明：结构函数
     * @param packageIndex
     * @param lastDataIndex
     * @param heartRate
     * @param rr
     * @param rType
     * @param rhythm
     */
    public EcgAnalysisSimpleResult(long packageIndex, long lastDataIndex, short heartRate, short rr, short rType, short rhythm) {
        this.packageIndex = packageIndex;
        this.lastDataIndex = lastDataIndex;
        this.heartRate = heartRate;
        this.rr = rr;
        this.rType = rType;
        this.rhythm = rhythm;
    }

    /**
     * rhythm and lastDataIndex keep their default of 0 here.
     */
    public EcgAnalysisSimpleResult(long packageIndex, short heartRate, short rr, short rType) {
        this.packageIndex = packageIndex;
        this.heartRate = heartRate;
        this.rr = rr;
        this.rType = rType;
    }

    public EcgAnalysisSimpleResult(long packageIndex, short heartRate, short rr, short rType, short rhythm) {
        this.packageIndex = packageIndex;
        this.heartRate = heartRate;
        this.rr = rr;
        this.rType = rType;
        this.rhythm = rhythm;
    }

    /**
     * Only the heart rate is set; the package index stays 0, as does every other field.
     */
    public EcgAnalysisSimpleResult(short heartRate) {
        this.heartRate = heartRate;
    }

    //修改rr结果
    public void setRRms(short rr) {
        this.rr = rr;

        // earfd stays null until setData succeeds, so an rr change made before then is not copied
        // into any record.
        if (null != earfd)
            earfd.rr = this.rr;
    }

    /**
     * 功能说明：保存当前数据，同时建立数据位置标志
     * @param data		数据内容
     * @param scale		数据缩放比例
     * @param width		最终图像宽度
     */
    public void setData(short[] data, float scale, int width) {

        // A null array leaves both data and any earlier earfd record as they were.
        if (null == data) {
            return;
        }

        this.data = data;

        // Each call replaces the record, and rr is not copied into it, so the record gets the
        // current rr only through a later setRRms call.
        earfd = new EcgAnalysisResultFileData();
        earfd.rhythm = rhythm;
        earfd.rType = rType;
        // The long index is narrowed to int, so an index above Integer.MAX_VALUE wraps to a
        // negative position.
        earfd.rPositionPoint = (int)packageIndex;
        earfd.heartRate = heartRate;
    }

    @Override
    public String toString() {
        // Only index, heart rate, rr and rType are printed; rhythm and the flags are left out.
        return "result:" + packageIndex + "," + heartRate + "," + rr + "," + rType;
    }
}
