/*
 * Parses a motion-analysis package body and reports it through a single listener call. The body is
 * a sequence of tagged fields: one tag byte, then a value whose width depends on the tag. Fields
 * missing from the body stay 0, and if a tag repeats, its last value wins. It reads back what
 * AccAnalysisResultPackageEncode writes.
 */
package com.valbedor.file.packages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AccAnalysisResultPackageDecode {
    public static void addpack(AccAnalysisResultListener dataListener,
                               byte buffers[]) {
        // A null body or a null listener ends the call before anything is read or reported.
        if (buffers == null) {
            return;
        }
        if (dataListener == null) {
            return;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(buffers);
        DataInputStream input = new DataInputStream(bis);
        try {

            byte motionState = 0;
            int intensity = 0;
            int pacerateTemp = 0;
            int totalstep = 0;
            byte stepTemp = 0;
            // On a ByteArrayInputStream, available() is the count of unread bytes, so the scan
            // stops exactly at the end of the body.
            while (input.available() > 0) {
                byte id = input.readByte();
                switch (id) {
                    case AccAnalysisResultConstant.ACC_ANALYSIS_TYPE_MOTION_STATE:
                        motionState = input.readByte();
                        break;
                    case AccAnalysisResultConstant.ACC_ANALYSIS_TYPE_INTENSITY:
                        // Intensity and total step each arrive as two big-endian shorts, matching
                        // the pair the encoder writes from PackageAble.intTo2Short, and
                        // PackageAble.short2int joins them.
                        intensity = (int) (PackageAble.short2int(input.readShort(), input.readShort()));
                        break;
                    case AccAnalysisResultConstant.ACC_ANALYSIS_TYPE_PACERATE:
                        pacerateTemp = input.readShort();
                        break;
                    case AccAnalysisResultConstant.ACC_ANALYSIS_TYPE_STEP:
                        // Step is one signed byte, so the listener receives it as a value from
                        // -128 to 127.
                        stepTemp = input.readByte();
                        break;
                    case AccAnalysisResultConstant.ACC_ANALYSIS_TYPE_TOTAL_STEP:
                        totalstep = (int) (PackageAble.short2int(input.readShort(), input.readShort()));
                        break;
                    default:

                        break;
                }
            }
            //设置加速度算法结果
            dataListener.addAccAnalysisResult(
                    motionState,
                    intensity,
                    pacerateTemp,
                    stepTemp,
                    totalstep);
        } catch (IOException e) {
            // If a value is cut short, readByte or readShort throws EOFException and control lands
            // here, so the listener is never called for that body.
            e.printStackTrace();
        }
    }
}
