/*
 * Base class for package encoders. Subclasses append body bytes through dos, and getPackage drains
 * them into one framed package: header sign, id byte, 16-bit length, then the body. The buffer
 * object doubles as the lock, so a drain never splits a record a subclass is writing.
 */
package com.valbedor.file.packages;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class DataPackageMaker {
    byte id = 0;
    ByteArrayOutputStream buffer;
    DataOutputStream dos;

    DataPackageMaker() {
        buffer = new ByteArrayOutputStream();
        dos = new DataOutputStream(buffer);

    }

    public void setId(byte id) {
        this.id = id;
    }

    protected byte[] getData() {
        synchronized (buffer) {
            if (buffer.size() == 0) {
                return null;
            } else {
                byte buffers[] = buffer.toByteArray();
                buffer.reset();
                try {
                    // Closing dos also closes the ByteArrayOutputStream, which has no effect, so
                    // the new dos keeps writing into the same reset buffer.
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dos = new DataOutputStream(buffer);
                return buffers;
            }
        }
    }

    public byte[] getPackage() {
        ByteArrayOutputStream headerBuffer = new ByteArrayOutputStream();
        DataOutputStream headerDos = new DataOutputStream(headerBuffer);

        byte[] buffers = getData();
        if (buffers == null) {
            return null;
        }
        // For example, a 40000-byte body becomes short -25536, yet writeShort emits the same two
        // bytes and DataPackageSplit reads them back unsigned as 40000.
        short len = (short) buffers.length;
        try {
            headerDos.write(PackageAble.HEAD_SIGN);
            headerDos.writeByte(id);
            headerDos.writeShort(len);
            headerDos.write(buffers);
            return headerBuffer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte getId() {
        return id;
    }
}
