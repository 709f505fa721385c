/*
 * Splits a byte chunk into packages, each framed as two 0xFF bytes, an id byte, an unsigned
 * big-endian 16-bit length and that many body bytes. Each id and body go to the listener. Bytes
 * outside a frame are skipped, and no state carries over between calls, so each chunk must hold
 * whole packages.
 */
package com.valbedor.file.packages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class DataPackageSplit {
    DataPackageSplitListener mDataPackageSplitListener;

    public DataPackageSplit(DataPackageSplitListener dataPackageSplitListener) {
        mDataPackageSplitListener = dataPackageSplitListener;
    }

    public void inputBytes(byte buffer[]) throws IOException {
        if (buffer == null) {
            return;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
        DataInputStream dis = new DataInputStream(byteArrayInputStream);
        while (dis.available() > 0) {
            // 包头 0xFF 0xFF，第二个字节只在第一个字节匹配时读取
            if (dis.readByte() == -1 && dis.readByte() == -1) {
                byte id = dis.readByte();
                int packageLen = dis.readUnsignedShort();
                byte buffers[] = new byte[packageLen];
                // If the body is shorter than its stated length, readFully throws EOFException out
                // of inputBytes; packages before it have already been delivered.
                dis.readFully(buffers);
                mDataPackageSplitListener.addPackage(id, buffers);
            }
        }
    }

}
