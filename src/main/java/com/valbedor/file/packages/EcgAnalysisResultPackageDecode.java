/*
 * Parses an ECG analysis package body into one EcgAnalysisResultFileData and passes it to the
 * listener. The body is a sequence of tag bytes from EcgAnalysisiResultConstant, each followed by
 * a one-, two- or four-byte value. Values collect in locals during the scan and are copied into a
 * new record only after the whole body is read, so the listener gets one full record or nothing.
 * Tags missing from the body leave their fields at 0, and a repeated tag keeps its last value. It
 * reads back what EcgAnalysisResultPackageEncode writes.
 */
package com.valbedor.file.packages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class EcgAnalysisResultPackageDecode {
    public static void addpack(EcgAnalysisResultListener dataListener,
                               byte buffers[]) {
        // A null body or a null listener returns before anything is read.
        if (buffers == null) {
            return;
        }
        if (dataListener == null) {
            return;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(buffers);
        DataInputStream input = new DataInputStream(bis);
        try {

            int rPositionPoint = 0;
            short heartRate = 0;
            short rr = 0;
            short rType = 0;
            short rhythm = 0;
            short rAmplitude = 0;
            short stAmplitude = 0;
            short pAmplitude = 0;
            short qAmplitude = 0;
            short sAmplitude = 0;
            short tAmplitude = 0;
            short Ptop_Rtop_Intv = 0;
            short Qtop_Rtop_Intv = 0;
            short Rtop_Stop_Intv = 0;
            short Rtop_Ttop_Intv = 0;
            short Pstart_Rtop_Intv = 0;
            short Qstart_Rtop_Intv = 0;
            short Rtop_Send_Intv = 0;
            short Rtop_Tend_Intv = 0;
            short QRS_Intv_ms = 0;
            short PR_Intv = 0;

            int rPositionMs = 0;
            short afState = 0;
            // On a ByteArrayInputStream, available() counts the unread bytes, so the loop ends
            // exactly at the end of the body.
            while (input.available() > 0) {
                byte id = input.readByte();
                switch (id) {

                    case EcgAnalysisiResultConstant.COUNT_R_POS:
                        // The R position in sample points is sent as two big-endian shorts.
                        // short2int joins them, and the joined int passes through
                        // PackageAble.complement30bit before it is stored.
                        rPositionPoint = PackageAble.complement30bit(PackageAble.short2int(input.readShort(), input.readShort()));
                        break;
                    case EcgAnalysisiResultConstant.R_TYPE:
                        // R type is one signed byte widened to short, so a code above 127 arrives
                        // negative.
                        rType = input.readByte();
                        break;
                    case EcgAnalysisiResultConstant.HR:
                        // Heart rate and the shorts below are signed 16-bit values, from -32768 to
                        // 32767.
                        heartRate = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.RR_INTV:
                        rr = input.readShort();
                        break;
                    // ECG_RHYTHM_TYPE is declared as an int, but it can label a case in this byte
                    // switch because it is a compile-time constant within byte range (0x18).
                    case EcgAnalysisiResultConstant.ECG_RHYTHM_TYPE:
                        rhythm = input.readByte();
                        break;
                    case EcgAnalysisiResultConstant.R_AMPLITUDE:
                        // From the encoder, -1 never arrives here, because the encoder sends 0 in
                        // its place.
                        rAmplitude = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.P_TOP:
                        pAmplitude = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.Q_TOP:
                        qAmplitude = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.S_TOP:
                        sAmplitude = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.T_TOP:
                        tAmplitude = input.readShort();
                        break;
                    // The ST value is in 0.005 mV steps, so a value of 40 means 0.2 mV.
                    case EcgAnalysisiResultConstant.ST_VAL:
                        stAmplitude = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.PR_INTV:
                        // The PR_INTV tag fills Ptop_Rtop_Intv, while PR_Intv is filled by
                        // PLR_QLR_INTV_MS further down.
                        Ptop_Rtop_Intv = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.QR_INTV:
                        Qtop_Rtop_Intv = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.RS_INTV:
                        Rtop_Stop_Intv = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.RT_INTV:
                        Rtop_Ttop_Intv = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.PLR_INTV:
                        Pstart_Rtop_Intv = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.QLR_INTV:
                        Qstart_Rtop_Intv = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.RSR_INTV:
                        Rtop_Send_Intv = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.RTR_INTV:
                        Rtop_Tend_Intv = input.readShort();
                        break;

                    // Tags 0x20 and 0x21 carry millisecond values and fill QRS_Intv_ms and
                    // PR_Intv.
                    case EcgAnalysisiResultConstant.QRS_INTV_MS:
                        QRS_Intv_ms = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.PLR_QLR_INTV_MS:
                        PR_Intv = input.readShort();
                        break;
                    case EcgAnalysisiResultConstant.COUNT_R_POS_MS:
                        // The R position in milliseconds uses the same four-byte layout and the
                        // same conversion as COUNT_R_POS.
                        rPositionMs = PackageAble.complement30bit(PackageAble.short2int(input.readShort(), input.readShort()));
                        break;
                    case EcgAnalysisiResultConstant.AF_STATE:
                        // AF state is one byte, read and stored like R type.
                        afState = input.readByte();
                        break;
                    // Any other tag byte, including the reserved tags, matches no case and leaves
                    // every field unchanged.
                    default:
                        break;
                }
            }
            //设置心电数据分析结果
            EcgAnalysisResultFileData fileData = new EcgAnalysisResultFileData();
            // Each local is copied into a new object, so every delivered record is separate from
            // those of earlier bodies.
            fileData.rPositionPoint = rPositionPoint;
            fileData.rPositionMs = rPositionMs;
            fileData.heartRate = heartRate;
            fileData.rr = rr;
            fileData.stAmplitude = stAmplitude;
            fileData.rType = rType;
            fileData.rhythm = rhythm;
            fileData.rAmplitude = rAmplitude;
            fileData.pAmplitude = pAmplitude;
            fileData.qAmplitude = qAmplitude;
            fileData.sAmplitude = sAmplitude;
            fileData.tAmplitude = tAmplitude;
            fileData.Ptop_Rtop_Intv = Ptop_Rtop_Intv;
            fileData.Qtop_Rtop_Intv = Qtop_Rtop_Intv;
            fileData.Rtop_Stop_Intv = Rtop_Stop_Intv;
            fileData.Rtop_Ttop_Intv = Rtop_Ttop_Intv;
            fileData.Pstart_Rtop_Intv = Pstart_Rtop_Intv;
            fileData.Qstart_Rtop_Intv = Qstart_Rtop_Intv;
            fileData.Rtop_Send_Intv = Rtop_Send_Intv;
            fileData.Rtop_Tend_Intv = Rtop_Tend_Intv;
            fileData.QRS_Intv_ms = QRS_Intv_ms;
            fileData.PR_Intv = PR_Intv;
            fileData.afState = afState;
            dataListener.addEcgAnalysisResultData(
                    fileData);
        } catch (IOException e) {
            // A value cut short ends up here as EOFException, and no record is delivered for that
            // body.
            e.printStackTrace();
        }
    }
}
