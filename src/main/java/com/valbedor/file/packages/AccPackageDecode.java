/*
 * Decodes a raw accelerometer package body as a run of x, y, z samples. Each axis is a big-endian
 * signed short, and each complete triple goes to the listener in order.
 */
package com.valbedor.file.packages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AccPackageDecode {
	public static void addpack(AccDataListener dataListener, byte buffers[]) {
            if(buffers == null){
            	return;
            }
            if(dataListener == null){
            	return;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(buffers);
            DataInputStream input = new DataInputStream(bis);

            try {
                while (input.available() > 0) {
                    short x, y, z;
                    x = input.readShort();
                    y = input.readShort();
                    // If the body length is not a multiple of six, this read throws EOFException
                    // on the partial triple; triples already delivered stay delivered.
                    z = input.readShort();
	            	dataListener.addAccData(x, y, z);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
	}
}
