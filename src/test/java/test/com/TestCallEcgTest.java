/*
 * Drives an ECG analysis class in two ways. First, a generated trace is fed to it one sample at a
 * time, and every beat it reports is checked against the generated peaks and wave shapes. Second,
 * sine hum is passed through its runtime filter under each power-line filter choice.
 */
package test.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnenex.process.SyntheticEcg;
import com.valbedor.param.ecg.EcgAnalysisSimpleResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TestCallEcg over the stand-in of the native ECG library, as DataWriter calls it. */
@RunWith(RobolectricTestRunner.class)
public class TestCallEcgTest {

    @Test
    public void initThenEcgAnalysisResultReportsTheRWaves() {
        SyntheticEcg ecg = new SyntheticEcg(250, 12, 1.0);
        TestCallEcg analysis = new TestCallEcg();
        analysis.stableTime = 0;
        analysis.init(250);
        List<EcgAnalysisSimpleResult> results = new ArrayList<>();
        for (short v : ecg.samples) {
            EcgAnalysisSimpleResult r = analysis.EcgAnalysisResult(new short[] {v});
            if (r != null) results.add(r);
        }
        // Up to three generated peaks may go unreported, but every reported beat must sit within
        // one sample of a peak.
        assertTrue(results.size() >= ecg.peaks.length - 3);
        for (EcgAnalysisSimpleResult r : results) {
            int nearest = Integer.MAX_VALUE;
            for (int peak : ecg.peaks) nearest = Math.min(nearest, Math.abs(peak - (int) r.packageIndex));
            assertTrue("R at " + r.packageIndex, nearest <= 1);
            // Read as samples at 250 Hz, an RR of 250 is one second, which matches the 60 beats
            // per minute asserted next.
            assertEquals(250, r.rr);
            assertEquals(60, r.heartRate);
            assertEquals(1, r.rType);
            assertEquals(0, r.rhythm);
            // 270 R, 30 Q, 70 S, 40 P above the base; QRS about 80 ms, P top 160 ms before R
            assertEquals(270, r.data[TestCallEcg.R_AMPLITUDE] - r.data[TestCallEcg.BASE], 15);
            assertTrue(r.data[TestCallEcg.Q_TOP] < r.data[TestCallEcg.BASE] - 15);
            assertTrue(r.data[TestCallEcg.S_TOP] < r.data[TestCallEcg.BASE] - 50);
            assertEquals(160, r.earfd.Ptop_Rtop_Intv, 12);
            assertTrue(r.earfd.QRS_Intv_ms >= 50 && r.earfd.QRS_Intv_ms <= 110);
        }
    }

    @Test
    public void runtimeFilterTakesOutMainsHum() {
        TestCallEcg.get().init(250);
        double[] hum = new double[3];
        for (TestCallEcgActivity.POWER_LINE_FILTER f : TestCallEcgActivity.POWER_LINE_FILTER.values()) {
            int hz = f == TestCallEcgActivity.POWER_LINE_FILTER._60HZ ? 60 : 50;
            double sum = 0;
            for (int i = 0; i < 1000; i++) {
                short v = (short) Math.round(100 * Math.sin(2 * Math.PI * hz * i / 250.0));
                short[] out = TestCallEcg.call_runtime_filter(new short[] {v}, f, false, false, false);
                // Only the last 500 of the 1000 samples count, so the first two seconds at 250 Hz
                // are left out.
                if (i >= 500) sum += out[0] * out[0];
            }
            hum[f.ordinal()] = Math.sqrt(sum / 500);
        }
        // A sine of amplitude 100 has an RMS of 100/√2 ≈ 70.7, so the first filter choice must
        // pass the hum unchanged, while the other two must bring it below 2.
        assertEquals(70.7, hum[0], 1);
        assertTrue(hum[1] < 2);
        assertTrue(hum[2] < 2);
    }
}
