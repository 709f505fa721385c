/*
 * Checks the update offer made when the app starts. Each test writes an apk with a version in its
 * name into a temporary folder, serves it with AppBackend, points the update check there and
 * starts the app. Accepting must start DownloadService and, once it has run, an installer intent
 * for the downloaded file. Declining a mandatory update must finish the home activity, and a
 * version that is not newer must show no dialog.
 */
package com.pj.collection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pj.collection.common.Constant;
import com.pj.collection.service.DownloadService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.AppBackend;

/** The update check on start against the backend stand-in (the installed version is 1.0). */
public class UpdateTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppBackend backend;
    /**
     * The same bytes are written as the apk and compared later with the downloaded file.
     */
    private final byte[] apkBytes = "PK\3\4 an APK of version x".getBytes();

    private void startWith(String apkName, boolean mandatory) throws Exception {
        // TemporaryFolder gives each test a fresh folder, so one test's apk is never served in
        // another.
        File releases = folder.newFolder();
        Files.write(new File(releases, apkName).toPath(), apkBytes);
        backend = new AppBackend(0, releases, mandatory, "Faster upload");
        // This must be set before startApp runs the check; it replaces AppTestBase's failing
        // address.
        Constant.URL_CHECK_UPDATE = backend.url(AppBackend.VERSION_PATH);
        startApp();
    }

    @After
    public void stopBackend() {
        // Every test calls startWith, so backend is always set by the time this runs.
        backend.stop();
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Every backend here carries the message Faster upload, so the dialog found is the update
        // dialog.
        assertEquals("Faster upload", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void newerVersionShowsTheDialogAndAcceptingDownloadsTheApk() throws Exception {
        startWith("collection-1.2.apk", false);
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting replaces the question with a progress dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // The service is run by hand from its recorded intent; the installer starts only when the
        // download finishes, hence the await.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data is a content URI that the content resolver types as an apk, and its
        // last path segment names the downloaded file under the files directory.
        assertEquals("application/vnd.android.package-archive", app.getContentResolver().getType(install.getData()));
        assertArrayEquals(apkBytes, Files.readAllBytes(new File(app.getFilesDir(), install.getData().getLastPathSegment()).toPath()));
    }

    @Test
    public void decliningAMandatoryUpdateExits() throws Exception {
        startWith("collection-2.0.apk", true);
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void installedVersionNotOlderShowsNoDialog() throws Exception {
        startWith("collection-1.0.apk", true);
        // The home page keeps the download address even when it offers no update.
        await(() -> backend.url("/apk/collection-1.0.apk").equals(Constant.URL_APK_UPDATE));
        // Beyond the download address, nothing changes: no dialog is shown and the app keeps
        // running.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(home.isFinishing());
    }
}
