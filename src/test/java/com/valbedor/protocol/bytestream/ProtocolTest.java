/*
 * Drives the byte-stream wire protocol from both ends without a device. Link overrides
 * ControlCenter so every sent command is logged and answered at once by feeding canned frames back
 * through input. The DeviceInput it reports to is a dynamic proxy that logs each call and its
 * arguments as one string. The tests compare that ordered log for a mixed incoming stream, check
 * command results against accepting, refusing and missing answers, and split the host's command
 * frames with BytePackageSplit to read back each id and payload. Frames are built with
 * Command.makeFrame, so their checksums hold unless a test alters a byte.
 */
package com.valbedor.protocol.bytestream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valbedor.audio.bytestream.PackageSplitLitsener;
import com.valbedor.protocol.ControlCenter;
import com.valbedor.protocol.connect.DeviceInput;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Bluetooth/USB wire protocol: device packages through ControlCenter, and the host's command frames. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /** A link whose device answers each command with the frames in {@code answers}. */
    static class Link extends ControlCenter {
        final List<byte[]> sent = new ArrayList<>();
        /**
         * The frames replayed for each command; when empty, a command gets no answer.
         */
        byte[][] answers = {};

        Link() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void disconnectFunction() {
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public boolean isDataStreamOn() {
            return true;
        }

        @Override
        public void sentCommand(byte[] bytes) {
            // Answers go through input inside sentCommand itself, on the caller's thread, before
            // sentCommand returns.
            sent.add(bytes);
            for (byte[] a : answers) {
                input(a, a.length);
            }
        }
    }

    /**
     * A synchronized list, since the proxy appends to it from whichever thread calls DeviceInput.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private Link link() {
        Link link = new Link();
        link.setmDeviceInput((DeviceInput) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DeviceInput.class},
                (proxy, method, args) -> {
                    // getRunTime is answered with 0 and kept out of the log; every other method is
                    // logged and returns null.
                    if (method.getName().equals("getRunTime")) {
                        return 0L;
                    }
                    StringBuilder call = new StringBuilder(method.getName());
                    for (Object a : args == null ? new Object[0] : args) {
                        // Short arrays are printed element by element so the log can be compared
                        // as text; other arguments use their string form.
                        call.append(' ').append(a instanceof short[] ? Arrays.toString((short[]) a) : a);
                    }
                    calls.add(call.toString());
                    return null;
                }));
        return link;
    }

    private static byte[] join(byte[]... parts) {
        // Two passes: first sum the lengths, then copy each part after the one before it.
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] all = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, n, p.length);
            n += p.length;
        }
        return all;
    }

    /** ECG value v of one channel: 12 bits around 2048 in 5 + 7 bits, bit 5 of the high byte = lead off. */
    private static byte[] ecg(int v, boolean leadOff) {
        // The offset puts v = 0 at the 2048 midpoint. v = 100 gives 2148, so the high byte is 2148
        // >> 7 = 16 and the low byte 2148 & 0x7F = 100.
        int code = v + 2048;
        // The lead-off flag is ORed into the high byte as 0x20. v = -300 gives 1748, so high 13
        // and low 84, and the high byte becomes 13 | 0x20 = 45 with lead off.
        return Command.makeFrame(ByteStreamDecoder.ECG_1, (byte) ((code >> 7) | (leadOff ? 0x20 : 0)), (byte) (code & 0x7F));
    }

    @Test
    public void framedDevicePackagesReachTheDeviceInput() {
        Link link = link();
        byte[] bad = ecg(7, false);
        // Changes the last byte of an otherwise valid frame; the expected log counts its 6 bytes
        // but decodes nothing from it.
        bad[bad.length - 1]++;
        byte[] version = Command.makeFrame((byte) 18, (byte) 'V', (byte) '1', (byte) '.', (byte) '3');
        byte[] info = Command.makeFrame((byte) 19, (byte) 0, (byte) 2, (byte) 0, (byte) 0x1F, (byte) 0, (byte) 1);
        // The payload is 3, then pairs of 7-bit bytes, high byte first: (2,109) = 2 × 128 + 109 =
        // 365, (0,5) = 5, (1,1) = 129 and (2,1) = 257, matching the logged extension values.
        byte[] batTempAcc = Command.makeFrame(ByteStreamDecoder.BAT_TEMP_ACC, (byte) 3, (byte) 2, (byte) 109, (byte) 0, (byte) 5, (byte) 1, (byte) 1, (byte) 2, (byte) 1);
        byte[] clock = Command.makeFrame(ByteStreamDecoder.TIMER, Command.getTimeByte(1718000000000L));
        byte[] answer = Command.makeFrame((byte) 31, (byte) 0);
        // Good frames, the bad one and frames of five other kinds share one stream, so each must
        // be handled in order.
        byte[] stream = join(ecg(100, false), bad, ecg(-300, true), version, info, batTempAcc, clock, answer);
        // the last ECG frame arrives in two reads
        byte[] split = ecg(55, false);
        byte[] all = join(stream, split);
        // Cutting 3 bytes before the end leaves the last ECG frame incomplete, so the splitter
        // must hold its start until the second read.
        int cut = all.length - 3;
        link.input(all, cut);
        int callsAfterFirstRead = calls.size();
        link.input(Arrays.copyOfRange(all, cut, all.length), all.length - cut);

        // addDataByteNum counts payload plus 4 bytes: 2 ECG bytes give 6 and 9 extension bytes
        // give 13. The version, info and answer frames log no byte count.
        assertEquals(Arrays.asList(
                "leadOff false", "addEcgPackage [100]", "addDataByteNum 6",
                "addDataByteNum 6", // the bad frame's bytes, skipped
                "leadOff true", "addEcgPackage [-300]", "addDataByteNum 6",
                "addVersion V1.3",
                "deviceInfo [0, 2, 0, 31, 0, 1]",
                "addExtPackage 6 [3, 365, 5, 129, 257]", "addDataByteNum 13",
                "addTimePackage 1718000000000", "addDataByteNum 10",
                "commandAnswerOk -1",
                "leadOff false", "addEcgPackage [55]", "addDataByteNum 6"), calls);
        // The last three entries, those of the split frame, appear only after the second read.
        assertEquals(calls.size() - 3, callsAfterFirstRead);
    }

    @Test
    public void aCommandSucceedsOnlyOnAnAcceptingAnswer() {
        Link link = link();
        link.answers = new byte[][] {Command.makeFrame((byte) 18, (byte) 'V', (byte) '2'), Command.makeFrame((byte) 31, (byte) 0)};
        // OUT_TIME is static, so it is restored in finally to keep the change out of other tests.
        long outTime = ControlCenter.OUT_TIME;
        ControlCenter.OUT_TIME = 3000; // room for a slow machine; an answer ends the wait at once
        try {
            assertTrue(link.CommandGetVersion());
        } finally {
            ControlCenter.OUT_TIME = outTime;
        }
        assertTrue(calls.contains("addVersion V2"));
        link.answers = new byte[][] {Command.makeFrame((byte) 31, (byte) 1)};
        // An answer frame with status 1 refuses the command, and the log shows it with the stop
        // command's id, 16.
        assertFalse(link.CommandStop());
        assertTrue(calls.contains("commandAnswer 16 1"));
        // With no answer the command fails after its wait, yet its frame was still sent.
        link.answers = new byte[0][];
        assertFalse(link.CommandSet0_5FilterOpen());
        assertArrayEquals(Command.makeSet0_5hzFilterOpenByte(), link.sent.get(link.sent.size() - 1));
        assertFalse("an invalid name is never sent", link.CommandSetBluetoothNameByte("bad name".getBytes()));
    }

    /** What the device side reads: the id and the payload of every frame whose checksum holds. */
    private static List<short[]> splitCommands(byte[]... frames) {
        final List<short[]> got = new ArrayList<>();
        // The callback gets the buffer and the index of the length byte; returning null rejects
        // the frame.
        BytePackageSplit split = new BytePackageSplit(1024, (buf, lenIndex) -> {
            if (!ByteStreamDecoder.checkSum(buf, lenIndex)) {
                return null;
            }
            // Copies length minus one bytes after the length byte, the id first; the name frame
            // yields 6 entries, id 17 and five characters.
            short[] entry = new short[(buf[lenIndex] & 0xFF) - 1];
            for (int i = 0; i < entry.length; i++) {
                // Bytes are sign-extended into shorts; every value checked in this test is below
                // 128.
                entry[i] = buf[lenIndex + 1 + i];
            }
            return entry;
        });
        split.setmPackageSplitLitsener(new PackageSplitLitsener() {
            @Override
            public void splitedOne(int type, short[] data, int byteLen) {
                got.add(data);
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
        // 300 and 70000 are each packed into three bytes, which rebuildRecordIdData reads back
        // below.
        byte[] ids = ByteStreamDecoder.encodeRecordIdData(300, 70000);
        // A 35-byte coefficient block with its first byte set and 12 characters at offset 23,
        // filling the block to its end.
        byte[] coefficient = new byte[35];
        coefficient[0] = 1;
        System.arraycopy("A07130601001".getBytes(), 0, coefficient, 23, 12);
        byte[][] frames = {Command.makeStartByte(), Command.makeStopByte(), Command.makeSetBluetoothNameByte("Ecg01".getBytes()),
                Command.makeGetVersionByte(), Command.makeGetDeviceInfoByte(), Command.makeReadFlashDataByte(),
                Command.makeReadFlashUsedSizeByte(), Command.makeSetDeviceTimeByte((byte) 24, (byte) 2, (byte) 29, (byte) 23, (byte) 59, (byte) 58),
                Command.makeReadDeviceTimeByte(), Command.makeClearDeviceFlashByte(), Command.makeSetAdjustCoefficientByte(coefficient),
                Command.makeReadAdjustCoefficientByte(), Command.makeReadDeviceFlashDataIds(), Command.makeReadDeviceFlashDataFromA2B(ids),
                Command.makeSet0_5hzFilterOpenByte(), Command.makeSet0_5hzFilterCloseByte(), Command.makeGet0_5hzFilterByte()};
        // Start and stop share id 16, and the three filter commands share 29, so only their
        // payloads tell them apart, as the distinct check below enforces.
        int[] expectedIds = {16, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 29, 29};
        List<short[]> got = splitCommands(frames);
        assertEquals(frames.length, got.size());
        List<String> distinct = new ArrayList<>();
        for (int i = 0; i < frames.length; i++) {
            assertEquals("frame " + i, expectedIds[i], got.get(i)[0]);
            String text = Arrays.toString(got.get(i));
            assertFalse("frame " + i + " repeats another command", distinct.contains(text));
            distinct.add(text);
        }
        assertArrayEquals(new short[] {17, 'E', 'c', 'g', '0', '1'}, got.get(2));
        // The device time comes back as its six bytes in the order given, after id 22.
        assertArrayEquals(new short[] {22, 24, 2, 29, 23, 59, 58}, got.get(7));
        assertEquals(300, ByteStreamDecoder.rebuildRecordIdData(got.get(13)[1], got.get(13)[2], got.get(13)[3]));
        assertEquals(70000, ByteStreamDecoder.rebuildRecordIdData(got.get(13)[4], got.get(13)[5], got.get(13)[6]));
        // The 35-byte coefficient block comes back whole behind its id, giving 36 entries.
        assertEquals(36, got.get(10).length);
    }
}
