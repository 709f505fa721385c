/*
 * Runs the whole app once and prints what it did instead of asserting anything. It writes an apk
 * file into a releases folder, serves it with an AppBackend, points the update check there and
 * starts the home activity through AppTestBase. It then shows every tab and drives the page bridge
 * for the token, user info, requests, tab selection, sub-pages and a video call, and saves a
 * screenshot. Last, it accepts the update dialog, runs DownloadService by hand and reports the
 * downloaded file and the installer intent. Every step uses the home activity and local server
 * from AppTestBase, and later steps rely on earlier ones having run on the main looper.
 */
package com.pj.collection;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pj.collection.activity.NewWebActivity;
import com.pj.collection.activity.VideoChatViewActivity;
import com.pj.collection.activity.WebActivity;
import com.pj.collection.base.BaseFragment;
import com.pj.collection.common.Constant;
import com.pj.collection.fragment.HomeWebFragment;
import com.pj.collection.fragment.MallFragment;
import com.pj.collection.fragment.MyWebFragment;
import com.pj.collection.fragment.ServiceFrament;
import com.pj.collection.service.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AppBackend;

/**
 * Starts the app under Robolectric from its launcher activity, with the backend stand-in serving
 * target/launcher-releases/collection-1.1.apk (the installed version is 1.0). Plays the page's part
 * through the bridge, prints what the app did and saves a screenshot to target/app-launcher.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    /**
     * Prints the last javascript: URL the page's WebView was asked to evaluate, which is how a
     * bridge call's answer reaches the page; if a call evaluated nothing new, the previous script
     * is printed again.
     */
    private static void print(String job, BaseFragment page) {
        System.out.println(job + ": " + web(page).getLastEvaluatedJavascript());
    }

    @Test
    public void start() throws Exception {
        // The folder is kept under target so the file outlives the run; in UpdateTest an apk named
        // 1.0 offers no update while 1.2 does, so this 1.1 file should bring up the dialog later.
        File releases = new File("target/launcher-releases");
        releases.mkdirs();
        Files.write(new File(releases, "collection-1.1.apk").toPath(), "PK\3\4 the app, version 1.1".getBytes());
        // UpdateTest names the third argument mandatory, and the fourth is the message the update
        // dialog shows.
        AppBackend backend = new AppBackend(0, releases, true, "Version 1.1: faster upload");
        // This must be set before startApp, because the update check runs on start; it replaces
        // the failing address that AppTestBase's @Before set.
        Constant.URL_CHECK_UPDATE = backend.url(AppBackend.VERSION_PATH);
        System.out.println("Backend stand-in: " + Constant.URL_CHECK_UPDATE);
        startApp();
        // Selecting tabs 3, 2, 1 and then 0 adds every tab's fragment so that tab() can find it,
        // and leaves Home shown.
        for (int i = 3; i >= 0; i--) {
            home.bottomNavigationBar.selectTab(i);
        }
        System.out.println("Tabs:");
        for (Class<? extends BaseFragment> type : Arrays.asList(HomeWebFragment.class,
                ServiceFrament.class, MallFragment.class, MyWebFragment.class)) {
            BaseFragment page = tab(type);
            System.out.println("  " + type.getSimpleName() + (page.isHidden() ? " (hidden)" : " (shown)")
                    + " loaded " + web(page).getLastLoadedUrl() + ", bridge " + web(page).getJavascriptInterface("native"));
        }
        HomeWebFragment homeTab = tab(HomeWebFragment.class);
        // SetUserInfo goes first so that GetToken and GetBaseInfo answer with this user instead of
        // an empty token.
        bridge(homeTab).SetUserInfo("{\"token\":\"demo-token\",\"name\":\"Demo\",\"id\":7}");
        bridge(homeTab).GetToken();
        // Bridge answers are posted to the main looper, so it is idled before the evaluated script
        // is read.
        idle();
        print("GetToken", homeTab);
        bridge(homeTab).GetBaseInfo();
        idle();
        print("GetBaseInfo", homeTab);

        // The local server echoes the method and body back. await polls because the answer arrives
        // on another thread, and the startsWith check tells the new answer from the earlier
        // GetBaseInfo script.
        bridge(homeTab).PostRequest("{\"url\":\"" + base + "\",\"methodname\":\"api/menus\",\"postdata\":{\"name\":\"Demo\"},"
                + "\"function\":\"gotData\",\"refunction\":\"requestFailed\"}");
        await(() -> web(homeTab).getLastEvaluatedJavascript().startsWith("javascript:gotData"));
        print("PostRequest to " + base + "api/menus", homeTab);
        // Any path under /fail gets HTTP 500 from the local server, so the answer goes to the
        // refunction requestFailed.
        bridge(homeTab).GetRequest("{\"url\":\"" + base + "\",\"methodname\":\"fail\",\"function\":\"gotData\",\"refunction\":\"requestFailed\"}");
        await(() -> web(homeTab).getLastEvaluatedJavascript().startsWith("javascript:requestFailed"));
        print("GetRequest to " + base + "fail (HTTP 500)", homeTab);

        // The tab index is passed as a string: "2" shows Mall, and the call through Mall's own
        // bridge with "0" restores Home before the screenshot.
        bridge(homeTab).SelectTab("2");
        idle();
        System.out.println("SelectTab(\"2\"): Mall " + (tab(MallFragment.class).isHidden() ? "hidden" : "shown")
                + ", Home " + (homeTab.isHidden() ? "hidden" : "shown"));
        bridge(tab(MallFragment.class)).SelectTab("0");
        idle();
        screenshot();

        // With an empty title, PageAdjustment starts NewWebActivity. open() takes that intent from
        // the home activity, builds the activity and returns its page, and finishLoading lets the
        // page receive the data.
        bridge(homeTab).PageAdjustment("{\"title\":\"\",\"url\":\"html/sub/page\",\"data\":{\"from\":\"Home\"}}");
        idle();
        MyWebFragment page = open(home, NewWebActivity.class, "");
        finishLoading(page);
        System.out.println("PageAdjustment: NewWebActivity loaded " + web(page).getLastLoadedUrl());
        print("   page loaded", page);
        // PageAdjustmentLast finishes the sub-page that called it and starts the next one from
        // that sub-page, so the intent is read from page.getActivity() rather than from home.
        bridge(page).PageAdjustmentLast("{\"title\":\"\",\"url\":\"html/sub/page\",\"data\":{\"from\":\"Sub-page\"}}");
        idle();
        MyWebFragment next = open(page.getActivity(), NewWebActivity.class, "");
        finishLoading(next);
        System.out.println("PageAdjustmentLast: first sub-page finishing " + page.getActivity().isFinishing()
                + ", next loaded " + web(next).getLastLoadedUrl());
        print("   page loaded", next);
        // With a title the fields swap roles: WebActivity "Detail" loads the path given in data
        // and receives the url field as its data, as SubPageAndVideoTest checks.
        bridge(homeTab).PageAdjustment("{\"title\":\"Detail\",\"url\":\"from Home\",\"data\":\"html/sub/page\"}");
        idle();
        page = open(home, WebActivity.class, "Detail");
        finishLoading(page);
        System.out.println("PageAdjustment with title: WebActivity \"Detail\" loaded " + web(page).getLastLoadedUrl());
        print("   page loaded", page);

        bridge(homeTab).CallVideo("room-1");
        idle();
        // CallVideo starts VideoChatViewActivity for a result. The activity is built by hand, the
        // looper clock is advanced 3.5 s, and the hang-up result is handed back to home so the
        // page hears the call length.
        ShadowActivity.IntentForResult call = shadowOf(home).getNextStartedActivityForResult();
        VideoChatViewActivity video = Robolectric.buildActivity(VideoChatViewActivity.class, call.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        video.findViewById(R.id.btn_hang_up).performClick();
        shadowOf(home).receiveResult(call.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        print("CallVideo(\"room-1\"), hang-up after 3.5 s", homeTab);

        // The dialog comes from the update check that startApp began; await waits in case the
        // backend has not answered yet.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Update dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                + " (download address " + Constant.URL_APK_UPDATE + ")");
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes each intent it returns, so the loop empties the list and
        // stops at null.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // forget the activities started above: the next one is the installer
        }
        // Accepting records a start of DownloadService, and Robolectric does not run services by
        // itself, so the service is built and started below from the recorded intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // peekNextStartedActivity looks without removing, so the installer intent is still there
        // for getNextStartedActivity on the next line.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // DownloadService saves the download under the app's files directory as APK_NAME; its text
        // should be the bytes written to the releases folder above.
        File apk = new File(app.getFilesDir(), DownloadService.APK_NAME);
        System.out.println("Update accepted: downloaded " + apk.length() + " bytes (\"" + new String(Files.readAllBytes(apk.toPath()))
                + "\"), installer " + install.getAction() + " " + install.getData() + " " + install.getType());
        // Only the AppBackend is stopped here; AppTestBase's @After stops its own server.
        backend.stop();
    }

    /**
     * Draws the home window's decor view into an ARGB bitmap of the same size and writes it as a
     * PNG. It relies on the NATIVE graphics mode on the class for real pixels, and on startApp
     * having laid the view out, since createBitmap throws on a width or height of 0.
     */
    private void screenshot() throws Exception {
        View decor = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
