/*
 * Writes a three-second record with PackageFileWriter and reads it back through Reader for the
 * header, index size and touch events. It also reads the record through Collect, an
 * EcgTempAccFileReader subclass, for decoded samples and events, and through MedInfo for the ECG
 * settings. Collect appends each decoded value to the test's lists, so assertions compare them
 * with what was written. Further tests cover repairing a record never closed,
 * EcgTempAccFileWriter's own record, and the refusal of a foreign file or an unknown header
 * version.
 */
package com.valbedor.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calnenex.file.PackageFileWriter;
import com.valbedor.file.exception.UnknowFileException;
import com.valbedor.file.exception.UnsupportedVersionException;
import com.valbedor.file.packages.AccPackageEncode;
import com.valbedor.file.packages.EcgAnalysisResultFileData;
import com.valbedor.file.packages.EcgPackageEncode;
import com.valbedor.file.packages.EventData;
import com.valbedor.file.packages.EventPackageEncode;
import com.valbedor.file.packages.PackageId;
import com.valbedor.file.packages.TempPackageEncode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A record written by the project's writers reads back through Reader, EcgTempAccFileReader, MedInfo. */
@RunWith(RobolectricTestRunner.class)
public class MedRecordTest {

    /**
     * A fresh folder for each test, deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Record time written into the header and read back as recordTime.
     */
    private static final long START = 1_700_000_000_000L;
    private static final int SECONDS = 3;
    private static final int HZ = 200;

    /**
     * These lists are filled by Collect; JUnit makes a new instance for each test, so they start
     * empty.
     */
    private final List<Short> ecg = new ArrayList<>();
    private final List<Short> temps = new ArrayList<>();
    private final List<Short> accs = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    /** Collects what the record's packages decode to. */
    private class Collect extends EcgTempAccFileReader {
        @Override public void addAccAnalysisResult(int start, int duration, int swing, int step, int status) {}
        @Override public void addEcgAnalysisResultData(EcgAnalysisResultFileData d) {}
        @Override public void addAccData(short x, short y, short z) { accs.addAll(Arrays.asList(x, y, z)); }
        /**
         * Keeps only the first value of each ECG sample array, since the record has one lead.
         */
        @Override public void addEcgData(short[] sh) { ecg.add(sh[0]); }
        @Override public void addTempData(short d) { temps.add(d); }
        /**
         * Each event is kept as type@timeMs=value, the form EVENTS lists.
         */
        @Override public void addEventData(EventData e) { events.add(e.getType() + "@" + e.getTimeMs() + "=" + e.getValue()); }
    }

    /**
     * Packs the values into a TypeInfo's byte fields; ints outside the byte range would wrap.
     */
    private static TypeInfo type(int id, int sample, int precision, int voltage, int gain) {
        TypeInfo t = new TypeInfo();
        t.id = (byte) id;
        t.sample = (byte) sample;
        t.precision = (byte) precision;
        t.voltage = (byte) voltage;
        t.gain = (byte) gain;
        return t;
    }

    private static short sample(int second, int i) {
        // For example, second 1 index 0 gives 2248. Values run from 2048 to 2647 across the
        // record, each distinct, so a shifted or lost second shows up.
        return (short) (2048 + second * HZ + i);
    }

    /** Three seconds of ECG, acceleration and temperature plus events, written the way FileThread drives PackageFileWriter. */
    private PackageFileWriter record(String dir) throws Exception {
        // Five types are given; the header read back lists a sixth, 26, which the writer adds, and
        // the trend file lists all of them but 0.
        LinkedList<TypeInfo> types = new LinkedList<>(Arrays.asList(type(0, 2, 12, 3, 1), type(23, 2, 0, 0, 0),
                type(21, 1, 0, 0, 0), type(22, 1, 1, 0, 0), type(25, 0, 1, 0, 0)));
        PackageFileWriter w = new PackageFileWriter(true);
        // The name "rec" produces rec_main.MED and rec_trend.MED in dir.
        w.createRecord(START, dir, "rec", 77L, "B09123456789".getBytes(), (byte) 1, types, "<T01>maker</T01>".getBytes("UTF-8"));
        EventPackageEncode ev = new EventPackageEncode();
        // Two events come before any data, both at time 0: a smooth event, then a time event.
        ev.addSmoothEvent(0, true);
        w.addBytes(ev.getId(), ev.getPackage());
        ev.addTimeEvent(0, (byte) 24, (byte) 5, (byte) 17, (byte) 10, (byte) 30, (byte) 5);
        w.addBytes(ev.getId(), ev.getPackage());
        EcgPackageEncode e = new EcgPackageEncode(PackageId.PACKAGE_ID_ECG_1);
        AccPackageEncode a = new AccPackageEncode();
        TempPackageEncode t = new TempPackageEncode();
        // Each second writes 200 ECG samples, one acceleration triple (s, -s, 250) and one
        // temperature (365+s); oneSecond then closes the second's index entry.
        for (int s = 0; s < SECONDS; s++) {
            for (int i = 0; i < HZ; i++) {
                e.addEcgData(new short[] {sample(s, i)});
            }
            a.addAccData((short) s, (short) -s, (short) 250);
            t.addTempData((short) (365 + s));
            if (s == 1) {
                // Second 1 gets a touch mark and a lead-off event at 1500 ms.
                w.touchEvent();
                ev.addLeadOffEvent(1500, true);
                w.addBytes(ev.getId(), ev.getPackage());
            }
            w.addBytes(e.getId(), e.getPackage());
            w.addBytes(a.getId(), a.getPackage());
            w.addBytes(t.getId(), t.getPackage());
            w.oneSecond();
        }
        // Returned unclosed so that the repair test can leave the record open.
        return w;
    }

    /**
     * The time event's six bytes come back as one value made of two-digit groups.
     */
    private static final List<String> EVENTS = Arrays.asList("1@0=1", "5@0=240517103005", "6@1500=1");

    /** The main file holds every type, the trend file all but ECG; the index is folded in on close. */
    @Test
    public void recordWritesMainAndTrendFiles() throws Exception {
        String dir = tmp.getRoot() + "/";
        record(dir).close();
        assertFalse(new File(dir + "rec_main.index").exists());
        Reader r = new Reader();
        r.open(dir + "rec_main.MED");
        Header h = r.getmHeader();
        assertEquals(START, h.recordTime);
        assertEquals(77L, h.userId);
        assertEquals("B09123456789", new String(h.deviceId));
        assertArrayEquals(new byte[] {0, 23, 21, 22, 25, 26}, h.dataTypeArrayIds);
        assertEquals("<T01>maker</T01>", new String(h.ext, "UTF-8"));
        // One index entry for each oneSecond call.
        assertEquals(SECONDS, r.getSize());
        // a touch marks the next index entry: the one that closes second 1 and opens second 2
        assertArrayEquals(new short[] {2}, r.getEvent());
        r.open(dir + "rec_trend.MED");
        // The trend file has the same types minus ECG.
        assertArrayEquals(new byte[] {23, 21, 22, 25, 26}, r.getmHeader().dataTypeArrayIds);
        assertEquals(SECONDS, r.getSize());
    }

    /** Samples, events and the ECG settings come back, whole and by the second. */
    @Test
    public void recordReadsBack() throws Exception {
        String dir = tmp.getRoot() + "/";
        record(dir).close();
        Collect c = new Collect();
        c.open(dir + "rec_main.MED");
        MedInfo info = MedInfo.getMedInfo(c.getmReader().getmHeader());
        assertEquals(HZ, info.sampleRateHz);
        assertTrue(info.isEcg && info.isAcc && info.isTemp);
        assertArrayEquals(new String[] {"ECG"}, info.leadName);

        c.readAll();
        assertEquals(SECONDS * HZ, ecg.size());
        for (int s = 0; s < SECONDS; s++) {
            for (int i = 0; i < HZ; i++) {
                // Checks every value and its order, second by second.
                assertEquals(sample(s, i), (short) ecg.get(s * HZ + i));
            }
        }
        assertEquals(Arrays.asList((short) 365, (short) 366, (short) 367), temps);
        assertEquals(Arrays.asList((short) 0, (short) 0, (short) 250, (short) 1, (short) -1, (short) 250,
                (short) 2, (short) -2, (short) 250), accs);
        assertEquals(EVENTS, events);

        ecg.clear();
        // Yields only second 1's 200 samples, starting at 2248.
        c.readSecond((short) 1);
        c.close();
        assertEquals(HZ, ecg.size());
        assertEquals(sample(1, 0), (short) ecg.get(0));

        ecg.clear();
        temps.clear();
        events.clear();
        c.open(dir + "rec_trend.MED");
        c.readAll();
        c.close();
        // The trend file gives no ECG, but the same temperatures and events.
        assertTrue(ecg.isEmpty());
        assertEquals(SECONDS, temps.size());
        assertEquals(EVENTS, events);
    }

    /** The upload task repairs records left open by a crash; the repaired file reads as one closed normally. */
    @Test
    public void repairedRecordHasTheSecondsWritten() throws Exception {
        String dir = tmp.getRoot() + "/";
        // Left unclosed, like a record cut off by a crash.
        record(dir);
        MedFileWriter.repairFile(dir + "rec_main.MED");
        Reader r = new Reader();
        r.open(dir + "rec_main.MED");
        assertEquals(SECONDS, r.getSize());
        Collect c = new Collect();
        c.open(dir + "rec_main.MED");
        // Every second in the index can be read.
        for (short s = 0; s < r.getSize(); s++) {
            c.readSecond(s);
        }
        assertEquals(SECONDS * HZ, ecg.size());
    }

    /** EcgTempAccFileWriter's record keeps its first second. */
    @Test
    public void ecgTempAccRecordReadsBackFromTheFirstSecond() throws Exception {
        String dir = tmp.getRoot() + "/";
        EcgTempAccFileWriter w = new EcgTempAccFileWriter();
        // The name "eta" produces eta_main.MED.
        w.createRecord(dir, "eta", 5L, "A07130601001".getBytes(), PackageId.PACKAGE_ID_ECG_1);
        for (int s = 0; s < SECONDS; s++) {
            for (int i = 0; i < HZ; i++) {
                w.addEcgData(new short[] {sample(s, i)});
            }
            w.oneSecond();
        }
        w.close();
        Collect c = new Collect();
        c.open(dir + "eta_main.MED");
        assertEquals(SECONDS, c.getmReader().getSize());
        // Second 0 decodes, starting at sample(0, 0) = 2048.
        c.readSecond((short) 0);
        assertEquals(sample(0, 0), (short) ecg.get(0));
        ecg.clear();
        c.readAll();
        assertEquals(SECONDS * HZ, ecg.size());
    }

    @Test
    public void foreignFilesAndUnknownVersionsAreRefused() throws Exception {
        File png = tmp.newFile("a.png");
        // A file that starts with the PNG signature bytes is not a MED header.
        Files.write(png.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 0, 0, 0});
        try {
            new Reader().open(png.getPath());
            fail();
        } catch (UnknowFileException expected) {
        }
        byte[] head = new Header("MED".getBytes(), (byte) 1, new byte[12], START, 1L, (byte) 1, (byte) 0).makePackageBytes();
        // Byte 3 follows the three-byte "MED" tag; set to 2, it makes Reader refuse the header
        // with UnsupportedVersionException.
        head[3] = 2;
        try {
            new Reader().open(head);
            fail();
        } catch (UnsupportedVersionException expected) {
        }
    }
}
