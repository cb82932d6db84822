/*
 * Tests the update flow. It fetches version info from the stub server, shows AppUpdateDialog,
 * queues the package with DownloadManager, verifies the finished file, and starts the package
 * installer through a FileProvider URI. No real download runs: a test looks up the queued request
 * by the id the app stores in app_update_download, writes the bytes at its destination, sets its
 * status, and advances the main looper so the dialog's polling notices. Each new dialog is told
 * apart from the previous one by identity, because ShadowDialog keeps reporting the last shown
 * dialog even after it is dismissed.
 */
package com.ixdalix.kaoyan.update;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.ui.cet.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import app.update.AppUpdateDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App update: the automatic and manual checks, the dialog, download, validation and install. The
 * manual check ignores the skipped version, so the tests from the Mine tab keep AppTest's skip of 137:
 * the automatic check on MainActivity's resume then stays quiet and opens no second dialog.
 */
public class UpdateTest extends AppTest {

    private static AppUpdateDialog updateDialog() {
        // Returns null when the latest dialog is of another kind or there is none, so waits can
        // poll it without casting errors.
        return ShadowDialog.getLatestDialog() instanceof AppUpdateDialog ? (AppUpdateDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static AppUpdateDialog waitForDialog(AppUpdateDialog previous) {
        // Comparing against previous matters when the same activity checks again: the old,
        // dismissed dialog stays the latest until the new one is shown.
        waitUntil("an update dialog", () -> updateDialog() != null && updateDialog() != previous && updateDialog().isShowing());
        return updateDialog();
    }

    private static boolean showsIn(AppUpdateDialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text) != null;
    }

    private static void idleFor(long ms) {
        // Advances the main looper clock, so delayed and repeating posts such as the download
        // polling get to run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void installedVersion(int code) {
        // Sets the version code the package manager reports for this app, which the update check
        // compares with the server's version codes.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).setLongVersionCode(code);
    }

    private MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(2131230833)).getChildAt(2).performClick();
        waitUntil("the Mine tab", () -> shows(main, "检查更新"));
        return main;
    }

    /** 我的 → 检查更新, then the dialog that opens. */
    private static AppUpdateDialog check(MainActivity main, AppUpdateDialog previous) {
        click(main, "检查更新");
        return waitForDialog(previous);
    }

    /** The stand-in DownloadManager's request of the app's download, as the host's service would hold it. */
    private static ShadowDownloadManager.ShadowRequest request() {
        // The app stores its queued download's id under download_id; with nothing stored, the
        // default -1 is looked up and the assertion below is expected to fail.
        long id = prefs("app_update_download").getLong("download_id", -1);
        DownloadManager.Request request = shadowOf(context().getSystemService(DownloadManager.class)).getRequest(id);
        assertNotNull("a download is enqueued", request);
        return shadowOf(request);
    }

    /** Finishes the download as the host's service would: the file where the app asked, status successful. */
    private static void finishDownload(ShadowDownloadManager.ShadowRequest request, byte[] bytes) throws IOException {
        // Writes to exactly the destination the app chose, so the app's verification reads these
        // bytes.
        Files.write(new File(request.getDestination().getPath()).toPath(), bytes);
        request.setBytesSoFar(bytes.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // 800 ms of looper time lets the dialog's polling read the new status, as it does for the
        // progress text in the download test.
        idleFor(800);
    }

    private static byte[] fetch(Uri uri) throws IOException {
        // Fetches the real package from the stub server, so its content matches what the server
        // describes.
        try (InputStream in = new URL(uri.toString()).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void theFirstResumeOffersTheNewVersionAndSkippingItSilencesTheCheck() throws IOException {
        // Clearing the skip record re-enables the automatic prompt that AppTest otherwise
        // silences.
        prefs("app_update_skip").edit().clear().commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppUpdateDialog dialog = waitForDialog(null);
        assertEquals("发现新版本 1.0.37", dialog.tvTitle.getText().toString());
        assertEquals("听力字幕支持逐句循环\n修复若干问题", dialog.tvContent.getText().toString());
        click(dialog.getWindow().getDecorView(), "跳过此版本");
        assertFalse(dialog.isShowing());
        // Skipping stores the offered version code, 137, which silences later automatic checks for
        // that version.
        assertEquals(137, prefs("app_update_skip").getInt("skipped_version_code", -1));

        // A file of another version marks when the next check has its answer: it is removed then.
        File stale = new File(context().getExternalFilesDir("Download"), "update/siliuji-update-130-0.apk");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[] {1});
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the second check", () -> !stale.exists());
        idle();
        // The second check opened no new dialog, so the latest is still the first, dismissed one.
        assertTrue(updateDialog() == dialog);
    }

    @Test
    public void checkingForUpdatesDownloadsVerifiesAndInstallsTheNewVersion() throws IOException {
        MainActivity main = mineTab();
        AppUpdateDialog dialog = check(main, null);
        click(dialog.getWindow().getDecorView(), "立即更新");

        ShadowDownloadManager.ShadowRequest request = request();
        byte[] apk = fetch(request.getUri());
        // The download lands in a .part file, which marks it as not yet verified.
        assertTrue(request.getDestination().getPath().endsWith(".apk.part"));
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(apk.length);
        // Half of the total bytes gives the "50%" progress text, e.g. 1000 of 2000 bytes.
        request.setBytesSoFar(apk.length / 2);
        idleFor(800);
        assertEquals("50%", dialog.tvProgress.getText().toString());

        finishDownload(request, apk);
        waitUntil("the verified APK", () -> showsIn(dialog, "立即安装"));
        // The install step is only exercised with the permission to request package installs
        // granted.
        shadowOf(context().getPackageManager()).setCanRequestPackageInstalls(true);
        click(dialog.getWindow().getDecorView(), "立即安装");

        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ixdalix.kaoyan.fileprovider", install.getData().getAuthority());
        // The installer reads the package through a content URI, so the intent must grant read
        // permission on it.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(dialog.apkFile.isFile());
    }

    @Test
    public void withTheLatestVersionTheManualCheckSaysSo() {
        // An installed version equal to the server's 137 means nothing newer is offered.
        installedVersion(137);
        click(mineTab(), "检查更新");
        waitUntil("the answer", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The answer is only a toast; no update dialog was opened.
        assertEquals(null, updateDialog());
    }

    @Test
    public void anUpdateForcedOnAnOldVersionIgnoresTheSkipAndCannotBeDismissed() {
        installedVersion(120); // below the server's minVersionCode; 137 stays skipped (AppTest)
        Robolectric.buildActivity(MainActivity.class).setup();
        AppUpdateDialog dialog = waitForDialog(null);
        // A forced update offers upgrade and has no skip button.
        assertTrue(showsIn(dialog, "立即升级"));
        assertFalse(showsIn(dialog, "跳过此版本"));
        // Back does not dismiss a forced dialog.
        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isShowing());

        click(dialog.getWindow().getDecorView(), "立即升级");
        request().setStatus(DownloadManager.STATUS_RUNNING);
        idleFor(800);
        // A forced download also hides the cancel button once it is running.
        assertFalse(showsIn(dialog, "取消下载"));
    }

    @Test
    public void aDownloadWhoseChecksumDiffersIsDiscarded() throws IOException {
        AppUpdateDialog dialog = check(mineTab(), null);
        click(dialog.getWindow().getDecorView(), "立即更新");
        ShadowDownloadManager.ShadowRequest request = request();
        byte[] apk = fetch(request.getUri());
        apk[10] ^= 1; // the first entry's time: still a whole package of that version, of that size
        finishDownload(request, apk);

        waitUntil("the check", () -> "安装包校验失败，请重新下载".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed check the dialog offers the update button again, so the user can retry.
        assertTrue(showsIn(dialog, "立即更新"));
        assertFalse(dialog.getTargetApkFile().exists());
        assertFalse(dialog.getPartialFile().exists());
        // The stored download id is removed together with both files.
        assertEquals(-1, prefs("app_update_download").getLong("download_id", -1));
    }

    @Test
    public void aSavedApkIsReusedWithoutDownloadingAndADamagedOneIsDropped() throws IOException {
        MainActivity main = mineTab();
        AppUpdateDialog first = check(main, null);
        File saved = first.getTargetApkFile();
        // The first dialog is dismissed so the next check opens a new one.
        first.dismiss();
        saved.getParentFile().mkdirs();

        // Four bytes that begin like a zip archive but are not a whole package; the check must
        // reject and delete them.
        Files.write(saved.toPath(), new byte[] {'P', 'K', 3, 4});
        // Passing first as previous makes the wait ignore the old dialog until a new one appears.
        AppUpdateDialog damaged = check(main, first);
        waitUntil("the damaged file is dropped", () -> !saved.exists());
        idle();
        assertTrue(showsIn(damaged, "立即更新"));
        damaged.dismiss();

        // A complete, valid package at the target path lets the next check skip the download
        // entirely.
        Files.write(saved.toPath(), fetch(Uri.parse(api + "app/update/apk")));
        AppUpdateDialog reused = check(main, damaged);
        waitUntil("the saved APK is verified", () -> showsIn(reused, "立即安装"));
        // No download id was stored, which shows nothing was queued.
        assertEquals(-1, prefs("app_update_download").getLong("download_id", -1));
        assertTrue(saved.isFile());
    }
}
