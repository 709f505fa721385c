/*
 * Appends ECG frames as big-endian shorts, one per channel, and uses the format byte passed in as
 * the package id.
 */
package com.valbedor.file.packages;

import java.io.IOException;

public class EcgPackageEncode extends DataPackageMaker{
	public EcgPackageEncode(byte ecgFormat){
		setId(ecgFormat);
	}

	public void addEcgData(short buffers[]){
		// A null frame is ignored, so it adds nothing to the buffer.
		if(buffers == null){
			return;
		}
		synchronized (buffer) {
			try {
				for(int i=0;i<buffers.length;i++){
	    			dos.writeShort(buffers[i]);
				}
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
