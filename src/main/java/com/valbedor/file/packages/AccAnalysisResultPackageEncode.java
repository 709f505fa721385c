/*
 * Appends motion-analysis records under package id 0x19, one record of five tagged fields per
 * call, to the buffer inherited from DataPackageMaker. getPackage later drains every record
 * appended so far. The fields are not written in tag order, but the decoder dispatches on each
 * tag, so the order does not matter.
 */
package com.valbedor.file.packages;

import java.io.IOException;

public class AccAnalysisResultPackageEncode extends DataPackageMaker {
    public AccAnalysisResultPackageEncode() {
        setId((byte) 0x19);
    }

    /**
     * 结果
     * @param motionState	运动状态
     * @param intensity		运动强度
     * @param pacerateTemp	运动节奏
     * @param stepTemp		步数
     * @param totalstep		总步数
     */
    public void addAccAnalysisResult(int motionState, int intensity, int pacerateTemp,
                                     int stepTemp, int totalstep) {
        // Writing under the buffer lock keeps getData from draining the buffer partway through a
        // record.
        synchronized (buffer) {
            try {
                dos.writeByte(AccAnalysisResultConstant.ACC_ANALYSIS_TYPE_MOTION_STATE);
                // Motion state and step are cut to their low 8 bits, so a step of 300 is written
                // as 44.
                byte state = (byte) motionState;
                dos.writeByte(state);
                dos.writeByte(AccAnalysisResultConstant.ACC_ANALYSIS_TYPE_PACERATE);
                short a = (short) pacerateTemp;
                dos.writeShort(a);
                dos.writeByte(AccAnalysisResultConstant.ACC_ANALYSIS_TYPE_INTENSITY);
                short[] b = PackageAble.intTo2Short(intensity);
                dos.writeShort(b[0]);
                dos.writeShort(b[1]);
                dos.writeByte(AccAnalysisResultConstant.ACC_ANALYSIS_TYPE_STEP);
                byte stepByte = (byte) stepTemp;
                dos.writeByte(stepByte);
                dos.writeByte(AccAnalysisResultConstant.ACC_ANALYSIS_TYPE_TOTAL_STEP);
                short[] c = PackageAble.intTo2Short(totalstep);
                dos.writeShort(c[0]);
                dos.writeShort(c[1]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
