/*
 * Checks MeasureRhythm's gaps between vertical rulers: on a 600-px-wide area it starts with five
 * rulers 100 px apart. Dragging one ruler changes the millisecond gaps on both its sides, but the
 * drag never carries it past a neighbour.
 */
package com.valbedor.common.ontouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valbedor.common.Collector;
import com.valbedor.common.DeviceType;
import com.valbedor.common.Screen;
import com.valbedor.param.ecg.EcgConstant;
import com.valbedor.param.ecg.EcgRender;
import com.valbedor.param.ecg.Scale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The browsers' rhythm ruler: a ruler dragged by touch reports the milliseconds to its neighbours. */
@RunWith(RobolectricTestRunner.class)
public class MeasureRhythmTest {

    /**
     * Builds a one-finger event at the given x and a fixed y of 50, stamped with the current
     * uptime.
     */
    private static MotionEvent touch(int action, float x) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, 50, 0);
    }

    @Test
    public void draggedRulerReportsTheMillisecondsBetweenRulers() {
        Screen.getShareScreen().setScreen(800, 400, 160, 160);
        Scale scale = new Scale(Screen.getShareScreen(), new Collector(EcgConstant.ECG_TYPE.ECG_1, 500, 200,
                EcgConstant.BTA_DATA_TYPE.BAT, 0, 0, DeviceType.DEVICE_TYPE.A04), new EcgRender());
        MeasureRhythm m = new MeasureRhythm(scale, new Rect(0, 0, 600, 400));
        // rulers at 100, 200 ... 500: 100 px apart
        float msPerPx = 1000 / (Screen.getShareScreen().getXDPMM() * 25);
        int hundred = Math.round(100 * msPerPx);
        assertArrayEquals(new int[] {hundred, hundred, hundred, hundred}, m.values);

        // A touch at x 205 takes the ruler at 200; moving it to 240 leaves 140 px to the ruler at
        // 100 and 60 px to the one at 300.
        m.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 205));
        m.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 240));
        assertEquals(Math.round(140 * msPerPx), m.values[0]);
        assertEquals(Math.round(60 * msPerPx), m.values[1]);
        // a ruler does not pass its neighbour (at 300)
        m.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 280));
        // The move to 320 would cross the ruler at 300, so the ruler stays at 280, leaving gaps of
        // 180 and 20 px.
        m.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 320));
        assertEquals(Math.round(180 * msPerPx), m.values[0]);
        assertEquals(Math.round(20 * msPerPx), m.values[1]);
    }
}
