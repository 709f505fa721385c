/*
 * Drives the ECG and acceleration processor with synthetic signals and checks its beat, rhythm,
 * noise, range and activity callbacks against the known inputs; one test runs an RR series through
 * HrvThread for its HRV values. Each test gets a fresh processor from processor(), whose callback
 * appends to the shared lists, and most assertions read the last entry. Seeded Random instances
 * keep the noisy inputs the same on every run.
 */
package com.callalio.ucarerg.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calnenex.process.HrvThread;
import com.calnenex.process.SignalProcessorBaseLineS;
import com.calnenex.process.SyntheticEcg;
import com.valbedor.param.ecg.EcgAnalysisSimpleResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ECG and acceleration through EcgAndActivitySignalProcessor as DataWriter feeds it; RR through HrvThread. */
@RunWith(RobolectricTestRunner.class)
public class SignalProcessingTest {

    /**
     * One entry per detected beat, in the order found.
     */
    private final List<EcgAnalysisSimpleResult> beats = new ArrayList<>();
    /**
     * Per beat: info[0], info[1] and ecgResult[6]; the rhythm test reads the first two.
     */
    private final List<int[]> rhythms = new ArrayList<>();
    private final List<Integer> noise = new ArrayList<>();
    private final List<Integer> range = new ArrayList<>();
    /**
     * Replaced by a copy on every acceleration callback, so it always holds the latest result.
     */
    private double[] activity;

    private EcgAndActivitySignalProcessor processor() {
        EcgAndActivitySignalProcessor p = new EcgAndActivitySignalProcessor();
        p.setEcgAndActivityCallback(new EcgAndActivitySignalProcessor.EcgAndActivityCallback() {
            @Override
            public void ecgCallback(EcgAnalysisSimpleResult r, int[] ecgResult, int[] info) {
                beats.add(r);
                rhythms.add(new int[] {info[0], info[1], ecgResult[6]});
            }

            @Override
            public void accCallback(double[] values) {
                activity = values.clone();
            }

            @Override
            public void rangeCallback(int r) {
                range.add(r);
            }

            @Override
            public void noiseCallback(int n) {
                noise.add(n);
            }
        });
        return p;
    }

    private void feed(EcgAndActivitySignalProcessor p, short[] ecg) {
        for (short v : ecg) {
            // The processor takes samples offset by 2048, so the signed synthetic values are
            // shifted up before feeding.
            p.addEcgData((short) (v + 2048));
        }
    }

    @Test
    public void ecgAtKnownRatesGivesRWavesAtTheirPeaksAndTheHeartRate() {
        for (int bpm : new int[] {60, 120}) {
            beats.clear();
            // rr is checked in samples of 200 per second: 60 bpm gives 200 and 120 bpm gives 100.
            SyntheticEcg ecg = new SyntheticEcg(200, 20, 60.0 / bpm);
            feed(processor(), ecg.samples);
            // the first second is learning and the first beat found has no RR
            assertTrue(beats.size() >= ecg.peaks.length - bpm / 60 - 2);
            for (EcgAnalysisSimpleResult r : beats) {
                int nearest = Integer.MAX_VALUE;
                for (int peak : ecg.peaks) nearest = Math.min(nearest, Math.abs(peak - (int) r.packageIndex));
                // Each reported R must lie within one sample of a synthetic peak.
                assertTrue("R at " + r.packageIndex, nearest <= 1);
                assertEquals(200 * 60 / bpm, r.rr);
                assertEquals(bpm, r.heartRate);
                assertEquals(1, r.rType);
                // The rhythm code is 15 only for the 120 bpm run, above 100, and 0 at 60 bpm.
                assertEquals(bpm > 100 ? 15 : 0, r.rhythm);
            }
            assertEquals(Integer.valueOf(0), noise.get(noise.size() - 1));
            assertEquals(Integer.valueOf(2), range.get(range.size() - 1));
        }
    }

    @Test
    public void stillAndMovingDeviceGiveDifferentActivityTypes() throws Exception {
        EcgAndActivitySignalProcessor p = processor();
        // At 25 samples per second, 100 samples are 4 s of holding still and the 200 walking
        // samples are 8 s.
        p.setAccSample(25);
        for (int i = 0; i < 100; i++) p.addAccData((short) 0, (short) 256, (short) 0);
        assertEquals("stand/sit", 2, (int) activity[0]);
        for (int i = 0; i < 100; i++) p.addAccData((short) 0, (short) 0, (short) 256);
        assertEquals("lying", 4, (int) activity[0]);
        for (int i = 0; i < 200; i++) {
            // A 1.8 Hz swing on y is 1.8 × 60 = 108 steps a minute, the cadence checked below
            // within 15.
            p.addAccData((short) 20, (short) (256 + 80 * Math.sin(2 * Math.PI * 1.8 * i / 25)), (short) 10);
        }
        assertEquals("walking", 1, (int) activity[0]);
        assertTrue("cadence " + activity[2], Math.abs(activity[2] - 108) <= 15);
    }

    @Test
    public void rrSeriesGivesTimeAndFrequencyDomainHrv() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        double[][] result = new double[1][];
        // The callback fires with the finished result, and the latch lets the test wait up to 5 s
        // for it on the HRV thread.
        HrvThread thread = new HrvThread((time, values) -> {
            result[0] = values;
            done.countDown();
        });
        thread.startHrvThread();
        double t = 0;
        while (t < 125) {
            double rr = 1000 + 40 * Math.sin(2 * Math.PI * 0.1 * t) + 20 * Math.sin(2 * Math.PI * 0.3 * t);
            // Time advances by each interval, so beat times are cumulative: about 125 beats in 125
            // s.
            t += rr / 1000;
            thread.addRRtimeMs(rr, (long) (t * 1000));
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        thread.stopHrvThread();
        double[] hrv = result[0];
        assertEquals(1000, hrv[0], 5);
        // With 40 and 20 ms sine amplitudes, the variance is 40²/2 + 20²/2 = 800 + 200, so the SD
        // is near 31.6 ms.
        assertEquals(Math.sqrt(800 + 200), hrv[1], 3);
        // successive differences a second apart: 2 sin(0.1 pi) 40 and 2 sin(0.3 pi) 20 amplitude
        assertEquals(Math.sqrt((24.7 * 24.7 + 32.4 * 32.4) / 2), hrv[2], 3);
        assertEquals(0, hrv[3], 0);
        // LF 40 ms and HF 20 ms amplitude: 800 and 200 ms², less what linear interpolation between
        // beats a second apart damps (about 5 % at 0.1 Hz, 45 % at 0.3 Hz)
        assertEquals(760, hrv[4], 60);
        assertEquals(110, hrv[5], 20);
        // Index 6 is exactly LF divided by HF.
        assertEquals(hrv[4] / hrv[5], hrv[6], 1e-9);
        // A mean interval of 1000 ms is 60 beats a minute.
        assertEquals(60, hrv[7], 0.5);
    }

    @Test
    public void irregularRrIsAtrialFibrillationAndRegularRrIsNot() {
        // Intervals of 0.8 s, all regular, must end with rhythm code 3.
        feed(processor(), new SyntheticEcg(200, 40, 0.8).samples);
        assertEquals(3, rhythms.get(rhythms.size() - 1)[0]);
        rhythms.clear();
        Random random = new Random(1);
        double[] rr = new double[60];
        // Intervals spread evenly from 0.55 to 1.05 s; seed 1 gives the same series every run.
        for (int i = 0; i < rr.length; i++) rr[i] = 0.55 + 0.5 * random.nextDouble();
        feed(processor(), new SyntheticEcg(200, 40, rr).samples);
        int[] last = rhythms.get(rhythms.size() - 1);
        assertEquals(1, last[0]);
        assertTrue(last[1] >= 4);
    }

    @Test
    public void prematureBeatAndPauseAreClassified() {
        // After four 0.8 s beats a 0.5 s interval gives rr 100 samples, and the 2.6 s gap gives rr
        // 520.
        feed(processor(), new SyntheticEcg(200, 30, 0.8, 0.8, 0.8, 0.8, 0.5, 1.1, 0.8, 0.8, 2.6).samples);
        boolean premature = false, pause = false;
        for (EcgAnalysisSimpleResult r : beats) {
            // The index guard skips the first five beat results.
            if (r.rr == 100 && beats.indexOf(r) > 4) {
                assertEquals("S", 3, r.rType);
                assertEquals("single supraventricular premature beat", 6, r.rhythm);
                premature = true;
            }
            if (r.rr == 520) {
                assertEquals(11, r.rhythm);
                pause = true;
            }
        }
        assertTrue(premature && pause);
    }

    @Test
    public void baselineWanderIsTakenOut() {
        SignalProcessorBaseLineS baseLine = new SignalProcessorBaseLineS();
        // Output runs 100 samples, half a second at 200 per second, behind the input, as the peak
        // indexes below allow for.
        baseLine.set(200, 1);
        SyntheticEcg ecg = new SyntheticEcg(200, 6, 1.0);
        int[] out = new int[ecg.samples.length];
        for (int i = 0; i < out.length; i++) {
            // A 300-unit swing at 0.2 Hz, one full cycle every 1000 samples, rides under the ECG.
            short drift = (short) (300 * Math.sin(2 * Math.PI * 0.2 * i / 200));
            out[i] = baseLine.deletBastline(new short[] {(short) (ecg.samples[i] + drift + 2048)})[0];
        }
        // Early output, still inside the filter's delay, is 0.
        assertEquals(0, out[150]);
        // half a second late: R peaks 270 above 2048, the flat stretches at 2048
        for (int b = 2; b < 5; b++) {
            int peak = ecg.peaks[b] + 100;
            assertEquals(2048 + 270, out[peak], 50);
            assertEquals(2048, out[peak + 90], 50);
        }
    }

    @Test
    public void flatSignalIsFlatAndNoisySignalIsNoisy() {
        // 600 zero samples are 3 s of a flat line: range and noise 0, and no beats.
        feed(processor(), new short[600]);
        assertEquals(Integer.valueOf(0), range.get(range.size() - 1));
        assertEquals(Integer.valueOf(0), noise.get(noise.size() - 1));
        assertTrue(beats.isEmpty());
        short[] ecg = new SyntheticEcg(200, 5, 1).samples;
        Random random = new Random(2);
        // Gaussian noise with SD 30, seeded 2, on top of a 5 s clean ECG.
        for (int i = 0; i < ecg.length; i++) ecg[i] += (short) (random.nextGaussian() * 30);
        // Cleared so the last entry comes from the noisy run, not the flat one.
        noise.clear();
        feed(processor(), ecg);
        assertNotEquals(Integer.valueOf(0), noise.get(noise.size() - 1));
    }
}
