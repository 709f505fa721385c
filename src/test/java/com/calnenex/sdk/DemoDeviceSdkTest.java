/*
 * Plays the demo record demo.MED through EcgDemoDevice into DeviceConnectControler, then checks
 * what reaches the display listener, the record listener and the files written. Listener calls are
 * captured by CallLog recorders as strings such as "name arg ...", and waitFor polls those counts.
 * appHandler answers message 1004 by making the collector in msg.obj the shared one and calling
 * changeCollector, so the pipeline uses the device's collector before playback. The four-channel
 * test skips the device messages: it builds the collector itself and feeds samples straight into
 * the device input. readBack opens a record file with EcgTempAccFileReader and sorts what it
 * reads, and @After closes the controller.
 */
package com.calnenex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.valbedor.common.CallLog;
import com.valbedor.common.Collector;
import com.valbedor.common.CollectorFactory;
import com.valbedor.common.DeviceConnectControler;
import com.valbedor.common.buffer.DataListener;
import com.valbedor.common.buffer.DisplayReadMainBuffer;
import com.valbedor.common.buffer.RecordUpdateListener;
import com.valbedor.device.EcgDemoDevice;
import com.valbedor.file.EcgTempAccFileReader;
import com.valbedor.file.packages.EcgAnalysisResultFileData;
import com.valbedor.file.packages.EventData;

import java.io.File;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The demo record played as a device into the live pipeline and into new record files. */
@RunWith(RobolectricTestRunner.class)
public class DemoDeviceSdkTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Calls on a listener interface, as "name arg ...". */
    private final CallLog calls = new CallLog();
    /**
     * Set by demo() or by the test itself; it is closed after each test.
     */
    private DeviceConnectControler controller;


    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms and fails with "timed out" once 10 s pass without the condition
        // becoming true.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The app's part: the device's messages, and the collector it reports made the pipeline's. */
    private Handler appHandler(List<String> messages) {
        return new Handler(Looper.getMainLooper(), msg -> {
            // Each message is logged as what/arg1, with obj added for 1003; the SdkHelper test
            // compares this exact form.
            messages.add(msg.what + "/" + msg.arg1 + (msg.what == 1003 ? "/" + msg.obj : ""));
            if (msg.what == 1004) {
                // The shared collector is set first, so that changeCollector picks up the one the
                // device reported.
                Collector.setShareCollector((Collector) msg.obj);
                try {
                    controller.changeCollector();
                } catch (Exception e) {
                    // A Handler callback cannot throw checked exceptions, so a failure is rethrown
                    // as an AssertionError.
                    throw new AssertionError(e);
                }
            }
            return true;
        });
    }

    /** A controller whose device is the demo device playing demo.MED, set up as the app does. */
    private void demo(EcgDemoDevice device) throws Exception {
        SdkHelper.getSdk().setAppContext(RuntimeEnvironment.getApplication());
        controller = new DeviceConnectControler();
        controller.setConnectDevice(device);
        controller.setConnectMessage(appHandler(new ArrayList<>()));
        // The demo is loaded from bytes read out of the app assets; the idle pass that follows
        // delivers the messages posted to the main looper, including the 1004 that installs the
        // collector.
        device.initDemoByBytes("demo.MED", asset("demo.MED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() throws Exception {
        if (controller != null) {
            // The controller is null when a test failed before it was created.
            controller.close();
        }
    }

    /** The demo device chosen and started through SdkHelper, as the open SDK does. */
    @Test
    public void demoThroughSdkHelperPostsItsMessagesThenEcgReachesTheDisplay() throws Exception {
        SdkHelper sdk = SdkHelper.getSdk();
        sdk.setAppContext(RuntimeEnvironment.getApplication());
        // The controller is taken from the SDK singleton, so the device chosen through sdk below
        // becomes its device.
        controller = sdk.getDeviceConnectControler();
        sdk.setDevice(500000);
        List<String> messages = new ArrayList<>();
        controller.setConnectMessage(appHandler(messages));
        controller.setDisplayReadListener(calls.recorder(DisplayReadMainBuffer.DisplayReadListener.class));
        sdk.setDemoSourseInAssets("demo.MED");
        shadowOf(Looper.getMainLooper()).idle();
        // The messages must arrive in exactly this order; the 1004 message is what makes the
        // shared collector report 500 Hz below.
        assertEquals(Arrays.asList("1002/1", "1001/2", "1004/0", "1003/1/A07130601001"), messages);
        assertTrue(controller.getMyDevice() instanceof EcgDemoDevice);
        assertEquals(500, Collector.getShareCollector().getmEcgSamplingFrequency());
        assertTrue(controller.play());
        controller.displayOn();
        // Waits for more than 500 display calls before looking for peaks.
        waitFor(() -> calls.count("addEcgData") > 500);
        assertTrue(calls.count("addEcgData 328") > 0); // the record's R peaks
    }

    /** A device's ECG, battery and acceleration through DeviceConnectControler to the DisplayReadListener. */
    @Test
    public void devicesDataReachesTheDisplayListenerWithHeartRateAndBattery() throws Exception {
        demo(new EcgDemoDevice() {
            @Override
            public boolean play() {
                // The battery level is pushed into the device input before playback starts, so the
                // listener receives addBattery 2.
                deviceDataInput.addBattery(2);
                return super.play();
            }
        });
        controller.setDisplayReadListener(calls.recorder(DisplayReadMainBuffer.DisplayReadListener.class));
        assertTrue(controller.play());
        controller.displayOn();
        // Waits until the heart rate of 75 has been reported at least twice.
        waitFor(() -> calls.count("addHr 75") >= 2);
        assertTrue(calls.count("addEcgData") > 0);
        assertTrue(calls.contains("addBattery 2"));
        assertTrue(calls.count("addAccelerateVector") > 0);
    }

    /** startRecord/stopRecord while the demo plays write _main.MED and _trend.MED that read back. */
    @Test
    public void recordingTheDemoWritesFilesThatReadBack() throws Exception {
        demo(new EcgDemoDevice());
        controller.setInsertRecordCallback(calls.recorder(RecordUpdateListener.class));
        assertTrue(controller.play());
        File dir = tmp.newFolder();
        // Record id 42, with its files written into the temporary folder.
        controller.startRecord(42L, dir.getPath());
        // In the CallLog form this means record 42 has reached its second second.
        waitFor(() -> calls.count("UpdateSeconds 42 2") > 0);
        controller.stopRecord();

        // A single RecordStart, FileStart, FileFinished and RecordFinished each means the record
        // stayed in one file.
        assertEquals(1, calls.count("RecordStart"));
        assertEquals(1, calls.count("FileStart"));
        assertEquals(1, calls.count("FileFinished"));
        assertEquals(1, calls.count("RecordFinished"));
        File[] main = dir.listFiles((d, name) -> name.endsWith("_main.MED"));
        // The trend file is found by swapping _main for _trend in the main file's name.
        File[] trend = dir.listFiles((d, name) -> name.equals(main[0].getName().replace("_main", "_trend")));
        List<String> read = new ArrayList<>();
        List<short[]> ecg = readBack(main[0].getPath(), read);
        // At 500 Hz, 1500 samples are three seconds.
        assertTrue("seconds of ECG: " + ecg.size(), ecg.size() >= 3 * 500);
        // The file stores samples offset by 2048, so the R peak of 328 seen on the display reads
        // back as 2376.
        assertEquals(2048 + 328, ecg.stream().mapToInt(e -> e[0]).max().getAsInt());
        assertTrue(read.contains("acc 256"));
        assertTrue(read.contains("event 5"));
        assertEquals(1, trend.length);
        assertTrue(read.contains("beat"));
        // read is replaced by a new list, so the trend checks see only what the trend file holds.
        readBack(trend[0].getPath(), read = new ArrayList<>());
        assertTrue(read.contains("beat") && read.contains("event 5"));
    }

    /** A 4-channel device (lead type 4, package type 3): its ECG is shown and recorded like the others. */
    @Test
    public void fourChannelEcgReachesTheDisplayAndTheRecord() throws Exception {
        SdkHelper.getSdk().setAppContext(RuntimeEnvironment.getApplication());
        // The shared collector is built from a descriptor array instead of a device message, and
        // changeCollector below makes the controller use it.
        Collector.setShareCollector(CollectorFactory.makeCollector(new short[] {4, 2, 0, 0x0F, 0, 0}));
        controller = new DeviceConnectControler();
        // The demo is never loaded into this device, so nothing plays; the samples are fed to the
        // device input directly.
        controller.setConnectDevice(new EcgDemoDevice());
        controller.changeCollector();
        controller.setDisplayReadListener(calls.recorder(DisplayReadMainBuffer.DisplayReadListener.class));
        controller.setInsertRecordCallback(calls.recorder(RecordUpdateListener.class));
        controller.displayOn();
        File dir = tmp.newFolder();
        controller.startRecord(7L, dir.getPath());
        DataListener.DeviceDataInput device = controller.getDeviceDataControler().getDeviceDataInput();
        // Pauses for 40 ms on every 8th sample, 100 pauses in all or about 4 s, so the record
        // clock passes one second while the 800 samples go in.
        for (int i = 0; i < 800; i++) {
            // Channel 0 ramps from 0 to 49 and repeats, while channels 1 to 3 stay at 1, 2 and 3.
            device.addEcgData(new short[] {(short) (i % 50), 1, 2, 3});
            Thread.sleep(i % 8 == 0 ? 40 : 0);
        }
        waitFor(() -> calls.count("addEcgData") >= 400 && calls.count("UpdateSeconds 7 1") > 0);
        controller.stopRecord();
        List<short[]> ecg = readBack(dir.listFiles((d, name) -> name.endsWith("_main.MED"))[0].getPath(), new ArrayList<>());
        assertTrue(ecg.size() >= 400);
        // Channels 1 to 3 read back as 2049, 2050 and 2051, the input values offset by 2048.
        assertArrayEquals(new short[] {2049, 2050, 2051}, Arrays.copyOfRange(ecg.get(0), 1, 4));
    }

    /** The ECG of a record file through Reader; acceleration, beats and events go to {@code other}. */
    private static List<short[]> readBack(String path, List<String> other) throws Exception {
        List<short[]> ecg = new ArrayList<>();
        // The ECG arrays are collected as they are, while beats, acceleration z values and event
        // types go into other as strings.
        EcgTempAccFileReader reader = new EcgTempAccFileReader() {
            @Override public void addAccAnalysisResult(int start, int duration, int swing, int step, int status) {}
            @Override public void addEcgAnalysisResultData(EcgAnalysisResultFileData d) { other.add("beat"); }
            @Override public void addAccData(short x, short y, short z) { other.add("acc " + z); }
            @Override public void addEcgData(short[] sh) { ecg.add(sh); }
            @Override public void addTempData(short d) {}
            @Override public void addEventData(EventData e) { other.add("event " + e.getType()); }
        };
        // The file is opened, read in full, then closed before the ECG list is returned.
        reader.open(path);
        reader.readAll();
        reader.close();
        return ecg;
    }

    private static byte[] asset(String name) throws Exception {
        // try-with-resources closes the asset stream even if reading fails.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; a read of 0 bytes
            // would end it too.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
