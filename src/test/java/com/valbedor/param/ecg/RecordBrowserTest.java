/*
 * Writes short ECG and temperature records with PackageFileWriter into a temporary folder, then
 * opens them in the realtime-record and import browsers. Each test draws single frames into
 * bitmaps and checks the trace with EcgBrowserTest.trace. Every record is flat at the 2048
 * midpoint except for one second raised by 1 mV, so assertStep can find that second on screen from
 * the panel's scale and the view's offsets. The screen is sized before each test, and a view is
 * measured and laid out only the first time frame draws it. EcgBrowserInteractive callbacks record
 * the shown second, the neighbouring files and the gain/speed changes for the assertions.
 */
package com.valbedor.param.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calnenex.file.PackageFileWriter;
import com.calnenex.osdk.ecgbrowser.EcgBrowserTest;
import com.valbedor.common.MySurfaceView2;
import com.valbedor.common.Screen;
import com.valbedor.file.TypeInfo;
import com.valbedor.file.packages.EcgPackageEncode;
import com.valbedor.file.packages.PackageId;
import com.valbedor.file.packages.TempPackageEncode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Recorded views: the realtime-record and import browsers over records written by PackageFileWriter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordBrowserTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * W and H size both the view and the bitmaps; HZ is how many ECG samples are written per
     * second of record.
     */
    private static final int W = 800, H = 400, HZ = 512;
    /**
     * Start time in ms of the first file; the import test offsets later files from it by 60000
     * each.
     */
    private static final long START = 1_700_000_000_000L;
    /** 1 mV in raw units: 3 V over 4096 steps at gain 200 is 3.662 µV a step. */
    private static final int ONE_MV = 273;

    @Before
    public void screen() {
        // Sets the shared Screen to the view size before any view is built.
        Screen.getShareScreen().setScreen(W, H, 160, 160);
    }

    /** A .MED file of ECG (rate code 5, 512 Hz) and temperature; 1 mV from second `step` to step + 1. */
    private void write(String dir, String name, long start, int seconds, int step) throws Exception {
        TypeInfo ecg = new TypeInfo();
        // 12-bit precision, matching the 2048 midpoint of the samples written below.
        ecg.sample = 5;
        ecg.precision = 12;
        ecg.voltage = 3;
        ecg.gain = 1;
        TypeInfo temp = new TypeInfo();
        // The second type, id 21, is the temperature channel whose packages are added each second.
        temp.id = 21;
        PackageFileWriter w = new PackageFileWriter(true);
        new File(dir).mkdirs();
        // createRecord receives both type descriptions in order, ECG first.
        w.createRecord(start, dir, name, 1L, "B09123456789".getBytes(), (byte) 1,
                new LinkedList<>(Arrays.asList(ecg, temp)), new byte[0]);
        EcgPackageEncode e = new EcgPackageEncode(PackageId.PACKAGE_ID_ECG_1);
        TempPackageEncode t = new TempPackageEncode();
        for (int s = 0; s < seconds; s++) {
            for (int i = 0; i < HZ; i++) {
                // Every sample of a second is either 2048 or 2048 + 273, so the trace is a flat
                // line with a 1 mV plateau lasting exactly one second.
                e.addEcgData(new short[] {(short) (2048 + (s == step ? ONE_MV : 0))});
            }
            // The temperature rises by one each second (360 + s), so a reported temperature tells
            // which second is shown: second 3 gives 363.
            t.addTempData((short) (360 + s));
            w.addBytes(e.getId(), e.getPackage());
            w.addBytes(t.getId(), t.getPackage());
            // One second's ECG and temperature packages are both added before oneSecond ends that
            // second.
            w.oneSecond();
        }
        // The record is closed before any browser opens it.
        w.close();
    }

    /** Lays the view out and draws one frame as the render thread does. */
    private static Bitmap frame(MySurfaceView2 v, String png) throws Exception {
        layout(v);
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        // drawFrame draws straight onto a canvas over the bitmap, in place of the render thread.
        v.drawFrame(new Canvas(b));
        save(b, png);
        return b;
    }

    private static void layout(View v) {
        // A zero width means the view has not been laid out yet; later frames of the same view
        // reuse the first layout.
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, W, H);
        }
    }

    private static void save(Bitmap b, String png) throws Exception {
        // Each frame is also written as a PNG under /tmp, and a later frame with the same name
        // replaces the earlier file.
        try (FileOutputStream out = new FileOutputStream("/tmp/" + png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Channel 0 at the given second of the panel: flat on the baseline there, 1 mV up at `step`. */
    private static void assertStep(Bitmap b, Scale scale, int offsetLeft, int offsetY, float flat, float step) {
        // The test expects the baseline two millivolts below the panel top, offsetY included, and
        // the plateau one millivolt above it. With 40 pixels per mV and offsetY 0, those are y =
        // 80 and y = 40.
        int base = (int) (scale.getPixelNumPerMV() * 2) + offsetY;
        int up = (int) (base - scale.getPixelNumPerMV());
        float pps = scale.getPixelNumPerSec();
        // Each second becomes an x position from offsetLeft, where second 0 of the file sits,
        // using the current scale's pixels per second.
        assertTrue(EcgBrowserTest.trace(b, (int) (offsetLeft + flat * pps), base));
        // At the flat second the trace must be on the baseline and not at the plateau, and the
        // reverse at the step second. A trace placed or scaled wrongly therefore fails at least
        // one of the four checks.
        assertFalse(EcgBrowserTest.trace(b, (int) (offsetLeft + flat * pps), up));
        assertTrue(EcgBrowserTest.trace(b, (int) (offsetLeft + step * pps), up));
        assertFalse(EcgBrowserTest.trace(b, (int) (offsetLeft + step * pps), base));
    }

    @Test
    public void realtimeRecordBrowserDrawsTheRecordAroundTheGivenSecond() throws Exception {
        String root = tmp.getRoot() + "/";
        // Ten seconds, with the 1 mV step in second 4.
        write(root + "r/", "rec", START, 10, 4);
        RecordFiles record = new RecordFiles(root, "rec", "r", new String[] {"rec"}, 10);
        List<Integer> rates = new ArrayList<>();
        EcgRealtimeRecordBrowser v = new EcgRealtimeRecordBrowser(RuntimeEnvironment.getApplication(), null);
        List<String> index = new ArrayList<>();
        v.setEcgBrowserInteractive(new Interactive() {
            @Override public void onChangeDataIndex(short temp, boolean moving, int second, String ruler) {
                index.add(second + ":" + temp);
            }
        });
        // Opens the record at second 3, with a heart-rate callback that collects into rates.
        v.initEcgBrowser(record, 3, rates::add);
        Bitmap b = frame(v, "realtime_record_browser.png");
        // second 3 stands at the centre
        assertEquals(W / 2 - 3 * (int) v.mEcgPanel.getmScale().getPixelNumPerSec(), v.getmOffsetLeft(), 1);
        // Second 2.5 must be flat and second 4.5 inside the step.
        assertStep(b, v.mEcgPanel.getmScale(), v.getmOffsetLeft(), v.getmOffsetY(), 2.5f, 4.5f);
        // The last reported index carries the second, 3, and that second's temperature, 360 + 3.
        assertEquals("3:363", index.get(index.size() - 1));
        // no beats analysed in the record: the heart rate is 0
        assertEquals(Arrays.asList(0), rates);
    }

    /** Records what the import browser says of its neighbour files. */
    private static class Interactive implements EcgBrowserInteractive {
        SelectImportFile previous, next;
        final List<String> scales = new ArrayList<>();
        @Override public void onChangeBaseLineY(int change) {}
        @Override public void onChangeGainAndSpeed(int gain, int speed) { scales.add(gain + "/" + speed); }
        @Override public void onChangeScrollDirection(int direction) {}
        @Override public void scrollStart() {}
        @Override public void scrollStop() {}
        @Override public void onChangeDataIndex(short temp, boolean moving, int second, String ruler) {}
        @Override public void onChangeUpdatePrevious(SelectImportFile p) { previous = p; }
        @Override public void onChangeUpdateNext(SelectImportFile n) { next = n; }
    }

    @Test
    public void importBrowserDrawsAFileAndStepsThroughItsNeighbours() throws Exception {
        String root = tmp.getRoot() + "/";
        for (int f = 0; f < 3; f++) {
            // Three 60 s files starting 60 s apart; only part0 has its step at second 1, and the
            // others have it at second 0.
            write(root + "imp/", "part" + f, START + f * 60_000L, 60, f == 0 ? 1 : 0);
        }
        RecordFiles record = new RecordFiles(root, "imp", "imp", new String[] {"part0", "part1", "part2"}, 180);
        Interactive shown = new Interactive();
        EcgImportRecordBrowser v = new EcgImportRecordBrowser(RuntimeEnvironment.getApplication(), null);
        v.setEcgBrowserInteractive(shown);
        // Opens the first file at second 0, with no heart-rate callback.
        v.initEcgBrowser(record, 0, null);
        Bitmap b = frame(v, "import_browser.png");
        assertStep(b, v.mEcgPanel.getmScale(), v.getmOffsetLeft(), v.getmOffsetY(), 0.5f, 1.5f);
        assertEquals(60, v.getFileSeconds());
        // Index -1 means there is no neighbour: the first file has no previous one.
        assertEquals(-1, shown.previous.index);
        assertEquals(1, shown.next.index);
        assertEquals(START + 60_000L, shown.next.time);

        // Moving to the next file reports the new neighbours through the same callbacks, which
        // overwrite the fields of shown.
        v.setFile(shown.next.index);
        assertEquals(0, shown.previous.index);
        assertEquals(START, shown.previous.time);
        assertEquals(2, shown.next.index);
        v.setFile(shown.next.index);
        assertEquals(1, shown.previous.index);
        // On the last file there is no next one, again reported as -1.
        assertEquals(-1, shown.next.index);
        b = frame(v, "import_browser_part2.png");
        // part2 has its step at second 0, so 0.5 is raised and 1.5 flat, the reverse of part0.
        assertStep(b, v.mEcgPanel.getmScale(), v.getmOffsetLeft(), v.getmOffsetY(), 1.5f, 0.5f);
    }

    @Test
    public void pinchZoomRescalesTheImportedFileWithinTheLimits() throws Exception {
        String root = tmp.getRoot() + "/";
        write(root + "z/", "part0", START, 10, 1);
        Interactive shown = new Interactive();
        EcgImportRecordBrowser v = new EcgImportRecordBrowser(RuntimeEnvironment.getApplication(), null);
        v.setEcgBrowserInteractive(shown);
        v.initEcgBrowser(new RecordFiles(root, "z", "z", new String[] {"part0"}, 10), 0, null);
        frame(v, "import_zoom.png");
        // Eight spreads: five horizontal, then three vertical, with out true or false at each
        // step.
        boolean[] horizontal = {true, true, true, true, true, false, false, false};
        boolean[] out = {true, true, false, false, false, false, false, true};
        for (int i = 0; i < horizontal.length; i++) {
            EcgBrowserTest.spread(v, horizontal[i], out[i]);
        }
        // Each spread reports gain/speed. Horizontal spreads change only the speed, halving from
        // 500 to 250 to 125 and staying put at 500 and at 125. Vertical spreads change only the
        // gain, between 100 and 50, which the reports show as the limits reached.
        assertEquals(Arrays.asList("100/500", "100/500", "100/250", "100/125", "100/125", "50/125", "50/125", "100/125"),
                shown.scales);
        frame(v, "import_zoom.png");
        Bitmap b = frame(v, "import_zoom.png");
        // After zooming, the step must still appear at second 1 of the file, measured with the new
        // scale.
        assertStep(b, v.mEcgPanel.getmScale(), v.getmOffsetLeft(), v.getmOffsetY(), 0.5f, 1.5f);
    }
}
