/*
 * Reads a temperature package as consecutive big-endian 16-bit values and reports each one to the
 * listener.
 */
package com.valbedor.file.packages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class TempPackageDecode {

	static public void addpack(TempDataListener tempDataListener, byte[] data) {
		
		if(data==null || tempDataListener==null)
			return;

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);

		try {
			while (dis.available() > 0) {
				// An odd trailing byte makes readShort throw EOFException, which is printed after
				// the earlier values have been delivered.
				short temp = dis.readShort();
				tempDataListener.addTempData(temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
