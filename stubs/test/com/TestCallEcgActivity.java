package test.com;

import com.calnenex.process.SignalProcessorAtrialFibrillation;
import com.calnenex.process.SignalProcessorEcg;

import java.util.ArrayDeque;

/**
 * Stand-in for the native ECG analysis library (a .so that is not part of this project) whose Java
 * face this class is. Its members are plain static Java methods in place of the native ones, and it
 * works out its results from its input: R waves, heart rate, RR, beat type and rhythm come from the
 * project's own SignalProcessorEcg and SignalProcessorAtrialFibrillation; this class adds the
 * library's fixed report delay, the P/Q/S/ST measures of each beat and the filters.
 * <p>
 * ECG_main_proc takes one frame (three leads, each plus 0x800), analyses the second lead and
 * returns 25 values, all 0 but on the frame that reports an R wave, which comes sample/5 + 12 frames
 * after the R peak (the delay TestCallEcg takes off): [0] 1, [1] HR, [2] RR, [3] R type, [4] frames
 * back to the QRS onset, [5] ST flag (1 raised, 2 lowered by more than a tenth of R), [6] R top,
 * [7] frames back to the R top, [8] ST level 60 ms after the QRS end, [9] beats so far, [10] base
 * (the isoelectric level before the QRS), [11..13] P/Q/S tops, [15..17] P/Q top to R top and R top to S top,
 * [19..21] P start/QRS onset to R top and R top to QRS end, [23] QRS, [24] rhythm (12 when the AF
 * check finds AF and nothing else was found). Levels are less 0x800, intervals in samples. The T
 * wave ends after the report frame: [14] is the base and [18], [22] are 0.
 */
public class TestCallEcgActivity {

    public enum POWER_LINE_FILTER {
        NO, _50HZ, _60HZ
    }

    private static final int OFFSET = 0x800;
    private static final int LEAD = 1;

    private static int sampleRate = 200;
    private static int filterQ = 2;
    private static SignalProcessorEcg ecg;
    private static SignalProcessorAtrialFibrillation af;
    private static short[] ring;
    private static long frames;
    private static int delay;
    private static int beats;
    private static final ArrayDeque<int[]> pending = new ArrayDeque<int[]>();
    private static Biquad notch60, lp25, lp35, lp40;
    private static short[][] sink;
    private static int sinkCount;

    /** Always true: this Java library needs no loading. */
    public static boolean libraryIsLoad() {
        return true;
    }

    public static int ECG_getVersion() {
        return new SignalProcessorEcg(sampleRate).getVersion();
    }

    public static synchronized void ECG_init(int sample) {
        sampleRate = sample > 0 ? sample : 200;
        delay = (int) Math.ceil(sampleRate / 10.0f * 2 + 12);
        ring = new short[2 * sampleRate];
        ecg = new SignalProcessorEcg(sampleRate);
        af = new SignalProcessorAtrialFibrillation(sampleRate);
        ECG_Ana_init();
        ECG_Filter_init(filterQ);
    }

    public static synchronized void ECG_Ana_init() {
        if (ecg == null) {
            ECG_init(sampleRate);
            return;
        }
        ecg.clear();
        af.clear();
        pending.clear();
        frames = 0;
        beats = 0;
    }

    /** Sets the notch filter's quality factor and restarts every filter. */
    public static synchronized void ECG_Filter_init(int q) {
        filterQ = q > 0 ? q : 2;
        double f60 = Math.min(60, sampleRate * 0.45);
        notch60 = Biquad.notch(f60, filterQ);
        lp25 = Biquad.lowPass(25);
        lp35 = Biquad.lowPass(35);
        lp40 = Biquad.lowPass(40);
        sink = null;
    }

    public static synchronized short[] ECG_main_proc(short[] frame) {
        if (ecg == null) {
            ECG_init(sampleRate);
        }
        short[] result = new short[25];
        short v = frame[Math.min(LEAD, frame.length - 1)];
        ring[(int) (frames % ring.length)] = v;
        int[] out = new int[7];
        int[] at = new int[3];
        ecg.ecgProcessing(v, out, at);
        int afState = af.atrialFibrillation(v, out[1] > 0 ? 1 : 0, out[5]);
        if (out[1] > 0) {
            int rhythm = out[6] == 0 && (afState == 2 || afState >= 4) ? 12 : out[6];
            pending.add(new int[]{at[1], out[0], out[1], out[5], rhythm, at[0], at[2], out[3]});
        }
        int[] beat = pending.peek();
        if (beat != null && frames >= beat[0] + delay - 1) {
            pending.poll();
            describe(beat, result);
        }
        frames++;
        return result;
    }

    private static int level(long i) {
        long oldest = Math.max(0, frames - ring.length + 1);
        return ring[(int) (Math.max(oldest, Math.min(i, frames)) % ring.length)] - OFFSET;
    }

    private static void describe(int[] beat, short[] r) {
        long peak = beat[0], onset = beat[5], end = beat[6];
        // the isoelectric level SignalProcessorEcg measured the R height from
        int base = level(peak) >= level(onset) ? level(peak) - beat[7] : level(peak) + beat[7];
        long q = onset, s = end;
        for (long i = onset; i <= peak; i++) if (level(i) < level(q)) q = i;
        for (long i = peak; i <= end; i++) if (level(i) < level(s)) s = i;
        long from = onset - Math.min(sampleRate / 4, beat[2] * 35 / 100), p = from;
        for (long i = from; i <= onset - sampleRate / 50; i++) if (level(i) > level(p)) p = i;
        long pStart = p;
        int pHeight = level(p) - base;
        while (pStart > from && level(pStart - 1) - base > pHeight / 5) pStart--;
        int st = level(end + sampleRate * 6 / 100);
        int rHeight = level(peak) - base;

        r[0] = 1;
        r[1] = (short) beat[1];
        r[2] = (short) beat[2];
        r[3] = (short) beat[3];
        r[4] = (short) (frames - onset);
        r[5] = (short) (st - base > rHeight / 10 ? 1 : base - st > rHeight / 10 ? 2 : 0);
        r[6] = (short) level(peak);
        r[7] = (short) (frames - peak);
        r[8] = (short) st;
        r[9] = (short) (++beats & 0x7fff);
        r[10] = (short) base;
        r[11] = (short) level(p);
        r[12] = (short) level(q);
        r[13] = (short) level(s);
        r[14] = (short) base;
        r[15] = (short) (peak - p);
        r[16] = (short) (peak - q);
        r[17] = (short) (s - peak);
        r[19] = (short) (peak - pStart);
        r[20] = (short) (peak - onset);
        r[21] = (short) (end - peak);
        r[23] = (short) (end - onset);
        r[24] = (short) beat[4];
    }

    public static synchronized short[] ECG_Filter_Notch_60Hz(short[] in) {
        return notch60.run(in);
    }

    /** 50 Hz: the mean of one mains period (sample/50 frames), a sinc response with zeros at 50 Hz and its harmonics. */
    public static synchronized short[] ECG_Sink_Filter(short[] in) {
        int length = Math.max(1, Math.round(sampleRate / 50f));
        if (sink == null || sink[0].length != in.length) {
            sink = new short[length][];
            for (int i = 0; i < length; i++) sink[i] = in.clone();
            sinkCount = 0;
        }
        sink[sinkCount++ % length] = in.clone();
        short[] out = new short[in.length];
        for (int c = 0; c < in.length; c++) {
            int sum = 0;
            for (short[] f : sink) sum += f[c];
            out[c] = (short) Math.round(sum / (float) length);
        }
        return out;
    }

    public static synchronized short[] ECG_Lp_25Hz_Filter(short[] in) {
        return lp25.run(in);
    }

    public static synchronized short[] ECG_Lp_35Hz_Filter(short[] in) {
        return lp35.run(in);
    }

    public static synchronized short[] ECG_Lp_40Hz_Filter(short[] in) {
        return lp40.run(in);
    }

    /** Second-order section with its own state per channel, started at the first frame's level. */
    private static final class Biquad {
        private final double b0, b1, b2, a1, a2;
        private double[] x1, x2, y1, y2;

        private Biquad(double b0, double b1, double b2, double a0, double a1, double a2) {
            this.b0 = b0 / a0;
            this.b1 = b1 / a0;
            this.b2 = b2 / a0;
            this.a1 = a1 / a0;
            this.a2 = a2 / a0;
        }

        static Biquad notch(double f, double q) {
            double w = 2 * Math.PI * f / sampleRate, c = Math.cos(w), alpha = Math.sin(w) / (2 * q);
            return new Biquad(1, -2 * c, 1, 1 + alpha, -2 * c, 1 - alpha);
        }

        /** Butterworth low-pass; a corner at or above 0.45 × the rate passes everything. */
        static Biquad lowPass(double f) {
            if (f >= sampleRate * 0.45) return new Biquad(1, 0, 0, 1, 0, 0);
            double w = 2 * Math.PI * f / sampleRate, c = Math.cos(w), alpha = Math.sin(w) / Math.sqrt(2);
            return new Biquad((1 - c) / 2, 1 - c, (1 - c) / 2, 1 + alpha, -2 * c, 1 - alpha);
        }

        short[] run(short[] in) {
            if (x1 == null || x1.length != in.length) {
                x1 = new double[in.length];
                for (int c = 0; c < in.length; c++) x1[c] = in[c];
                x2 = x1.clone();
                y1 = x1.clone();
                y2 = x1.clone();
            }
            short[] out = new short[in.length];
            for (int c = 0; c < in.length; c++) {
                double y = b0 * in[c] + b1 * x1[c] + b2 * x2[c] - a1 * y1[c] - a2 * y2[c];
                x2[c] = x1[c];
                x1[c] = in[c];
                y2[c] = y1[c];
                y1[c] = y;
                out[c] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(y)));
            }
            return out;
        }
    }
}
