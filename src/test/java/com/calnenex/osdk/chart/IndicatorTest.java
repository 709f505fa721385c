package com.calnenex.osdk.chart;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** RR indicator: the pointer turns over the dial with the change between successive RR intervals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndicatorTest {

    private static Bitmap draw(View v, String png) throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/" + png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return b;
    }

    /** Whether a pixel within 2 px of (x, y) is mostly red (the pointer) or mostly blue (the plate). */
    private static boolean near(Bitmap b, int x, int y, boolean red) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                int c = b.getPixel(x + dx, y + dy);
                int r = c >> 16 & 0xff, bl = c & 0xff;
                if (red ? r > 150 && bl < 90 : bl > 150 && r < 120) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pointerFollowsTheRrChange() throws Exception {
        Indicator v = new Indicator(RuntimeEnvironment.getApplication());
        v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 200, 120);
        // the 160 x 82 plate is centred: its bottom centre, the pointer's pivot, is at (100, 101)
        v.addRr(800);
        v.addRr(880);
        // 10 % of 24 % full scale: 75 of 180 degrees, 15 degrees left of upright
        Bitmap b = draw(v, "indicator.png");
        assertTrue(near(b, 90, 62, true));
        assertTrue(near(b, 110, 62, false));
        // an RR of 10 s or more sets the pointer back to 0: lying left (5 px to the right past 30 degrees)
        v.addRr(10000);
        b = draw(v, "indicator_zero.png");
        assertTrue(near(b, 65, 100, true));
        assertTrue(near(b, 90, 62, false));
    }
}
