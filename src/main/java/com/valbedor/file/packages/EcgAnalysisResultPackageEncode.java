/*
 * Appends one ECG analysis record per call under package id 0x17, writing every field of
 * EcgAnalysisResultFileData as a tag byte followed by its value. Positions go out as two shorts
 * from PackageAble.intTo2Short. R type, rhythm and AF state go out as single bytes, and all other
 * fields as shorts. The decoder dispatches on tags, so it does not rely on this write order.
 */
package com.valbedor.file.packages;

import java.io.IOException;

public class EcgAnalysisResultPackageEncode extends DataPackageMaker{
	static final short SHORT_SIGN = (short)-1;

	public EcgAnalysisResultPackageEncode(){
		setId((byte)0x17);
	}
	
	static final int INT_SIGN = (int)-1;
	
	public void addEcgAnalysisResultData(EcgAnalysisResultFileData fileData){
		// Holding the buffer lock keeps a concurrent getData from draining the buffer partway
		// through a record.
		synchronized (buffer) {
			try {
				
				dos.writeByte(EcgAnalysisiResultConstant.COUNT_R_POS);
				short[] b = PackageAble.intTo2Short(fileData.rPositionPoint);
				dos.writeShort(b[0]);
				dos.writeShort(b[1]);
				
				dos.writeByte(EcgAnalysisiResultConstant.R_TYPE);
				// writeByte keeps only the low 8 bits of the short, so an R type of 300 is written
				// and decoded as 44.
				dos.writeByte(fileData.rType);
				
				dos.writeByte(EcgAnalysisiResultConstant.HR);
				dos.writeShort(fileData.heartRate);
				
				dos.writeByte(EcgAnalysisiResultConstant.RR_INTV);
				dos.writeShort(fileData.rr);
				
				dos.writeByte(EcgAnalysisiResultConstant.R_AMPLITUDE);
				
				// An R amplitude of exactly -1 is written as 0 (-1 + 1); every other value,
				// including other negatives, is written unchanged.
				if(fileData.rAmplitude == -1){
					dos.writeShort((fileData.rAmplitude+1));
				}else{
					dos.writeShort(fileData.rAmplitude);
				}

				dos.writeByte(EcgAnalysisiResultConstant.ST_VAL);
				dos.writeShort(fileData.stAmplitude);

				dos.writeByte(EcgAnalysisiResultConstant.P_TOP);
				dos.writeShort(fileData.pAmplitude);

				dos.writeByte(EcgAnalysisiResultConstant.Q_TOP);
				dos.writeShort(fileData.qAmplitude);
				
				dos.writeByte(EcgAnalysisiResultConstant.S_TOP);
				dos.writeShort(fileData.sAmplitude);
				
				dos.writeByte(EcgAnalysisiResultConstant.T_TOP);
				dos.writeShort(fileData.tAmplitude);

				dos.writeByte(EcgAnalysisiResultConstant.PR_INTV);
				dos.writeShort(fileData.Ptop_Rtop_Intv);
				
				dos.writeByte(EcgAnalysisiResultConstant.QR_INTV);
				dos.writeShort(fileData.Qtop_Rtop_Intv);
				
				dos.writeByte(EcgAnalysisiResultConstant.RS_INTV);
				dos.writeShort(fileData.Rtop_Stop_Intv);
				
				dos.writeByte(EcgAnalysisiResultConstant.RT_INTV);
				dos.writeShort(fileData.Rtop_Ttop_Intv);
				
				dos.writeByte(EcgAnalysisiResultConstant.PLR_INTV);
				dos.writeShort(fileData.Pstart_Rtop_Intv);
				
				dos.writeByte(EcgAnalysisiResultConstant.QLR_INTV);
				dos.writeShort(fileData.Qstart_Rtop_Intv);
				
				dos.writeByte(EcgAnalysisiResultConstant.RSR_INTV);
				dos.writeShort(fileData.Rtop_Send_Intv);
				
				dos.writeByte(EcgAnalysisiResultConstant.RTR_INTV);
				dos.writeShort(fileData.Rtop_Tend_Intv);
				
				// Rhythm uses tag 0x18 but is written late in the record, which the tag-based
				// decoder handles.
				dos.writeByte(EcgAnalysisiResultConstant.ECG_RHYTHM_TYPE);
				dos.writeByte(fileData.rhythm);
				
				dos.writeByte(EcgAnalysisiResultConstant.QRS_INTV_MS);
				dos.writeShort(fileData.QRS_Intv_ms);
				
				dos.writeByte(EcgAnalysisiResultConstant.PLR_QLR_INTV_MS);
				dos.writeShort(fileData.PR_Intv);
				
				// The millisecond R position is split into two shorts, the same way as the
				// sample-point position at the start of the record.
				dos.writeByte(EcgAnalysisiResultConstant.COUNT_R_POS_MS);
				short[] c = PackageAble.intTo2Short(fileData.rPositionMs);
				dos.writeShort(c[0]);
				dos.writeShort(c[1]);

				dos.writeByte(EcgAnalysisiResultConstant.AF_STATE);
				dos.writeByte(fileData.afState);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
