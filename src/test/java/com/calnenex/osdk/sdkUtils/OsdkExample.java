/*
 * Runs the open SDK end to end under Robolectric, with an EcgCloud server on a free port as its
 * backend. It initialises the SDK, registers and logs in a user, plays the demo record as a
 * device, records for about sixteen seconds, and waits for the upload broadcast. It then reads the
 * stored record back from the database, from the server's folder and from the record's _main.MED
 * file. The ECG it reads back is written as a text file, which is sent, queried, replied to and
 * queried again. SDK callbacks are dynamic proxies that each push one line into a shared queue,
 * and every such SDK request is followed by one next() that pumps the main looper until a line
 * arrives.
 */
package com.calnenex.osdk.sdkUtils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.calnenex.osdk.EcgOpenApi;
import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.EcgOpenApiHelper;
import com.calnenex.osdk.RecordUploadTask;
import com.calnenex.osdk.beans.CollectErr;
import com.calnenex.osdk.beans.ConnectErr;
import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.beans.RegisterInfo;
import com.calnenex.osdk.beans.Report;
import com.calnenex.osdk.chart.ReadRecord;
import com.calnenex.osdk.db.DBApi;
import com.calnenex.osdk.network.service.control.OsdkServiceHelper;
import com.calnenex.osdk.util.EcgUtil;
import com.valbedor.file.EcgTempAccFileReader;
import com.valbedor.file.packages.EcgAnalysisResultFileData;
import com.valbedor.file.packages.EventData;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.EcgCloud;

/**
 * An app using the open SDK, under Robolectric, with the ECG cloud stand-in server.EcgCloud on a free
 * port as its server:
 * mvn -o -q test -Dtest=OsdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class OsdkExample {

    /**
     * The proxies fill this from whatever thread the SDK calls them on, and next() drains it;
     * because it is unbounded, add never blocks a callback.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    /** a callback of the given type that hands what it is called with to answers */
    @SuppressWarnings("unchecked")
    private <T> T answer(Class<T> type) {
        // One handler serves every method of the interface, so any method the SDK calls is logged
        // as its name followed by its first argument, with no need to know the interface's
        // methods.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            // A method called with no arguments gives a null args array, so its name is logged
            // with an empty string after it.
            Object a = args == null ? "" : args[0];
            Report r = a instanceof Report ? (Report) a : null;
            // A Report argument is spelled out as id, status and reply; the regex that takes the
            // report id out of the sendEcg answer relies on the "report <id>," shape built here.
            answers.add(m.getName() + " " + (r == null ? a : "report " + r.getReportId() + ", status "
                    + r.getReportStatus() + ", reply '" + r.getReplyContent() + "'"));
            // A null return suits void callback methods; a proxied method with a primitive return
            // type would throw when this null is unboxed.
            return null;
        });
    }

    /** the next answer; the SDK hands most of them to the main looper */
    private String next() throws InterruptedException {
        // Waits for at most 200 rounds of 50 ms, about 10 s; each round runs the tasks queued on
        // the main looper, which is where most callbacks are posted.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // If nothing arrived in time, poll returns null, so a step that times out prints "null"
        // and the run goes on.
        return answers.poll();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server choose a free port; its files go under target/osdk-example-cloud,
        // the folder where the uploaded zip is looked up later.
        EcgCloud cloud = new EcgCloud(0, new File("target/osdk-example-cloud"));
        // Set before any SDK call, so that requests built from baseUrl go to this server.
        OsdkServiceHelper.baseUrl = cloud.url();
        System.out.println("ECG cloud stand-in at " + cloud.url());
        // A null result from initOsdk is read as success; any other value is printed as refused.
        System.out.println("initOsdk: " + (EcgOpenApiHelper.initOsdk(app, "example-id", "example-secret") == null
                ? "ok, files in " + EcgOpenApi.getRootDir() : "refused"));

        RegisterInfo user = new RegisterInfo();
        user.userName = "example";
        user.password = "example-password";
        user.age = 40;
        EcgOpenApiHelper.registerUser(user, answer(EcgOpenApiCallback.RegisterCallback.class));
        System.out.println(next());
        // Logs in with the same name and password that were just registered.
        EcgOpenApiHelper.login(user.userName, user.password, answer(EcgOpenApiCallback.LoginCallback.class));
        System.out.println(next());
        // Opened by the receiver below when the upload-complete broadcast arrives; the loop after
        // the record stops waits on it.
        final CountDownLatch uploaded = new CountDownLatch(1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println(intent.getAction() + ": record " + intent.getStringExtra("fileUniqueId"));
                uploaded.countDown();
            }
        }, new IntentFilter(RecordUploadTask.RECORD_UPLOAD_COMPLETE_ACTION));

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
        // Counts calls to ecg(), one for each array handed over, not individual points; recordEnd
        // prints the count.
        final AtomicInteger samples = new AtomicInteger();
        // Counted down once on each recordTime tick, so it opens after 16 ticks, about sixteen
        // seconds of recording.
        final CountDownLatch sixteenSeconds = new CountDownLatch(16);
        // Opened by recordStatistics, which delivers the analysis after the record stops.
        final CountDownLatch analysed = new CountDownLatch(1);
        EcgOpenApiHelper.setRecordCallback(new EcgOpenApiCallback.RecordCallback() {
            public void startFailed(CollectErr err) { System.out.println("start failed: " + err); }
            public void recordStart(String id) { System.out.println("record " + id + " started"); }
            public void recordEnd(String id) { System.out.println("record " + id + " ended, " + samples + " ECG samples seen"); }
            public void recordTime(int second) { System.out.println("  " + second + " s"); sixteenSeconds.countDown(); }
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
        // Two idle passes also run the main-looper tasks that the first pass posts.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // That check stays in force; the example goes on from the state it sets for a supported device.
        DemoBehindTheCheck.connect();

        // In manual mode the record keeps running until stopRecord is called.
        EcgOpenApiHelper.startRecord(EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_MANUAL);
        // The return value of await is ignored, so on a timeout the example stops the record
        // anyway and goes on.
        sixteenSeconds.await(30, TimeUnit.SECONDS);
        EcgSdkHelper.stopRecord();
        analysed.await(10, TimeUnit.SECONDS);
        // the signed-in user's record goes to the cloud by itself
        for (int i = 0; i < 200 && uploaded.getCount() > 0; i++) {
            // Uses the same pump-and-sleep pattern as next(); it ends when the upload latch opens
            // or after about 10 s.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // The first entry in ascending order is the oldest record, which in a fresh store is the
        // one just made; get(0) throws if nothing was stored.
        Record record = DBApi.getInstance().getAllRecordByAsc().get(0);
        System.out.println("stored: " + record);
        // The server keeps each uploaded record as <fileUniqueId>.zip under records/ in the folder
        // it was given.
        File zip = new File("target/osdk-example-cloud/records/" + record.fileUniqueId + ".zip");
        System.out.println("kept by the cloud: " + zip + " " + zip.length() + " bytes");
        // A record's files sit in a folder named after its createRecordTime, under the SDK root
        // directory.
        File folder = new File(EcgOpenApi.getRootDir(), record.createRecordTime);
        for (File f : folder.listFiles()) {
            System.out.println("  " + f.getName() + " " + f.length() + " bytes");
        }
        // ReadRecord is given the root directory with a trailing slash.
        ReadRecord analysis = new ReadRecord(record, EcgOpenApi.getRootDir() + "/");
        System.out.println("ReadRecord: " + analysis.getAverageRate() + " bpm, heart-rate bands "
                + Arrays.toString(analysis.getHeartArr()) + ", rhythm " + Arrays.toString(analysis.getAlgorithmArr())
                + ", class " + analysis.getRhythmType());
        // the record's ECG as the text file sendEcg takes: start (epoch s), sample rate, one sample a line
        File text = new File(folder, "ecg.txt");
        final PrintWriter ecgText = new PrintWriter(text);
        ecgText.println(EcgUtil.time2Timestamp(record.createRecordTime));
        ecgText.println(analysis.getSamplePoint());
        final AtomicInteger read = new AtomicInteger();
        EcgTempAccFileReader reader = new EcgTempAccFileReader() {
            // Only channel 0 of each sample goes into the text file; read counts the lines written
            // after the two header lines.
            @Override public void addEcgData(short[] sample) { read.incrementAndGet(); ecgText.println(sample[0]); }
            @Override public void addEcgAnalysisResultData(EcgAnalysisResultFileData d) {}
            @Override public void addAccData(short x, short y, short z) {}
            @Override public void addTempData(short t) {}
            @Override public void addEventData(EventData e) {}
            @Override public void addAccAnalysisResult(int start, int duration, int swing, int step, int status) {}
        };
        // The main file's name is the first record item's fileName with _main.MED added.
        reader.open(new File(folder, record.recordItems.get(0).fileName + "_main.MED").getPath());
        reader.readAll();
        reader.close();
        // The writer is closed only after the reader has finished, so every sample is flushed
        // before sendEcg reads the file.
        ecgText.close();
        System.out.println("read back: " + read + " ECG samples from the _main.MED file");

        EcgOpenApiHelper.sendEcg(text.getPath(), record.deviceId, true, "Example", "40", RegisterInfo.MALE, null,
                answer(EcgOpenApiCallback.SendCallback.class));
        // On success the SendCallback proxy logs "sendOk report <id>, status ..., reply '...'".
        String sent = next();
        System.out.println(sent);
        // For example, "sendOk report abc12, status 0, reply ''" becomes "abc12"; an answer of any
        // other shape does not match, and the whole string is used as the id.
        String reportId = sent.replaceAll("sendOk report (\\w+),.*", "$1");
        EcgOpenApiHelper.queryEcg(reportId, answer(EcgOpenApiCallback.QueryCallback.class));
        System.out.println(next());
        // A reply is added between the two queries, so the second query shows the report as it is
        // stored after the reply.
        EcgOpenApiHelper.replyEcg(reportId, "Sinus rhythm, 75 bpm", answer(EcgOpenApiCallback.ReplyCallback.class));
        System.out.println(next());
        EcgOpenApiHelper.queryEcg(reportId, answer(EcgOpenApiCallback.QueryCallback.class));
        System.out.println(next());

        EcgSdkHelper.disconnect(new ConnectErr(80010, "example over"));
        // Runs whatever the disconnect posted to the main looper before the SDK is finished.
        shadowOf(Looper.getMainLooper()).idle();
        EcgOpenApiHelper.finishSdk();
        cloud.stop();
        // baseUrl is static, so clearing it keeps this server's address out of later tests in the
        // same JVM.
        OsdkServiceHelper.baseUrl = null;
    }
}
