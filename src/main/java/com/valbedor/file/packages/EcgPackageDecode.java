/*
 * Splits an ECG package body into frames of big-endian shorts, one per channel, with the channel
 * count set by the format code, and passes each frame to the listener. ecg8to12 and ecg4to8 then
 * expand a frame by deriving leads III, aVR, aVL and aVF from the first two channels relative to a
 * baseline.
 */
package com.valbedor.file.packages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class EcgPackageDecode {
	
	public static void addpack(EcgDataListener dataListener,
			byte ecgFormat,byte buffers[]) {
		if(buffers == null){
			return;
		}
		if(dataListener == null){
			return;
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(buffers);
		DataInputStream input = new DataInputStream(bis);

		short ecgBuffers[]  = null;
		int outChannelCount = 0;
		// Format 0 gives 1 channel, 1 gives 3, 2 gives 8 and 3 gives 4. For example, format 2 with
		// a 48-byte body yields three frames of eight shorts. Any other code returns without
		// reading.
		switch(ecgFormat){
			case 0:
				outChannelCount = 1;
				break;
				case 1:
				outChannelCount = 3;
				break;
			case 2:
				outChannelCount = 8;
				break;
			case 3:
				outChannelCount = 4;
				break;
			default:
				return;
		}
		try {
			while(input.available() > 0){
				// Each frame gets a fresh array, so a listener that keeps one is not overwritten
				// by the next frame.
				ecgBuffers = new short[outChannelCount];
				for(int i=0;i<ecgBuffers.length;i++){
					ecgBuffers[i] = input.readShort();
				}
				dataListener.addEcgData(ecgBuffers);
			}
		} catch (IOException e) {
			System.out.println("EcgPackageDecode --- addpack() IOException="+e);
			e.printStackTrace();
		}
	}
	
	public static short[] ecg8to12(short[] ecgBuffer8 ,short base){
		short ecgBuffer12[] = new short[12];
		int dr= (int)(ecgBuffer8[0]-base);
		int dl= (int)(ecgBuffer8[1]-base);
		ecgBuffer12[0] = ecgBuffer8[0];
		ecgBuffer12[1] = ecgBuffer8[1];
		ecgBuffer12[6] = ecgBuffer8[2];
		ecgBuffer12[7] = ecgBuffer8[3];
		ecgBuffer12[8] = ecgBuffer8[4];
		ecgBuffer12[9] = ecgBuffer8[5];
		ecgBuffer12[10] = ecgBuffer8[6];
		ecgBuffer12[11] = ecgBuffer8[7];
		ecgBuffer12[2] = (short)((dl - dr) + base);                //III
		ecgBuffer12[3] = (short)(-(dr+dl)/2 + base);                 //aVR
		ecgBuffer12[4] = (short)(dr-dl/2 + base);                 //aVL
		ecgBuffer12[5] = (short)(dl-dr/2 + base);                 //aVF
		return ecgBuffer12;

	}

		/**
		 * Same derivation for a four-channel frame; input channels 2 and 3 move to slots 6 and 7
		 * of the result.
		 */
		public static short[] ecg4to8(short[] ecgBuffer4 ,short base){
		short ecgBuffer8[] = new short[8];
		int dr= (int)(ecgBuffer4[0]-base);
		int dl= (int)(ecgBuffer4[1]-base);
		ecgBuffer8[0] = ecgBuffer4[0];
		ecgBuffer8[1] = ecgBuffer4[1];
		ecgBuffer8[6] = ecgBuffer4[2];
		ecgBuffer8[7] = ecgBuffer4[3];
		ecgBuffer8[2] = (short)((dl - dr) + base);                //III
		ecgBuffer8[3] = (short)(-(dr+dl)/2 + base);                 //aVR
		ecgBuffer8[4] = (short)(dr-dl/2 + base);                 //aVL
		ecgBuffer8[5] = (short)(dl-dr/2 + base);                 //aVF
		return ecgBuffer8;
	}
}
