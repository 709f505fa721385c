package com.calnenex.hrv.chart;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.calnenex.hrv.HrvLongTermReportV2;
import com.calnenex.hrv.HrvResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The HRV trend page of a day of 5-minute results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Page4TrendChartTest {

    private static final float DPMM = 5;

    private static HrvResult result(double s) {
        HrvResult h = new HrvResult();
        h.TP = 1500 + 800 * s;
        h.msHCS = 5 + 3 * s;
        h.LF_HF = 2 + s;
        h.msSN = 50 + 30 * s;
        h.msVN = 50 - 30 * s;
        return h;
    }

    /** Black within 2 px of (x, y) mm. */
    private static boolean inked(Bitmap b, float x, float y) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                int c = b.getPixel(Math.round(x * DPMM) + dx, Math.round(y * DPMM) + dy);
                if (Color.red(c) < 60 && Color.green(c) < 60) return true;
            }
        }
        return false;
    }

    /** Pixels other than white from x0 to x1 and y0 to y1 mm. */
    private static int painted(Bitmap b, int x0, int x1, int y0, int y1) {
        int n = 0;
        for (int x = x0 * 5; x < x1 * 5; x++) {
            for (int y = y0 * 5; y < y1 * 5; y++) if (b.getPixel(x, y) != Color.WHITE) n++;
        }
        return n;
    }

    private static Bitmap render(HrvLongTermReportV2 report) {
        report.summary.result = result(0);
        Page4TrendChart page = new Page4TrendChart("HRV", null, 210, 297, DPMM);
        page.setReport(report);
        Bitmap b = Bitmap.createBitmap(210 * 5, 297 * 5, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        page.render(new Canvas(b));
        return b;
    }

    @Test
    public void drawsEachTrendInItsChart() {
        HrvLongTermReportV2 report = new HrvLongTermReportV2();
        for (int i = 0; i < 288; i++) report.resultList.add(result(Math.sin(i * 2 * Math.PI / 288)));
        Bitmap b = render(report);

        // Charts stand 30..180 mm wide from y = 30, 80 .. 230 mm, 45 mm high; the plot starts 8 mm in
        // and takes the 142 mm left for 24 h, and 38 mm from 2 mm above the bottom for the values.
        float hour6 = 38 + 142 / 4f, hour18 = 38 + 142 * 3 / 4f;
        assertTrue(inked(b, hour6, 35)); // TP at its maximum, 2300, tops its scale
        assertTrue(inked(b, hour18, 73)); // and its minimum, 700, the bottom
        assertTrue(inked(b, hour6, 123 - 8 * 3.8f)); // msHCS 8 of 10
        assertTrue(inked(b, hour18, 173 - 3.8f)); // LF/HF 1 of 10
        assertTrue(inked(b, hour6, 223 - 80 * 0.38f)); // msSN 80 of 100
        assertTrue(inked(b, hour6, 273 - 20 * 0.38f)); // msVN 20 of 100
        assertTrue(painted(b, 70, 140, 16, 20) > 500); // the title
    }

    /** Off-scale results in the first six hours leave a gap; the rest stay at their times. */
    @Test
    public void offScaleResultsLeaveTheOthersAtTheirTimes() {
        HrvLongTermReportV2 report = new HrvLongTermReportV2();
        for (int i = 0; i < 288; i++) {
            HrvResult r = result(Math.sin(i * 2 * Math.PI / 288));
            if (i < 72) {
                r.LF_HF = 12;
                r.msSN = 150;
            }
            report.resultList.add(r);
        }
        Bitmap b = render(report);

        float hour18 = 38 + 142 * 3 / 4f;
        assertTrue(inked(b, hour18, 173 - 3.8f)); // LF/HF 1 of 10
        assertTrue(inked(b, hour18, 223 - 20 * 0.38f)); // msSN 20 of 100
    }

    /** A short record gives one result: the TP scale has no range, and the last chart still gets drawn. */
    @Test
    public void reportOfOneResultIsDrawn() {
        HrvLongTermReportV2 report = new HrvLongTermReportV2();
        report.resultList.add(result(0.5));
        Bitmap b = render(report);

        assertTrue(painted(b, 30, 180, 230, 275) > 500);
    }
}
