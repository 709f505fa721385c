/*
 * Round-trips every package encoder through the decoding path. Each test builds packages with an
 * encoder, joins them into one byte stream and feeds it to a DataPackageSplit wrapping a
 * PackageDecoder. It then compares what the six listeners collected against what was encoded. The
 * six lists are instance fields that the listeners append to, and JUnit 4 makes a fresh instance
 * per test method, so each test starts with them empty. Results are checked by index, so the tests
 * also require values to come out in the order they went into the stream.
 */
package com.valbedor.file.packages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Each package encoder, then DataPackageSplit, then PackageDecoder and its listener. */
public class PackageRoundTripTest {

    /**
     * Each ECG frame arrives as one array holding one value per channel.
     */
    private final List<short[]> ecg = new ArrayList<>();
    private final List<Short> temps = new ArrayList<>();
    private final List<short[]> accs = new ArrayList<>();
    private final List<EcgAnalysisResultFileData> beats = new ArrayList<>();
    private final List<int[]> accResults = new ArrayList<>();
    private final List<EventData> events = new ArrayList<>();

    /**
     * The packages are joined into a single array before splitting, so the splitter itself must
     * find where one package ends and the next begins.
     */
    private void decode(byte[]... packages) throws Exception {
        PackageDecoder decoder = new PackageDecoder();
        ArrayList<Object> listeners = new ArrayList<>();
        listeners.add((EcgDataListener) ecg::add);
        listeners.add((TempDataListener) temps::add);
        listeners.add((AccDataListener) (x, y, z) -> accs.add(new short[] {x, y, z}));
        listeners.add((EcgAnalysisResultListener) beats::add);
        listeners.add((AccAnalysisResultListener) (m, i, p, s, t) -> accResults.add(new int[] {m, i, p, s, t}));
        listeners.add((EventListener) events::add);
        // setListeners returns a count, and all six listener types must be taken; a listener the
        // decoder fails to recognise then fails here rather than as an empty list later.
        assertEquals(6, decoder.setListeners(listeners));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (byte[] p : packages) {
            stream.write(p);
        }
        new DataPackageSplit(decoder).inputBytes(stream.toByteArray());
    }

    @Test
    public void ecgPackagesOfEveryChannelCountComeBack() throws Exception {
        // Pairs of package id and the channel count that id carries; the count sizes each frame
        // handed to the encoder.
        byte[][] formats = {{PackageId.PACKAGE_ID_ECG_1, 1}, {PackageId.PACKAGE_ID_ECG_3, 3},
                {PackageId.PACKAGE_ID_ECG_8, 8}, {PackageId.PACKAGE_ID_ECG_4, 4}};
        List<short[]> sent = new ArrayList<>();
        byte[][] packages = new byte[formats.length][];
        for (int f = 0; f < formats.length; f++) {
            EcgPackageEncode encode = new EcgPackageEncode(formats[f][0]);
            for (int frame = 0; frame < 3; frame++) {
                short[] values = new short[formats[f][1]];
                for (int c = 0; c < values.length; c++) {
                    // Every value differs by format, frame and channel, so a swapped channel or
                    // frame fails the comparison. For the 8-channel format (f = 2), frame 1,
                    // channel 7, the value is 2048 + 200 + 10 + 7 - 600 = 1665. All values lie
                    // between 1448 and 1775.
                    values[c] = (short) (2048 + f * 100 + frame * 10 + c - 600);
                }
                encode.addEcgData(values);
                sent.add(values);
            }
            packages[f] = encode.getPackage();
        }
        // Packages of four different channel counts share one stream, so the decoder must change
        // frame width from one package to the next.
        decode(packages);
        assertEquals(sent.size(), ecg.size());
        for (int i = 0; i < sent.size(); i++) {
            assertArrayEquals(sent.get(i), ecg.get(i));
        }
    }

    @Test
    public void temperatureAndAccelerationComeBack() throws Exception {
        TempPackageEncode temp = new TempPackageEncode();
        temp.addTempData((short) 365);
        // A negative temperature checks that the sign survives encoding and decoding.
        temp.addTempData((short) -12);
        AccPackageEncode acc = new AccPackageEncode();
        acc.addAccData((short) 1, (short) -2, (short) 250);
        acc.addAccData((short) -300, (short) 0, (short) 7);
        decode(temp.getPackage(), acc.getPackage());
        assertEquals(2, temps.size());
        assertEquals(365, (short) temps.get(0));
        assertEquals(-12, (short) temps.get(1));
        assertArrayEquals(new short[] {1, -2, 250}, accs.get(0));
        assertArrayEquals(new short[] {-300, 0, 7}, accs.get(1));
    }

    @Test
    public void analysisResultsComeBack() throws Exception {
        EcgAnalysisResultFileData beat = new EcgAnalysisResultFileData();
        beat.rPositionPoint = 123456;
        beat.rPositionMs = 987654;
        beat.heartRate = 72;
        beat.rr = 833;
        beat.rType = 2;
        beat.rhythm = 5;
        beat.rAmplitude = 15;
        beat.stAmplitude = -3;
        beat.tAmplitude = 4;
        beat.QRS_Intv_ms = 90;
        beat.PR_Intv = 160;
        beat.Rtop_Tend_Intv = 300;
        beat.afState = 1;
        EcgAnalysisResultPackageEncode ecgEncode = new EcgAnalysisResultPackageEncode();
        ecgEncode.addEcgAnalysisResultData(beat);
        AccAnalysisResultPackageEncode accEncode = new AccAnalysisResultPackageEncode();
        // 70000 and 40000 do not fit in 16 bits, so this checks that the wider fields come back
        // intact.
        accEncode.addAccAnalysisResult(AccAnalysisResultConstant.TYPE_RUN, 70000, 120, 15, 40000);
        decode(ecgEncode.getPackage(), accEncode.getPackage());

        EcgAnalysisResultFileData got = beats.get(0);
        assertEquals(123456, got.rPositionPoint);
        assertEquals(987654, got.rPositionMs);
        assertEquals(72, got.heartRate);
        assertEquals(833, got.rr);
        assertEquals(2, got.rType);
        assertEquals(5, got.rhythm);
        assertEquals(15, got.rAmplitude);
        assertEquals(-3, got.stAmplitude);
        assertEquals(4, got.tAmplitude);
        assertEquals(90, got.QRS_Intv_ms);
        assertEquals(160, got.PR_Intv);
        assertEquals(300, got.Rtop_Tend_Intv);
        assertEquals(1, got.afState);
        assertArrayEquals(new int[] {AccAnalysisResultConstant.TYPE_RUN, 70000, 120, 15, 40000}, accResults.get(0));
    }

    @Test
    public void everyEventTypeComesBackWithItsValue() throws Exception {
        // One encoder per event, so each package holds a single event and the events come back in
        // package order.
        EventPackageEncode[] encodes = new EventPackageEncode[6];
        for (int i = 0; i < encodes.length; i++) {
            encodes[i] = new EventPackageEncode();
        }
        encodes[0].addEvent(EventConstant.EVENT_TOUCH, 10, new byte[] {EventConstant.EVENT_SWITCH_ON});
        encodes[1].addSmoothEvent(20, true);
        // A time of 40000 ms lies beyond the signed 16-bit range.
        encodes[2].addNoiseEvent(40000, (byte) 3);
        encodes[3].addLeadOffEvent(50, true);
        encodes[4].addR_LevelEvent(60, (byte) 100);
        // the writers pass year, month, day, hour, minute, second in this order
        encodes[5].addTimeEvent(0, (byte) 26, (byte) 12, (byte) 17, (byte) 18, (byte) 30, (byte) 5);
        byte[][] packages = new byte[encodes.length][];
        for (int i = 0; i < encodes.length; i++) {
            packages[i] = encodes[i].getPackage();
        }
        decode(packages);

        assertEquals(6, events.size());
        // Expected types in the order the events were added: touch, smooth, noise, lead off, R
        // level, time.
        int[] types = {0, 1, 4, 6, 7, 5};
        int[] times = {10, 20, 40000, 50, 60, 0};
        // The time event's value packs its six fields as two decimal digits each, in the order
        // passed, so 26, 12, 17, 18, 30, 5 becomes 261217183005. The smooth and lead-off events
        // carry 1 for their true flag.
        long[] values = {1, 1, 3, 1, 100, 261217183005L};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], events.get(i).getType());
            assertEquals(times[i], events.get(i).getTimeMs());
            assertEquals(values[i], events.get(i).getValue());
        }
        assertTrue(events.get(1).isSmoothEvent() && events.get(1).switchOn());
        assertTrue(events.get(3).isLeadOffEvent() && events.get(3).switchOn());
    }

    @Test
    public void eventsAddedToOnePackageAllComeBack() throws Exception {
        // Unlike the previous test, three events of different kinds share one package here.
        EventPackageEncode encode = new EventPackageEncode();
        encode.addNoiseEvent(10, (byte) 2);
        encode.addTimeEvent(20, (byte) 26, (byte) 12, (byte) 18, (byte) 8, (byte) 0, (byte) 0);
        encode.addLeadOffEvent(30, false);
        decode(encode.getPackage());

        assertEquals(3, events.size());
        assertEquals(2, events.get(0).getValue());
        // The same two-digits-per-field packing: 26, 12, 18, 8, 0, 0 gives 261218080000, with each
        // zero field kept as "00".
        assertEquals(261218080000L, events.get(1).getValue());
        assertEquals(6, events.get(2).getType());
        assertEquals(30, events.get(2).getTimeMs());
    }
}
