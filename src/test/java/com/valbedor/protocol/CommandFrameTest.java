package com.valbedor.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valbedor.audio.bytestream.PackageSplitLitsener;
import com.valbedor.protocol.bytestream.BytePackageSplit;
import com.valbedor.protocol.bytestream.ByteStreamDecoder;
import com.valbedor.protocol.bytestream.Command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Host-to-device frames: each Command frame splits and checks back into its id and payload. */
public class CommandFrameTest {

    /** What the device side reads: the id and the payload of every frame whose checksum holds. */
    private static List<short[]> split(byte[]... frames) {
        final List<short[]> got = new ArrayList<>();
        BytePackageSplit split = new BytePackageSplit(1024, (buf, lenIndex) -> {
            if (!ByteStreamDecoder.checkSum(buf, lenIndex)) {
                return null;
            }
            int len = buf[lenIndex] & 0xFF;
            short[] payload = new short[len - 2];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = buf[lenIndex + 2 + i];
            }
            return payload;
        });
        split.setmPackageSplitLitsener(new PackageSplitLitsener() {
            @Override
            public void splitedOne(int type, short[] data, int byteLen) {
                short[] entry = new short[data.length + 1];
                entry[0] = (short) type;
                System.arraycopy(data, 0, entry, 1, data.length);
                got.add(entry);
            }

            @Override
            public void stop() {
            }
        });
        for (byte[] f : frames) {
            split.split(f, f.length);
        }
        return got;
    }

    @Test
    public void everyCommandFrameDecodesBackToItsCommand() {
        byte[] ids = ByteStreamDecoder.encodeRecordIdData(300, 70000);
        byte[] coefficient = new byte[35];
        coefficient[0] = 1;
        System.arraycopy("A07130601001".getBytes(), 0, coefficient, 23, 12);
        byte[][] frames = {Command.makeStartByte(), Command.makeStopByte(), Command.makeSetBluetoothNameByte("Ecg01".getBytes()),
                Command.makeGetVersionByte(), Command.makeGetDeviceInfoByte(), Command.makeReadFlashDataByte(),
                Command.makeReadFlashUsedSizeByte(), Command.makeSetDeviceTimeByte((byte) 24, (byte) 2, (byte) 29, (byte) 23, (byte) 59, (byte) 58),
                Command.makeReadDeviceTimeByte(), Command.makeClearDeviceFlashByte(), Command.makeSetAdjustCoefficientByte(coefficient),
                Command.makeReadAdjustCoefficientByte(), Command.makeReadDeviceFlashDataIds(), Command.makeReadDeviceFlashDataFromA2B(ids),
                Command.makeSet0_5hzFilterOpenByte(), Command.makeSet0_5hzFilterCloseByte(), Command.makeGet0_5hzFilterByte()};
        int[] expectedIds = {16, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 29, 29};
        List<short[]> got = split(frames);
        assertEquals(frames.length, got.size());
        List<String> distinct = new ArrayList<>();
        for (int i = 0; i < frames.length; i++) {
            assertEquals("frame " + i, expectedIds[i], got.get(i)[0]);
            String text = Arrays.toString(got.get(i));
            assertEquals("frames " + i + " and another are the same command", false, distinct.contains(text));
            distinct.add(text);
        }
        assertArrayEquals(new short[] {17, 'E', 'c', 'g', '0', '1'}, got.get(2));
        assertArrayEquals(new short[] {22, 24, 2, 29, 23, 59, 58}, got.get(7));
        assertEquals(300, ByteStreamDecoder.rebuildRecordIdData(got.get(13)[1], got.get(13)[2], got.get(13)[3]));
        assertEquals(70000, ByteStreamDecoder.rebuildRecordIdData(got.get(13)[4], got.get(13)[5], got.get(13)[6]));
        assertEquals(36, got.get(10).length);
    }

    @Test
    public void deviceTimeBytesGiveBackTheSameSecond() {
        long now = 1718000000000L;
        byte[] t = Command.getTimeByte(now);
        short[] values = new short[6];
        for (int i = 0; i < 6; i++) {
            values[i] = t[i];
        }
        assertEquals(now, Command.getTimeMill(values));
    }
}
