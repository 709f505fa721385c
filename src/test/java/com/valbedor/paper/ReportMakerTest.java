/*
 * Renders ECG paper reports into PNG files in a temporary folder and checks them pixel by pixel.
 * beats builds a synthetic wave whose R peaks fall at known times, and bitValue fixes the scale so
 * that 1 mV is 273 raw units. The tests convert millimetres to pixels at the output resolution and
 * probe the decoded bitmap with dark, vertical and count. They cover the A4 maker for three- and
 * four-channel records, the custom maker with one element of each kind and a time line at half
 * speed, direct PageRender drawing, and refusal of an unsupported extension. Robolectric runs with
 * native graphics so the drawing produces real pixels.
 */
package com.valbedor.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.calnenex.report.page.PageRender;
import com.valbedor.paper.element.ColorRectElement;
import com.valbedor.paper.element.ImageElement;
import com.valbedor.paper.element.TimeLineElement;
import com.valbedor.paper.layout.EcgLayout;
import com.valbedor.paper.layout.EcgReportConstant.ECG_REPORT_TYPE;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Paper reports drawn from generated ECG waves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportMakerTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** 3 V over 4096 bits at gain 200: 1 mV is 273 bits. */
    static EcgBitValue bitValue() {
        // 3 V over 4096 steps is about 0.732 mV a step, and dividing by gain 200 gives about 3.66
        // µV. So 1 mV is about 273 steps, the factor beats uses.
        EcgBitValue bv = new EcgBitValue();
        bv.set(3, 4096, 200, 500);
        return bv;
    }

    /** n samples at 500 Hz, one beat a second with a 1 mV R wave at 0.4 s. */
    static short[] beats(int n) {
        short[] d = new short[n];
        for (int i = 0; i < n; i++) {
            // Time within the current second, so the pattern repeats every 500 samples; sample 700
            // maps to t = 0.4, an R peak.
            double t = (i % 500) / 500.0;
            // A sum of Gaussian bumps in millivolts: a small 0.15 bump at 0.22 s, the 1 mV R peak
            // at 0.4 s, a 0.25 mV dip at 0.42 s and a 0.3 mV bump at 0.7 s. At t = 0.4 the nearby
            // dip pulls the peak slightly below 1 mV.
            double mv = 0.15 * g(t, 0.22, 0.025) + g(t, 0.4, 0.01) - 0.25 * g(t, 0.42, 0.008) + 0.3 * g(t, 0.7, 0.04);
            // Converted to raw units around the 2048 midpoint, so the baseline is 2048 and an R
            // peak comes out near 2048 + 270.
            d[i] = (short) (2048 + Math.round(mv * 273));
        }
        return d;
    }

    private static double g(double t, double c, double w) {
        // An unnormalised Gaussian: 1 at t = c, falling to about 0.61 at one width w away.
        return Math.exp(-(t - c) * (t - c) / (2 * w * w));
    }

    static Bitmap decode(File f) throws Exception {
        byte[] bytes = Files.readAllBytes(f.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Grey or black: drawn with black, anti-aliased. */
    static boolean dark(Bitmap b, int x, int y) {
        int c = b.getPixel(x, y);
        // All three channels must be below 200, so grey and black count. Saturated colours such as
        // pure red or blue have a channel at 255 and do not.
        return Color.red(c) < 200 && Color.green(c) < 200 && Color.blue(c) < 200;
    }

    /**
     * A stroke crosses every pixel row from y0 to y1 (mm) within ±0.6 mm of x (mm); the grid's dots
     * lie only every 1 mm.
     */
    static boolean vertical(Bitmap b, float pxPerMm, float x, float y0, float y1) {
        // Both row bounds are inclusive, and the method returns false at the first row with no
        // dark pixel in the window, so a single gap fails the check.
        for (int y = Math.round(y0 * pxPerMm); y <= Math.round(y1 * pxPerMm); y++) {
            boolean hit = false;
            for (int xp = Math.round((x - 0.6f) * pxPerMm); xp <= Math.round((x + 0.6f) * pxPerMm) && !hit; xp++) {
                hit = dark(b, xp, y);
            }
            if (!hit) return false;
        }
        return true;
    }

    static int count(Bitmap b, float pxPerMm, float x0, float y0, float x1, float y1, int color) {
        int n = 0;
        // Both axes use half-open ranges, so x1 and y1 themselves are excluded.
        for (int x = Math.round(x0 * pxPerMm); x < Math.round(x1 * pxPerMm); x++) {
            for (int y = Math.round(y0 * pxPerMm); y < Math.round(y1 * pxPerMm); y++) {
                // Black selects the dark test, which accepts anti-aliased grey. Any other colour
                // must match the pixel exactly, so edges blended with the background are not
                // counted.
                if (color == Color.BLACK ? dark(b, x, y) : b.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    @Test
    public void a4ReportPngShowsLeadsAtPaperSpeedAndGainWithUserInfo() throws Exception {
        short[][] wave = new short[7][];
        for (int i = 0; i < 7; i++) wave[i] = beats(5000);
        UserInfo ui = new UserInfo();
        ui.id = "P-001"; ui.name = "Test"; ui.sex = "M"; ui.age = "42"; ui.hr = "60"; ui.time = "2024-05-01 10:00";
        File png = new File(tmp.getRoot(), "a4.png");

        assertTrue(A4EcgReportMaker.createReport(false, png.getPath(), ECG_REPORT_TYPE.ECG_3, wave, bitValue(), ui, 180, 210));

        Bitmap b = decode(png);
        // 150 dpi gives 150 / 25.4 ≈ 5.906 pixels per millimetre. The landscape page therefore
        // checks out at (int) 1753.9 = 1753 by (int) 1240.2 = 1240 pixels.
        float mm = 150 / 25.4f;
        assertEquals((int) (297 * mm), b.getWidth());
        assertEquals((int) (210 * mm), b.getHeight());
        // Lead I stands on y = 40 mm; the wave starts at 27 mm, 25 mm/s and 10 mm/mV put each R wave
        // 25 mm apart from 37 mm, 10 mm high.
        for (int k = 0; k < 10; k++) {
            // At 25 mm/s the R peak at 0.4 s lands 10 mm after the wave's 27 mm start. Rows 31 to
            // 38 mm lie inside the 10 mm rise above the 40 mm baseline, so only the R stroke
            // covers them all.
            assertTrue("R wave " + k, vertical(b, mm, 37.05f + 25 * k, 31, 38));
        }
        // 47.5 mm is 0.82 s into the first beat, after the 0.7 s bump has died away, so no
        // continuous stroke may span those rows there.
        assertFalse(vertical(b, mm, 47.5f, 31, 38));
        // The pulse is probed from 30.5 to 39.5 mm, inside its 10 mm rise, at a point left of the
        // wave's 27 mm start.
        assertTrue(vertical(b, mm, 23.5f, 30.5f, 39.5f)); // the 1 mV calibration pulse
        // The grid's 1 mm dots, and the header's "ID:" left of the grid.
        assertTrue(count(b, mm, 100, 150, 101, 151, Color.BLACK) > 0);
        // More than 20 dark pixels must fall in a 4.5 by 3 mm box at the page's left edge.
        assertTrue(count(b, mm, 0, 5.5f, 4.5f, 8.5f, Color.BLACK) > 20);
    }

    /** An A4 report of a 4-channel record is made and drawn instead of failing. */
    @Test
    public void a4ReportOfFourChannelRecordIsMade() throws Exception {
        // ECG_4 is given eight wave arrays of the same synthetic beats. The checks below cover
        // only page size, grid and header, not wave positions.
        short[][] wave = new short[8][];
        for (int i = 0; i < 8; i++) wave[i] = beats(5000);
        UserInfo ui = new UserInfo();
        ui.id = "P-004"; ui.name = "Test"; ui.sex = "F"; ui.age = "35"; ui.hr = "60"; ui.time = "2024-05-01 10:00";
        File png = new File(tmp.getRoot(), "a4-4ch.png");

        // Success here is the returned true plus the page checks below.
        assertTrue(A4EcgReportMaker.createReport(false, png.getPath(), ECG_REPORT_TYPE.ECG_4, wave, bitValue(), ui, 180, 210));

        Bitmap b = decode(png);
        float mm = 150 / 25.4f;
        assertEquals((int) (297 * mm), b.getWidth());
        assertEquals((int) (210 * mm), b.getHeight());
        // The grid's 1 mm dots, and the header's "ID:" left of the grid.
        assertTrue(count(b, mm, 100, 150, 101, 151, Color.BLACK) > 0);
        assertTrue(count(b, mm, 0, 5.5f, 4.5f, 8.5f, Color.BLACK) > 20);
    }

    /** At 12.5 mm/s the time line's ticks keep true one-second spacing and its axis ends at its width. */
    @Test
    public void timeLineAtHalfMillimetreSpeedKeepsTicksAndAxisInPlace() throws Exception {
        TimeLineElement tl = new TimeLineElement();
        // Places the time line with its left edge at 27 mm and an axis 100 mm long.
        tl.left = 27; tl.bottom = 145; tl.lineWidth = 100; tl.fontsize = 3; tl.lineSize = 2; tl.tagHigh = 1.5f;
        List<Element> els = new ArrayList<>();
        els.add(tl);
        File png = new File(tmp.getRoot(), "timeline.png");

        // The same arguments as the custom test below, except for the 12.5 mm/s speed.
        assertTrue(CustomEcgReportMaker.createReport(png.getPath(), els, bitValue(), 12.5f, 10, 150, false, 150, 210));

        Bitmap b = decode(png);
        float mm = 150 / 25.4f;
        // The 4 s tick stands at 27 + 4 * 12.5 = 77 mm, not 2 mm short of it.
        assertTrue("4 s tick at 77 mm", vertical(b, mm, 77, 142.2f, 144.8f));
        // This probe sits 2 mm left of the true tick. Its ±0.6 mm window ends at 75.6 mm, clear of
        // the 76.4 mm where the 77 mm tick's window begins.
        assertFalse("no tick at 75 mm", vertical(b, mm, 75, 142.2f, 144.8f));
        // The axis (y = 143.5 mm) runs to 27 + 100 = 127 mm and no further.
        assertTrue(count(b, mm, 125, 143, 126.5f, 144, Color.BLACK) > 0);
        // Zero dark pixels are allowed from 128 to 140 mm, so the axis may run past its end by
        // less than 1 mm.
        assertEquals("axis pixels past 127 mm", 0, count(b, mm, 128, 143, 140, 144, Color.BLACK));
    }

    @Test
    public void customReportDrawsEveryElementType() throws Exception {
        List<Element> els = new ArrayList<>();
        // One element of each kind, placed apart so each can be probed at its own spot.
        els.add(ElementFactory.makeFillBackgroundElement(new RectF(10, 10, 200, 140)));
        // Lead II gets 5 s of synthetic beats placed at (15, 60) mm. Its first R wave is probed
        // below at 37.05 mm, 10 mm past a 27 mm start, with the baseline at 60 mm.
        els.add(ElementFactory.makeEcgLeadElement("II", beats(2500), 15, 60));
        els.add(ElementFactory.makeTextElement("Custom report", 6, Color.BLUE, 100, 25, Paint.Align.CENTER));
        els.add(ElementFactory.makeLineElement(3, 0, Color.RED, 10, 100, 200, 100));
        els.add(new ColorRectElement(150, 110, 190, 130, Color.GREEN));
        Bitmap img = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        img.eraseColor(Color.MAGENTA);
        els.add(new ImageElement(20, 110, 40, 130, img));
        TimeLineElement tl = new TimeLineElement();
        tl.left = 27; tl.bottom = 145; tl.lineWidth = 100; tl.fontsize = 3; tl.lineSize = 2; tl.tagHigh = 1.5f;
        els.add(tl);
        // The upper-case extension is accepted, unlike the .bmp refused at the end of this class.
        File png = new File(tmp.getRoot(), "custom.PNG");

        assertTrue(CustomEcgReportMaker.createReport(png.getPath(), els, bitValue(), 25, 10, 150, false, 150, 210));

        Bitmap b = decode(png);
        float mm = 150 / 25.4f;
        // The page is portrait: 210 mm wide at 150 dpi is 1240 pixels.
        assertEquals((int) (210 * mm), b.getWidth());
        // Rows 51 to 58 mm lie inside the 10 mm rise above the 60 mm baseline.
        assertTrue(vertical(b, mm, 37.05f, 51, 58));
        // Counts exact blue pixels in a strip around the centred text at x = 100, y = 25.
        assertTrue(count(b, mm, 80, 19, 120, 25, Color.BLUE) > 50);
        // A point on the red line at y = 100 mm must be exactly red.
        assertEquals(Color.RED, b.getPixel(Math.round(60 * mm), Math.round(100 * mm)));
        // The centres of the green rectangle (150–190, 110–130 mm) and of the image box (20–40,
        // 110–130 mm) are probed; the image box must show the 4 by 4 magenta bitmap.
        assertEquals(Color.GREEN, b.getPixel(Math.round(170 * mm), Math.round(120 * mm)));
        assertEquals(Color.MAGENTA, b.getPixel(Math.round(30 * mm), Math.round(120 * mm)));
        // At 25 mm/s the 1 s tick lies at 27 + 25 = 52 mm.
        assertTrue(vertical(b, mm, 52, 142.2f, 144.8f)); // the 1 s tick
    }

    @Test
    public void pageRenderDrawsTheLayoutAtDpiTimesScale() {
        EcgLayout layout = new EcgLayout();
        Paper paper = new Paper(210, 297);
        paper.setOrientation(Paper.ORIENTATION_H);
        paper.initByDpi(72);
        layout.init(paper, null, bitValue(), 25, 10);
        layout.initEcgData(ECG_REPORT_TYPE.ECG_1, new short[][] {beats(5000)});
        layout.prepareRender();
        // 72 dpi at scale 2 gives 144 pixels per inch. 297 mm is then 297 × 144 / 25.4 ≈ 1684
        // pixels and 210 mm ≈ 1191, the size of this bitmap.
        Bitmap b = Bitmap.createBitmap(1684, 1191, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        PageRender pr = new PageRender();
        pr.setEcgParam(bitValue(), 10, 25, true);
        pr.setPaperParam(297, 210, 72, 2);

        pr.renderContent(new Canvas(b), layout);

        // PageRender draws the wave from the lead's own x, 15 mm here.
        float mm = 144 / 25.4f;
        // With the lead at 15 mm, the first R wave at 0.4 s lies 10 mm further on, and the next
        // beat 25 mm after that.
        assertTrue(vertical(b, mm, 25.05f, 31, 38));
        assertTrue(vertical(b, mm, 50.05f, 31, 38));
    }

    @Test
    public void unsupportedFileTypeIsRefused() {
        File bmp = new File(tmp.getRoot(), "report.bmp");
        // Given a .bmp path, both makers return false.
        assertFalse(A4EcgReportMaker.createReport(false, bmp.getPath(), ECG_REPORT_TYPE.ECG_1,
                new short[][] {beats(500)}, bitValue(), null, 180, 210));
        assertFalse(CustomEcgReportMaker.createReport(bmp.getPath(), new ArrayList<Element>(), bitValue(), 25, 10, 150,
                false, 150, 210));
        // A refused report also leaves no file behind.
        assertFalse(bmp.exists());
    }
}
