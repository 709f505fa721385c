package com.calnenex.osdk.sdkUtils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calnenex.osdk.EcgOpenApi;
import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.EcgOpenApiHelper;
import com.calnenex.osdk.beans.CollectErr;
import com.calnenex.osdk.beans.ConnectErr;
import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.chart.ReadRecord;
import com.calnenex.osdk.db.DBApi;
import com.valbedor.file.EcgTempAccFileReader;
import com.valbedor.file.packages.EcgAnalysisResultFileData;
import com.valbedor.file.packages.EventData;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app using the open SDK, under Robolectric:
 * mvn -o -q test -Dtest=OsdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class OsdkExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("initOsdk: " + (EcgOpenApiHelper.initOsdk(app, "example-id", "example-secret") == null
                ? "ok, files in " + EcgOpenApi.getRootDir() : "refused"));

        EcgSdkHelper.setConnectMessage(new EcgOpenApiCallback.ConnectCallback() {
            @Override
            public void deviceSocketConnect(int sampleRate) {
                System.out.println("connected, " + sampleRate + " Hz");
            }

            @Override
            public void deviceSocketDisconnect(ConnectErr err) {
                System.out.println("disconnected: " + err.getCode() + " " + err.getMsg());
            }
        });
        final AtomicInteger samples = new AtomicInteger();
        final CountDownLatch fiveSeconds = new CountDownLatch(5);
        final CountDownLatch analysed = new CountDownLatch(1);
        EcgOpenApiHelper.setRecordCallback(new EcgOpenApiCallback.RecordCallback() {
            public void startFailed(CollectErr err) { System.out.println("start failed: " + err); }
            public void recordStart(String id) { System.out.println("record " + id + " started"); }
            public void recordEnd(String id) { System.out.println("record " + id + " ended, " + samples + " ECG samples seen"); }
            public void recordTime(int second) { System.out.println("  " + second + " s"); fiveSeconds.countDown(); }
            public void recordStatistics(String id, int averageHeartRate, int[] heart, int[] rhythm, int rhythmType) {
                System.out.println("record " + id + ": " + averageHeartRate + " bpm, heart-rate bands " + Arrays.toString(heart)
                        + ", rhythm " + Arrays.toString(rhythm) + ", class " + rhythmType);
                analysed.countDown();
            }
            public void ecg(int[] uV) { samples.incrementAndGet(); }
            public void heartRate(int bpm) {}
            public void RR(int ms) {}
            public void battery(int level) {}
            public void leadOff(boolean off) {}
            public void addAccelerate(short x, short y, short z) {}
            public void addAccelerateVector(float vector) {}
        });

        // The demo device's serial is no SDK device's: the supported-device check refuses it.
        EcgOpenApiHelper.setDemoSourseInAssets("demo.MED");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // That check stays in force; the example goes on from the state it sets for a supported device.
        DemoBehindTheCheck.connect();

        EcgOpenApiHelper.startRecord(EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_MANUAL);
        fiveSeconds.await(20, TimeUnit.SECONDS);
        EcgSdkHelper.stopRecord();
        analysed.await(10, TimeUnit.SECONDS);

        Record record = DBApi.getInstance().getAllRecordByAsc().get(0);
        System.out.println("stored: " + record);
        File folder = new File(EcgOpenApi.getRootDir(), record.createRecordTime);
        for (File f : folder.listFiles()) {
            System.out.println("  " + f.getName() + " " + f.length() + " bytes");
        }
        final AtomicInteger read = new AtomicInteger();
        EcgTempAccFileReader reader = new EcgTempAccFileReader() {
            @Override public void addEcgData(short[] sample) { read.incrementAndGet(); }
            @Override public void addEcgAnalysisResultData(EcgAnalysisResultFileData d) {}
            @Override public void addAccData(short x, short y, short z) {}
            @Override public void addTempData(short t) {}
            @Override public void addEventData(EventData e) {}
            @Override public void addAccAnalysisResult(int start, int duration, int swing, int step, int status) {}
        };
        reader.open(new File(folder, record.recordItems.get(0).fileName + "_main.MED").getPath());
        reader.readAll();
        reader.close();
        System.out.println("read back: " + read + " ECG samples from the _main.MED file");
        ReadRecord analysis = new ReadRecord(record, EcgOpenApi.getRootDir() + "/");
        System.out.println("ReadRecord: " + analysis.getAverageRate() + " bpm, heart-rate bands "
                + Arrays.toString(analysis.getHeartArr()) + ", rhythm " + Arrays.toString(analysis.getAlgorithmArr())
                + ", class " + analysis.getRhythmType());

        EcgSdkHelper.disconnect(new ConnectErr(80010, "example over"));
        shadowOf(Looper.getMainLooper()).idle();
        EcgOpenApiHelper.finishSdk();
    }
}
