/*
 * Robolectric tests that drive the open SDK through EcgOpenApiHelper from start to finish. Every
 * callback interface is implemented by a dynamic proxy that appends "name arg ..." strings to one
 * synchronized list. Tests wait on that list while idling the main looper, so work posted there
 * can run. Device tests connect the demo device through DemoBehindTheCheck. Server tests point
 * OsdkServiceHelper.baseUrl at an EcgCloud on a free port, and its folder is then checked for
 * uploaded files. tearDown stops any record, disconnects, finishes the SDK and puts the shared
 * static settings back, so the next test starts from SdkHelper's defaults.
 */
package com.calnenex.osdk.sdkUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.calnenex.osdk.EcgLoginBroadcast;
import com.calnenex.osdk.EcgOpenApi;
import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.EcgOpenApiHelper;
import com.calnenex.osdk.EcgOpenApiHelper.RECORD_MODE;
import com.calnenex.osdk.RecordUploadTask;
import com.calnenex.osdk.beans.ConnectErr;
import com.calnenex.osdk.beans.ErrInfo;
import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.beans.RecordItem;
import com.calnenex.osdk.beans.RegisterInfo;
import com.calnenex.osdk.beans.Report;
import com.calnenex.osdk.chart.ReadRecord;
import com.calnenex.osdk.db.DBApi;
import com.calnenex.osdk.network.service.control.OsdkServiceHelper;
import com.calnenex.osdk.network.service.request.RegisterRequest;
import com.calnenex.osdk.network.service.result.BjResultParser;
import com.calnenex.osdk.network.service.result.RegisterResult;
import com.calnenex.osdk.util.FileLogUtil;
import com.calnenex.osdk.util.MD5Util;
import com.calnenex.osdk.util.SdkPreference;
import com.valbedor.file.EcgTempAccFileWriter;
import com.valbedor.file.packages.EcgAnalysisResultFileData;
import com.valbedor.file.packages.PackageId;

import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.EcgCloud;

/**
 * The open SDK through EcgOpenApiHelper, with the demo device of SdkHelper and, for
 * the server calls, the ECG cloud stand-in started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenSdkTest {

    /**
     * The Robolectric application, set again before each test.
     */
    private Application app;
    /**
     * Null unless startCloud ran, which tells tearDown whether to stop it.
     */
    private EcgCloud cloud;
    /**
     * The cloud's storage folder, where tests check the uploaded ECG files and zips.
     */
    private File cloudFolder;
    /** callbacks as "name arg ..." */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /**
     * One proxy per callback type, all writing into calls. Stream methods (ecg and any name
     * starting with addAcc) fire often, so only their name is kept, once. Other methods add their
     * name with formatted arguments: int[] through Arrays.toString, ErrInfo as code and message,
     * Report as id, status and reply. For example, startFailed with ErrInfo 20003 gives
     * "startFailed 20003 ..." followed by its message.
     */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            if (m.getName().equals("ecg") || m.getName().startsWith("addAcc")) {
                if (!calls.contains(m.getName())) {
                    calls.add(m.getName());
                }
                return null;
            }
            StringBuilder call = new StringBuilder(m.getName());
            // The proxy passes null args for a method without parameters, so such a call is stored
            // as its bare name, such as "loginOk".
            for (Object a : args == null ? new Object[0] : args) {
                call.append(' ').append(a instanceof int[] ? Arrays.toString((int[]) a)
                        : a instanceof ErrInfo ? ((ErrInfo) a).getCode() + " " + ((ErrInfo) a).getMsg()
                        : a instanceof Report ? ((Report) a).getReportId() + " " + ((Report) a).getReportStatus()
                        + " " + ((Report) a).getReplyContent() : a);
            }
            calls.add(call.toString());
            return null;
        });
    }

    /**
     * Iterating a synchronizedList needs its lock held, because callbacks from other threads may
     * append while the loop runs.
     */
    private List<String> named(String prefix) {
        synchronized (calls) {
            List<String> found = new ArrayList<>();
            for (String c : calls) {
                if (c.startsWith(prefix)) {
                    found.add(c);
                }
            }
            return found;
        }
    }

    private static void waitFor(long ms, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so a condition that is already true returns
        // at once. Otherwise the main looper is idled, the 50 ms poll repeats, and the test fails
        // once ms have passed.
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Stops a record a test left running, and waits for its statistics if any record started,
        // so its files and row are finished before the disconnect.
        if (EcgSdkHelper.isCollection()) {
            EcgSdkHelper.stopRecord();
        }
        if (!named("recordStart").isEmpty()) {
            waitFor(10000, () -> !named("recordStatistics").isEmpty());
        }
        // Ends the connection with error code 80010 and the message "test over".
        EcgSdkHelper.disconnect(new ConnectErr(80010, "test over"));
        shadowOf(Looper.getMainLooper()).idle();
        EcgOpenApiHelper.finishSdk();
        // SdkHelper's default, for the tests after: the open SDK turns the baseline rebuild on in the one controller
        EcgSdkHelper.getSdkHelper().setOpenBaseLineRebuild(false);
        // Re-initialises the low-pass filter in the same shared controller, after its baseline
        // flag is put back.
        EcgSdkHelper.getController().getDeviceDataControler().initLpFilter();
        // Null, so the next test does not keep an address from this test's cloud.
        OsdkServiceHelper.baseUrl = null;
        if (cloud != null) {
            cloud.stop();
        }
    }

    private void init() {
        // initOsdk gives null on success and an error text otherwise, as the missing-permission
        // test shows.
        assertNull(EcgOpenApiHelper.initOsdk(app, "app-id", "app-secret"));
        EcgOpenApiHelper.setRecordCallback(recorder(EcgOpenApiCallback.RecordCallback.class));
        // Connect callbacks, such as deviceSocketDisconnect, land in the same calls list.
        EcgSdkHelper.setConnectMessage(recorder(EcgOpenApiCallback.ConnectCallback.class));
    }

    /**
     * Register the receiver before the action that sends the broadcast, or an early intent is
     * missed. The list is synchronized because onReceive adds to it while tests read it.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> got = Collections.synchronizedList(new ArrayList<>());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    /** The ECG cloud stand-in on a free port, set as the SDK's server. */
    private void startCloud() throws Exception {
        cloudFolder = new File(app.getFilesDir(), "cloud");
        // Port 0 lets the server take a free port, and url() then gives that address.
        cloud = new EcgCloud(0, cloudFolder);
        OsdkServiceHelper.baseUrl = cloud.url();
    }

    private List<String> register(String user, String password) throws Exception {
        RegisterInfo info = new RegisterInfo();
        info.userName = user;
        info.password = password;
        info.age = 40;
        // Gives every register callback so far, so a second register returns two entries.
        return call("register", () -> EcgOpenApiHelper.registerUser(info,
                recorder(EcgOpenApiCallback.RegisterCallback.class)));
    }

    private List<String> login(String user, String password) throws Exception {
        return call("login", () -> EcgOpenApiHelper.login(user, password,
                recorder(EcgOpenApiCallback.LoginCallback.class)));
    }

    /** Makes the call and waits for one more callback named so; gives all of them. */
    private List<String> call(String prefix, Runnable call) throws Exception {
        // Counting first means a repeated prefix waits for a new callback, not for an old one. For
        // example, after one login, a second login waits for the second login entry.
        int before = named(prefix).size();
        call.run();
        waitFor(10000, () -> named(prefix).size() > before);
        return named(prefix);
    }

    /** A signed-in user and a report made from a two-second ECG text file; gives the file. */
    private File sendAnEcg() throws Exception {
        register("bob", "pw1");
        assertEquals(Arrays.asList("loginOk"), login("bob", "pw1"));
        File ecg = new File(app.getFilesDir(), "ecg.txt");
        try (PrintWriter out = new PrintWriter(ecg)) {
            // The text format is the start time in epoch seconds, then the rate 250, then 500
            // samples (2 s) with 1000 at samples 0 and 250.
            out.println(System.currentTimeMillis() / 1000);
            out.println(250);
            for (int i = 0; i < 500; i++) {
                out.println(i % 250 == 0 ? 1000 : 0);
            }
        }
        call("send", () -> EcgOpenApiHelper.sendEcg(ecg.getPath(), "A07130601001", true, "Bob", "40", "1", null,
                recorder(EcgOpenApiCallback.SendCallback.class)));
        return ecg;
    }

    private List<String> query(String reportId) throws Exception {
        return call("query", () -> EcgOpenApiHelper.queryEcg(reportId,
                recorder(EcgOpenApiCallback.QueryCallback.class)));
    }

    private List<String> reply(String reportId, String content) throws Exception {
        return call("reply", () -> EcgOpenApiHelper.replyEcg(reportId, content,
                recorder(EcgOpenApiCallback.ReplyCallback.class)));
    }

    /** Folders, log, preferences; the user of the last session logs in again by itself. */
    @Test
    public void initialiseMakesTheFoldersAndLogsTheLastUserInAgain() throws Exception {
        // Stores a last user before init, so init finds one to log in again.
        SdkPreference.getInstance(app).setLoginInfo("ann", "secret1", "token", "7", "1");
        List<Intent> logins = broadcasts(EcgLoginBroadcast.ACTION);

        init();
        File root = new File(EcgOpenApi.getRootDir());
        assertTrue(root.isDirectory());
        assertTrue(root.getPath().endsWith("/osdk/" + app.getPackageName()));
        assertTrue(EcgOpenApiHelper.hasLogin());
        // no ECG cloud is reachable: the last user, a valid one, logs in offline
        waitFor(5000, () -> !logins.isEmpty());
        assertTrue(logins.get(0).getBooleanExtra("ok", false));
        FileLogUtil.info("test", "a line", true);
        File[] logs = new File(root, "file_log").listFiles();
        // A single log file is expected in file_log after one info line.
        assertEquals(1, logs.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("test: a line"));
    }

    /** The demo device's serial is not an SDK device's: the connect ends with 80003. */
    @Test
    public void connectingTheDemoDeviceIsRefusedAsNoSdkDevice() throws Exception {
        init();
        EcgOpenApiHelper.setDemoSourseInAssets("demo.MED");
        // Setting the demo source starts a connect; its outcome arrives as a deviceSocket
        // callback.
        waitFor(5000, () -> !named("deviceSocket").isEmpty());
        // Error 80003 is the only deviceSocket call, and the SDK is then neither connected nor
        // connecting.
        assertEquals(Arrays.asList("deviceSocketDisconnect 80003 非SDK专用设备"), named("deviceSocket"));
        assertFalse(EcgSdkHelper.isConnected());
        assertFalse(EcgSdkHelper.isConnecting());
    }

    /** A 30 s record stops by itself; its callbacks, files and row in DBApi. */
    @Test
    public void timedRecordReportsAndStopsByItselfAndIsStored() throws Exception {
        init();
        DemoBehindTheCheck.connect();
        EcgOpenApiHelper.startRecord(RECORD_MODE.RECORD_MODE_30);
        // 45 s leaves room past the 30 s record for the stop and the statistics.
        waitFor(45000, () -> !named("recordStatistics").isEmpty());

        Record record = DBApi.getInstance().getAllRecordByAsc().get(0);
        assertEquals(Arrays.asList("recordStart " + record.id), named("recordStart"));
        assertTrue(calls.contains("ecg"));
        // One recordTime tick per second: 30 ticks, the last carrying 30.
        List<String> times = named("recordTime");
        assertEquals(30, times.size());
        assertEquals("recordTime 30", times.get(29));
        assertEquals(Arrays.asList("recordEnd " + record.id), named("recordEnd"));
        // Record id, average rate 75, two three-element arrays and class 1; ReadRecord gives the
        // same values in the next test.
        assertEquals(Arrays.asList("recordStatistics " + record.id + " 75 [100, 0, 0] [100, 0, 0] 1"),
                named("recordStatistics"));
        assertFalse(EcgSdkHelper.isCollection());

        // 12 marks a stored record that has not been uploaded; after upload the row holds 41.
        assertEquals(12, record.dataFileStatus);
        assertEquals("A07130601001", record.deviceId);
        // the file holds the seconds written by the stop, which may lag the ticks on a busy machine
        int duration = Integer.parseInt(record.duration);
        // The file may hold fewer seconds than the ticks, so any value from 1 to 30 is accepted.
        assertTrue(duration >= 1 && duration <= 30);
        assertEquals("75", record.averageHeartRate);
        assertEquals("100", record.normalRange);
        assertEquals(1, record.recordItems.size());
        File main = new File(EcgOpenApi.getRootDir() + "/" + record.createRecordTime + "/"
                + record.recordItems.get(0).fileName + "_main.MED");
        // More than two bytes per sample at 500 Hz. For example, a duration of 30 needs over 30000
        // bytes.
        assertTrue(main.length() > duration * 500 * 2);
    }

    /** ReadRecord on a stored record: heart-rate bands, rhythm shares, average HR, rhythm class. */
    @Test
    public void readRecordAnalysesAStoredRecord() throws Exception {
        init();
        DemoBehindTheCheck.connect();
        EcgOpenApiHelper.startRecord(RECORD_MODE.RECORD_MODE_MANUAL);
        // long enough for ReadRecord's five-beat averaging (ten RR or more in the file, which lags the ticks)
        waitFor(30000, () -> named("recordTime").size() >= 16);
        EcgSdkHelper.stopRecord();
        waitFor(10000, () -> !named("recordStatistics").isEmpty());

        Record record = DBApi.getInstance().getAllRecordByAsc().get(0);
        ReadRecord read = new ReadRecord(record, EcgOpenApi.getRootDir() + "/");
        assertEquals(75, read.getAverageRate());
        assertArrayEquals(new int[] {100, 0, 0}, read.getHeartArr());
        assertArrayEquals(new int[] {100, 0, 0}, read.getAlgorithmArr());
        assertEquals(1, read.getRhythmType());
        assertEquals(500, read.getSamplePoint());
    }

    /** ReadRecord on a single-file record of exactly 600 s (the 10-minute mode) at 75 bpm gives about 75 bpm. */
    @Test
    public void readRecordOfTenMinutesGivesTheHeartRate() throws Exception {
        init();
        String root = EcgOpenApi.getRootDir() + "/";
        // ReadRecord looks in a folder named after createRecordTime, so the folder must exist
        // before the writer uses it.
        assertTrue(new File(root + "20240517103000").mkdir());
        EcgTempAccFileWriter w = new EcgTempAccFileWriter();
        w.createRecord(root + "20240517103000/", "rec", 1L, "A07130601001".getBytes(), PackageId.PACKAGE_ID_ECG_1);
        // a beat every 400 samples at 500 Hz: RR 800 ms, 75 bpm
        for (int s = 0, beat = 0; s < 600; s++) {
            // Writes every beat whose sample position falls before the end of second s. Second 0
            // gets beats 0 and 1 (0 and 400 are under 500), second 1 gets beat 2 (800), and 600 s
            // give 750 beats in all.
            for (; beat * 400 < (s + 1) * 500; beat++) {
                EcgAnalysisResultFileData d = new EcgAnalysisResultFileData();
                d.rPositionPoint = beat * 400;
                d.rr = 800;
                d.heartRate = 75;
                d.rType = 1;
                w.addEcgAnalysisResultData(d);
            }
            w.oneSecond();
        }
        w.close();
        // Built by hand with only the fields ReadRecord uses, and never stored in DBApi.
        Record record = new Record();
        record.createRecordTime = "20240517103000";
        record.duration = "600";
        RecordItem item = new RecordItem();
        item.fileName = "rec";
        item.fileTime = "20240517103000";
        record.recordItems = new ArrayList<>(Arrays.asList(item));

        ReadRecord read = new ReadRecord(record, root);
        // Within 1 bpm of 75.
        assertEquals(75, read.getAverageRate(), 1);
        assertArrayEquals(new int[] {100, 0, 0}, read.getHeartArr());
    }

    /** A host app that declares MOUNT_UNMOUNT_FILESYSTEMS, spelled correctly, can initialise the SDK. */
    @Test
    public void initialiseAcceptsTheCorrectlySpelledMountPermission() throws Exception {
        // Changes the package info that Robolectric's package manager hands out, so initOsdk reads
        // the changed permission list.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        List<String> permissions = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        permissions.remove("android.permission.MOUNT_UNMOUT_FILESYSTEMS");
        permissions.add("android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
        info.requestedPermissions = permissions.toArray(new String[0]);

        init();
        assertTrue(new File(EcgOpenApi.getRootDir()).isDirectory());
    }

    /** A missing permission leaves the SDK uninitialised, so a record is refused (10001). */
    @Test
    public void initialiseRefusesWithoutAPermission() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        List<String> permissions = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        // Drops the storage permission that initOsdk names in its refusal.
        permissions.remove("android.permission.WRITE_EXTERNAL_STORAGE");
        info.requestedPermissions = permissions.toArray(new String[0]);

        assertEquals("initOsdk fail: not register android.permission.WRITE_EXTERNAL_STORAGE",
                EcgOpenApiHelper.initOsdk(app, "app-id", "app-secret"));
        // A refused init leaves no root folder.
        assertNull(EcgOpenApi.getRootDir());
        EcgOpenApiHelper.setRecordCallback(recorder(EcgOpenApiCallback.RecordCallback.class));
        EcgOpenApiHelper.startRecord(RECORD_MODE.RECORD_MODE_MANUAL);
        // Only the record callback was set, so this is the only call recorded.
        assertEquals(Arrays.asList("startFailed 10001 SDK未初始化"), calls);
    }

    /** Start before a device is connected: startFailed 20003 and no record. */
    @Test
    public void startBeforeConnectFails() throws Exception {
        init();
        EcgOpenApiHelper.startRecord(RECORD_MODE.RECORD_MODE_30);
        // Exactly one callback, and no row is made.
        assertEquals(Arrays.asList("startFailed 20003 没有设备连接"), calls);
        assertTrue(DBApi.getInstance().getAllRecordByAsc().isEmpty());
    }

    /** Starting a record keeps the newest 365: the older ones go from DBApi and from the disk. */
    @Test
    public void startingARecordDropsTheRecordsBeyond365() throws Exception {
        init();
        DBApi db = DBApi.getInstance();
        for (int i = 0; i < 366; i++) {
            Record old = new Record();
            // Names increase by one, so the first one inserted is the oldest. Each row also gets
            // its folder on disk, so the folder removal can be checked.
            old.createRecordTime = String.valueOf(20200101000000L + i);
            old.dataFileStatus = 41;
            db.insertRecord(old, false);
            assertTrue(new File(EcgOpenApi.getRootDir(), old.createRecordTime).mkdir());
        }
        DemoBehindTheCheck.connect();
        EcgOpenApiHelper.startRecord(RECORD_MODE.RECORD_MODE_MANUAL);
        waitFor(5000, () -> !named("recordStart").isEmpty());

        List<Record> kept = db.getAllRecordByAsc();
        // 366 rows: 365 old ones and the new one.
        assertEquals(366, kept.size()); // 365 old ones and the new one
        assertEquals("20200101000001", kept.get(0).createRecordTime);
        assertFalse(new File(EcgOpenApi.getRootDir(), "20200101000000").exists());
        assertTrue(new File(EcgOpenApi.getRootDir(), "20200101000001").exists());
    }

    /** A new user is registered; the same name a second time is refused (903: 30001). */
    @Test
    public void registerKeepsAUserAndRefusesTheNameTwice() throws Exception {
        init();
        startCloud();
        register("bob", "pw1");
        // The second register returns both entries; the same name with a new password fails with
        // 30001.
        assertEquals(Arrays.asList("registerOk", "registerFailed 30001 错误码:30001"), register("bob", "pw2"));
        assertEquals(Arrays.asList("loginOk"), login("bob", "pw1"));
        // the reply's data carries the new user's id
        RegisterRequest request = new RegisterRequest();
        // Calls the server directly, bypassing the helper, with an MD5 of the password. bob was
        // registered first in this test, so amy's id is expected to be 2.
        request.set("app-id", "app-secret", app.getPackageName(), "amy", MD5Util.getMD5("pw3"), "1", "30", "", "");
        RegisterResult result = new RegisterResult(new BjResultParser());
        OsdkServiceHelper.getInstance().RegisterServer(request, result);
        assertEquals("2", result.getUserId());
    }

    /**
     * A wrong password fails (906: 40002); a login is kept, done again at the cloud after a
     * restart of the SDK, and logged out.
     */
    @Test
    public void loginIsKeptForAutoLoginAfterARestartUntilLogout() throws Exception {
        init();
        startCloud();
        register("bob", "pw1");
        // A wrong password leaves no session; the next login list then holds the failure at index
        // 0 and loginOk at index 1.
        assertEquals(Arrays.asList("loginFailed 40002 错误码:40002"), login("bob", "pw2"));
        assertFalse(EcgOpenApiHelper.hasLogin());
        assertEquals("loginOk", login("bob", "pw1").get(1));
        assertTrue(EcgOpenApiHelper.hasLogin());
        // The token from the first sign-in, read from the SDK's preferences to compare after the
        // restart.
        String token = app.getSharedPreferences("osdk_preference", 0).getString("token", "");

        EcgOpenApiHelper.finishSdk();
        // The cloud is still running, so the automatic login after init reaches it.
        List<Intent> logins = broadcasts(EcgLoginBroadcast.ACTION);
        init();
        waitFor(5000, () -> !logins.isEmpty());
        assertTrue(logins.get(0).getBooleanExtra("ok", false));
        String newToken = app.getSharedPreferences("osdk_preference", 0).getString("token", "");
        assertFalse(newToken.isEmpty());
        assertNotEquals(token, newToken); // a new sign-in at the cloud, not the offline fallback

        // After logout and a restart, no user is logged in and the stored user name is empty.
        EcgOpenApiHelper.loginOut();
        assertFalse(EcgOpenApiHelper.hasLogin());
        EcgOpenApiHelper.finishSdk();
        init();
        assertFalse(EcgOpenApiHelper.hasLogin());
        assertEquals("", SdkPreference.getInstance().getLoginUserInfo().userName);
    }

    /** An ECG text file sent for a report: the cloud keeps the file and answers with the new report. */
    @Test
    public void sendingAnEcgMakesAReport() throws Exception {
        init();
        startCloud();
        File ecg = sendAnEcg();
        // Report id 1, status 50011, and an empty reply, which leaves the trailing space.
        assertEquals(Arrays.asList("sendOk 1 50011 "), named("send"));
        // The cloud stores the file as ecg/<report id>-ecg.txt, byte for byte.
        assertArrayEquals(Files.readAllBytes(ecg.toPath()),
                Files.readAllBytes(new File(cloudFolder, "ecg/1-ecg.txt").toPath()));
    }

    /** A sent report is waiting (60003); a report id that does not exist fails (917: 60002). */
    @Test
    public void queryGivesTheReportsState() throws Exception {
        init();
        startCloud();
        sendAnEcg();
        assertEquals(Arrays.asList("queryOk 1 60003 "), query("1"));
        // Index 1 because the first query's entry is at index 0.
        assertEquals("queryFailed 60002 错误码:60002", query("2").get(1));
    }

    /** A reply is stored, the report is then queried as replied (60005); an unknown report fails (917: 70003). */
    @Test
    public void replyIsStoredWithTheReport() throws Exception {
        init();
        startCloud();
        sendAnEcg();
        assertEquals(Arrays.asList("replyOk 1 70005 Sinus rhythm"), reply("1", "Sinus rhythm"));
        assertEquals(Arrays.asList("queryOk 1 60005 Sinus rhythm"), query("1"));
        // Index 1 because the first reply's entry is at index 0.
        assertEquals("replyFailed 70003 错误码:70003", reply("7", "Sinus rhythm").get(1));
    }

    /** With no server at the address, login and query fail as a network error (10008). */
    @Test
    public void callsFailWithANetworkErrorWhenTheCloudIsUnreachable() throws Exception {
        init();
        // The socket is bound and closed again, so its port has no listener and the calls end in a
        // network error.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            OsdkServiceHelper.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        assertEquals(Arrays.asList("loginFailed 10008 网络错误"), login("bob", "pw1"));
        assertEquals(Arrays.asList("queryFailed 10008 网络错误"), query("1"));
    }

    /** A signed-in user's record is zipped and uploaded, marked 41, and RecordUploadComplete sent. */
    @Test
    public void aRecordIsUploadedAndMarked() throws Exception {
        init();
        startCloud();
        register("bob", "pw1");
        login("bob", "pw1");
        // Listening starts before the record, so the upload broadcast is not missed.
        List<Intent> uploads = broadcasts(RecordUploadTask.RECORD_UPLOAD_COMPLETE_ACTION);
        DemoBehindTheCheck.connect();
        EcgOpenApiHelper.startRecord(RECORD_MODE.RECORD_MODE_MANUAL);
        waitFor(20000, () -> named("recordTime").size() >= 8);
        EcgSdkHelper.stopRecord();
        waitFor(10000, () -> !named("recordStatistics").isEmpty());
        // The upload broadcast carries this id as its fileUniqueId extra.
        String id = DBApi.getInstance().getAllRecordByAsc().get(0).fileUniqueId;
        waitFor(20000, () -> {
            // Streaming a synchronizedList needs its lock, because the receiver may add while the
            // stream runs.
            synchronized (uploads) {
                return uploads.stream().anyMatch(i -> id.equals(i.getStringExtra("fileUniqueId")));
            }
        });

        Record record = DBApi.getInstance().getAllRecordByAsc().get(0);
        assertEquals(41, record.dataFileStatus);
        // The row's md5 must match the zip the cloud stored as records/<id>.zip.
        assertEquals(record.md5, MD5Util.getFileMD5String(new File(cloudFolder, "records/" + id + ".zip")));
    }
}
