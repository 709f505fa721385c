/*
 * Appends accelerometer samples under package id 0x16 as x, y, z big-endian shorts, six bytes per
 * call.
 */
package com.valbedor.file.packages;

import java.io.IOException;

public class AccPackageEncode extends DataPackageMaker{
	
	public AccPackageEncode(){
		setId((byte)0x16);
	}
	public void addAccData(short x,short y,short z){
		synchronized (buffer) {
			try {
				dos.writeShort(x);
				dos.writeShort(y);
				dos.writeShort(z);						
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
