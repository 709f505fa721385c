/*
 * Robolectric tests that drive the ECG browser views offscreen and check what they draw. Each test
 * lays a view out at W x H, renders a frame into a bitmap after the same before-frame check the
 * render thread runs, and probes pixels where the trace should or should not pass. The live
 * browser is fed one-channel frames directly. The record browser pulls its frames through a
 * DataSourceReader, which is either loaded from a file made by EcgTempAccFileWriter or filled in
 * memory. The pinch tests build multi-pointer MotionEvents and read the resulting speed and gain
 * back from the view's Scale.
 */
package com.calnenex.osdk.ecgbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valbedor.file.EcgTempAccFileReader;
import com.valbedor.file.EcgTempAccFileWriter;
import com.valbedor.file.packages.EcgAnalysisResultFileData;
import com.valbedor.file.packages.EventData;
import com.valbedor.file.packages.PackageId;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Live views: RealTimeEcgBrowser fed frame by frame, DataSourceEcgBrowser reading a record; pinch zoom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EcgBrowserTest {

    /**
     * Record files written by a test go into a folder of their own, which is removed after that
     * test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Bitmap and layout size; the pinch coordinates (x 300 to 500, y 100 to 300) and the centre W
     * / 2 used after a seek all lie inside it.
     */
    private static final int W = 800, H = 400;
    private final Context context = RuntimeEnvironment.getApplication();

    /** Lays the view out and draws one frame as the render thread does: the frame's check, then drawFrame. */
    static Bitmap frame(MySurfaceView view, String png) throws Exception {
        // A width of 0 means the view has not been laid out yet, so measure and layout run only on
        // the first call. That first call then runs onBeforeFrame twice: once here and once more
        // in draw.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, W, H);
            view.render.onBeforeFrame();
        }
        return draw(view, png);
    }

    /**
     * Does no layout, so the view must already have gone through frame once.
     */
    static Bitmap draw(MySurfaceView view, String png) throws Exception {
        // Runs before every drawFrame, as the render thread does, so frames added or seeks made
        // since the last draw are taken into account.
        view.render.onBeforeFrame();
        // A fresh bitmap each time, so no pixels of an earlier frame remain to satisfy a probe.
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        view.drawFrame(new Canvas(b));
        // Fixed names under /tmp: tests that use the same name, such as realtime_empty.png,
        // overwrite each other's image.
        try (FileOutputStream out = new FileOutputStream("/tmp/" + png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return b;
    }

    /** Whether the black trace passes within 2 px of (x, y); grid, ruler and text are lighter or red. */
    public static boolean trace(Bitmap b, int x, int y) {
        // Scans a 5 x 5 box around (x, y), so the point must lie at least 2 px inside the bitmap,
        // or getPixel throws IllegalArgumentException.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                int c = b.getPixel(x + dx, y + dy);
                // Red, green and blue come from bits 16, 8 and 0 of the ARGB int, and all three
                // must be under 90. Opaque black 0xFF000000 passes, while a red grid line with red
                // 255 fails.
                if ((c >> 16 & 0xff) < 90 && (c >> 8 & 0xff) < 90 && (c & 0xff) < 90) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Frame k's x and the baseline / 1 mV heights of channel 0. */
    private static int x(RealTimeEcgBrowser v, int k) {
        // Truncates toward zero. For example, at 0.5 px per frame, frame 500 is probed at x 250.
        return (int) (k * v.getScale().getOnePackageNumPixel());
    }

    private static void assertStep(Bitmap b, RealTimeEcgBrowser v, int flatFrame, int stepFrame) {
        // Channel 0's baseline is twice the pixels-per-mV down from the top, and 1 mV sits one
        // pixels-per-mV above it. For example, at 40 px per mV the baseline is y 80 and 1 mV is y
        // 40.
        int base = (int) (v.getScale().getPixelNumPerMV() * 2);
        int oneMv = (int) (base - v.getScale().getPixelNumPerMV());
        // Presence and absence are both checked at each x, so a trace drawn at the wrong level, or
        // at both levels, fails.
        assertTrue(trace(b, x(v, flatFrame), base));
        assertFalse(trace(b, x(v, flatFrame), oneMv));
        assertTrue(trace(b, x(v, stepFrame), oneMv));
        assertFalse(trace(b, x(v, stepFrame), base));
    }

    @Test
    public void liveBrowserDrawsTheFramesItIsGiven() throws Exception {
        RealTimeEcgBrowser v = new RealTimeEcgBrowser(context);
        frame(v, "realtime_empty.png");
        // The integer part of the width is used as the number of frames fed below, so it must be
        // positive.
        int n = (int) v.getNewChannelWidth();
        assertTrue(n > 0);
        for (int k = 0; k < n; k++) {
            // One channel per frame: 1000 (1 mV) for frames n/2 up to just under 6n/10, and 0
            // elsewhere. For example, with n = 800, frames 400 to 479 are high, and assertStep
            // then probes flat frame 200 and step frame 440.
            v.ecgPackage(new int[] {k >= n / 2 && k < n * 6 / 10 ? 1000 : 0});
        }
        // the newest frame stands at the right: with n frames given, frame k at k pixels-per-frame
        assertStep(draw(v, "realtime_browser.png"), v, n / 4, n * 11 / 20);
    }

    /** An app's reader over a record written by EcgTempAccFileWriter: µV = (raw - 2048) * 5. */
    static class RecordReader extends EcgTempAccFileReader implements DataSourceEcgBrowser.DataSourceReader {
        /**
         * One int[] per sample, carrying channel 0 only.
         */
        final List<int[]> frames = new ArrayList<>();
        /**
         * Taken from the record's header, or set directly by a test that fills frames itself.
         */
        int sample;

        /**
         * Empty reader for tests that fill frames and sample themselves.
         */
        RecordReader() {
        }

        /**
         * Loads the whole record in the constructor. It opens the file, reads the rate from its
         * header, then readAll calls addEcgData once per sample, and the file is closed. After
         * that, read is served from memory.
         */
        RecordReader(String file) throws Exception {
            open(file);
            sample = com.valbedor.file.MedInfo.getMedInfo(getmReader().getmHeader()).sampleRateHz;
            readAll();
            close();
        }

        /**
         * Raw 2248 gives (200) * 5 = 1000 µV, and raw 2048 gives 0.
         */
        @Override public void addEcgData(short[] sh) { frames.add(new int[] {(sh[0] - 2048) * 5}); }
        @Override public void addAccAnalysisResult(int start, int duration, int swing, int step, int status) {}
        @Override public void addEcgAnalysisResultData(EcgAnalysisResultFileData d) {}
        @Override public void addAccData(short x, short y, short z) {}
        @Override public void addTempData(short d) {}
        @Override public void addEventData(EventData e) {}
        @Override public void updateIndex(int second) {}
        /**
         * One package per stored sample.
         */
        @Override public long getPackageNum() { return frames.size(); }
        @Override public long getDataStartTime() { return 0; }
        @Override public int getSample() { return sample; }

        @Override
        public ArrayList<int[]> read(long index, int count) {
            // Copies the slice into a new list. A range past getPackageNum makes subList throw
            // IndexOutOfBoundsException, so callers must stay inside it.
            return new ArrayList<>(frames.subList((int) index, (int) index + count));
        }
    }

    @Test
    public void recordBrowserDrawsTheRecordAndItsTimeLine() throws Exception {
        String dir = tmp.getRoot() + "/";
        EcgTempAccFileWriter w = new EcgTempAccFileWriter();
        // The writer names the main file after "live", and it is read back as live_main.MED below.
        w.createRecord(dir, "live", 1L, "A07130601001".getBytes(), PackageId.PACKAGE_ID_ECG_1);
        // 8 s at 500 Hz, 1 mV (200 raw) from 2 s to 3 s
        for (int s = 0; s < 8; s++) {
            for (int i = 0; i < 500; i++) {
                // Raw 2248 in second 2 only, so the 1 mV step spans frames 1000 to 1499.
                w.addEcgData(new short[] {(short) (s == 2 ? 2248 : 2048)});
            }
            // Closes each second after 500 samples; eight of them give the 4000 packages asserted
            // below.
            w.oneSecond();
        }
        w.close();
        RecordReader reader = new RecordReader(dir + "live_main.MED");
        assertEquals(500, reader.getSample());
        assertEquals(4000, reader.getPackageNum());

        DataSourceEcgBrowser v = new DataSourceEcgBrowser(context);
        List<int[]> index = new ArrayList<>();
        // Collects every (second, begin, end) the view reports; only the last entry is checked.
        v.setDataSourceIndex((second, begin, end) -> index.add(new int[] {second, begin, end}));
        v.setDataSourceReader(reader);
        Bitmap b = frame(v, "datasource_browser.png");
        // the window starts at the record's start: frame k at k pixels-per-frame
        assertStep(b, v, 500, 1250);
        int shown = (int) v.getNewChannelWidth();
        // Half the shown frames, in whole seconds at 500 Hz, using integer division. For example,
        // shown 2000 gives 2.
        assertEquals(shown / 2 / 500, index.get(index.size() - 1)[0]);

        // seeking to 3 s puts the step's end (frame 1500) at the centre
        assertTrue(v.setOffsetTimeTo(3));
        assertFalse(v.setOffsetTimeTo(8));
        b = draw(v, "datasource_browser_3s.png");
        int base = (int) (v.getScale().getPixelNumPerMV() * 2);
        // 20 px left of centre is still before frame 1500, so the trace is at 1 mV; 20 px right of
        // centre it is back at the baseline.
        assertTrue(trace(b, W / 2 - 20, base - (int) v.getScale().getPixelNumPerMV()));
        assertTrue(trace(b, W / 2 + 20, base));
    }

    @Test
    public void recordBrowserDrawsAtTheReadersSampleRate() throws Exception {
        // 250 Hz, 8 s, a 1 mV beat of 10 frames every second from 0.5 s
        RecordReader reader = new RecordReader();
        for (int k = 0; k < 2000; k++) {
            // k % 250 from 120 to 129 gives a 10-frame beat from 0.48 s to 0.52 s in each second,
            // which is 1000 at 1 mV.
            reader.frames.add(new int[] {k % 250 >= 120 && k % 250 < 130 ? 1000 : 0});
        }
        // No file here, so the rate is set directly. The view must draw at 250 Hz, not at the 500
        // Hz of the other record.
        reader.sample = 250;
        DataSourceEcgBrowser v = new DataSourceEcgBrowser(context);
        v.setDataSourceReader(reader);
        Bitmap b = frame(v, "datasource_250hz.png");
        // 25 mm/s: a second is 25 mm of the screen
        float second = 25 * context.getResources().getDisplayMetrics().xdpi / 25.4f;
        int base = (int) (v.getScale().getPixelNumPerMV() * 2);
        int oneMv = (int) (base - v.getScale().getPixelNumPerMV());
        for (float t : new float[] {0.5f, 1.5f, 2.5f}) {
            // At t = 0.5, 1.5 and 2.5 s the probe is inside a beat; half a second later the trace
            // must be back at the baseline only.
            assertTrue(trace(b, (int) (t * second), oneMv));
            assertTrue(trace(b, (int) ((t + 0.5f) * second), base));
            assertFalse(trace(b, (int) ((t + 0.5f) * second), oneMv));
        }
    }

    /** Two fingers, (x0, y0) and (x1, y1), each moved by its delta; ZoomTouch answers at most every 300 ms (of real time). */
    private static void pinch(View v, float x0, float y0, float x1, float y1, float d0x, float d0y, float d1x, float d1y) {
        try {
            // Waits just past the 300 ms gap, so each pinch is answered.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // UP then DOWN ends any earlier gesture. The first two-finger MOVE then sets the starting
        // spread, and the second moves each finger by its delta.
        v.onTouchEvent(event(MotionEvent.ACTION_UP, x0, y0));
        v.onTouchEvent(event(MotionEvent.ACTION_DOWN, x0, y0));
        v.onTouchEvent(event(MotionEvent.ACTION_MOVE, x0, y0, x1, y1));
        v.onTouchEvent(event(MotionEvent.ACTION_MOVE, x0 + d0x, y0 + d0y, x1 + d1x, y1 + d1y));
    }

    public static void spread(View v, boolean horizontal, boolean out) {
        // Each finger moves 5 px, so a spread widens or narrows the finger distance by 10 px.
        float d = out ? 5 : -5;
        if (horizontal) {
            // Horizontal fingers sit at x 300 and 500 on y 200; vertical fingers sit at y 100 and
            // 300 on x 400.
            pinch(v, 300, 200, 500, 200, -d, 0, d, 0);
        } else {
            pinch(v, 400, 100, 400, 300, 0, -d, 0, d);
        }
    }

    static MotionEvent event(int action, float... xy) {
        // Coordinates come in x, y pairs, with pointer ids 0 to n - 1; a trailing odd value is
        // ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta and button state, edge flags and flags are
        // 0, and x and y precision are 1.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomStepsSpeedAndGainWithinTheirLimits() throws Exception {
        RealTimeEcgBrowser v = new RealTimeEcgBrowser(context);
        frame(v, "realtime_empty.png");
        Scale s = v.getScale();
        // Speed starts at 25: two spreads out give 50 and stay at 50, then spreads in give 25,
        // 12.5 and stay at 12.5. Gain starts at 10: two narrowings give 5 and 5, then three
        // spreads give 10, 20 and 20.
        float[] speeds = {50, 50, 25, 12.5f, 12.5f};
        boolean[] outs = {true, true, false, false, false};
        for (int i = 0; i < speeds.length; i++) {
            spread(v, true, outs[i]);
            assertEquals(speeds[i], s.getmSpeed(), 0);
        }
        assertEquals(10, s.getmGain(), 0);
        float[] gains = {5, 5, 10, 20, 20};
        for (int i = 0; i < gains.length; i++) {
            // The first two vertical pinches narrow; the rest widen.
            spread(v, false, i >= 2);
            assertEquals(gains[i], s.getmGain(), 0);
        }
    }

    /** Pinch zoom: the very first two-finger spread on a fresh live browser, with no lift before it, already zooms. */
    @Test
    public void firstPinchOnAFreshBrowserZooms() throws Exception {
        RealTimeEcgBrowser v = new RealTimeEcgBrowser(context);
        frame(v, "realtime_empty.png");
        assertEquals(25, v.getScale().getmSpeed(), 0);
        v.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 200));
        // The second pointer goes down with index 1 shifted into the action bits, with no lift and
        // no 300 ms wait before it.
        v.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 200, 500, 200));
        v.onTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 200, 500, 200));
        // Each finger moves 5 px outward (spread 200 to 210 px), which doubles the speed from 25
        // to 50.
        v.onTouchEvent(event(MotionEvent.ACTION_MOVE, 295, 200, 505, 200));
        assertEquals(50, v.getScale().getmSpeed(), 0);
    }
}
