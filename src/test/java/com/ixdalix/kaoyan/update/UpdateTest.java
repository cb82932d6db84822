package com.ixdalix.kaoyan.update;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.ui.cet.MainActivity;

import org.junit.Before;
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

/** App update: the automatic and manual checks, the dialog, download, validation and install. */
public class UpdateTest extends AppTest {

    @Before
    public void noSkippedVersion() {
        prefs("app_update_skip").edit().clear().commit();
    }

    private static AppUpdateDialog updateDialog() {
        return ShadowDialog.getLatestDialog() instanceof AppUpdateDialog ? (AppUpdateDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static AppUpdateDialog waitForDialog() {
        waitUntil("the update dialog", () -> updateDialog() != null && updateDialog().isShowing());
        return updateDialog();
    }

    private static void idleFor(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theFirstResumeOffersTheNewVersionAndSkippingItSilencesTheCheck() throws IOException {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppUpdateDialog dialog = waitForDialog();
        assertEquals("发现新版本 1.0.37", dialog.tvTitle.getText().toString());
        assertEquals("听力字幕支持逐句循环\n修复若干问题", dialog.tvContent.getText().toString());
        click(dialog.getWindow().getDecorView(), "跳过此版本");
        assertFalse(dialog.isShowing());
        assertEquals(137, prefs("app_update_skip").getInt("skipped_version_code", -1));

        // A file of another version marks when the next check has its answer: it is removed then.
        File stale = new File(context().getExternalFilesDir("Download"), "update/siliuji-update-130-0.apk");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[] {1});
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the second check", () -> !stale.exists());
        idle();
        assertTrue(updateDialog() == dialog);
    }

    /** The stand-in DownloadManager's request of the app's download, as the host service would hold it. */
    private static ShadowDownloadManager.ShadowRequest request() {
        long id = prefs("app_update_download").getLong("download_id", -1);
        DownloadManager manager = context().getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertNotNull("a download is enqueued", request);
        return shadowOf(request);
    }

    /** Finishes the download as the host service would: the file where the app asked, status successful. */
    private static void finishDownload(ShadowDownloadManager.ShadowRequest request, byte[] bytes) throws IOException {
        Files.write(new File(request.getDestination().getPath()).toPath(), bytes);
        request.setBytesSoFar(bytes.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        idleFor(800);
    }

    private static byte[] fetch(Uri uri) throws IOException {
        try (InputStream in = new URL(uri.toString()).openStream()) {
            return in.readAllBytes();
        }
    }

    private MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.view.ViewGroup) main.findViewById(2131230833)).getChildAt(2).performClick();
        waitUntil("the Mine tab", () -> shows(main, "检查更新"));
        return main;
    }

    @Test
    public void checkingForUpdatesDownloadsVerifiesAndInstallsTheNewVersion() throws IOException {
        prefs("app_update_skip").edit().putInt("skipped_version_code", 137).commit();
        MainActivity main = mineTab();
        click(main, "检查更新");
        AppUpdateDialog dialog = waitForDialog();
        click(dialog.getWindow().getDecorView(), "立即更新");

        ShadowDownloadManager.ShadowRequest request = request();
        byte[] apk = fetch(request.getUri());
        assertTrue(request.getDestination().getPath().endsWith(".apk.part"));
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(apk.length);
        request.setBytesSoFar(apk.length / 2);
        idleFor(800);
        assertEquals("50%", dialog.tvProgress.getText().toString());

        finishDownload(request, apk);
        waitUntil("the verified APK", () -> find(dialog.getWindow().getDecorView(), "立即安装") != null);
        shadowOf(context().getPackageManager()).setCanRequestPackageInstalls(true);
        click(dialog.getWindow().getDecorView(), "立即安装");

        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ixdalix.kaoyan.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(dialog.apkFile.isFile());
    }

    private static void installedVersion(int code) {
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).setLongVersionCode(code);
    }

    private static boolean showsIn(AppUpdateDialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text) != null;
    }

    private static AppUpdateDialog checkAgain(MainActivity main, AppUpdateDialog previous) {
        click(main, "检查更新");
        waitUntil("a new update dialog", () -> updateDialog() != previous && updateDialog().isShowing());
        return updateDialog();
    }

    @Test
    public void withTheLatestVersionTheManualCheckSaysSo() {
        installedVersion(137);
        MainActivity main = mineTab();
        click(main, "检查更新");
        waitUntil("the answer", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, updateDialog());
    }

    @Test
    public void anUpdateForcedOnAnOldVersionIgnoresTheSkipAndCannotBeDismissed() {
        installedVersion(120);
        prefs("app_update_skip").edit().putInt("skipped_version_code", 137).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppUpdateDialog dialog = waitForDialog();
        assertTrue(dialog.forceUpdate);
        assertTrue(showsIn(dialog, "立即升级"));
        assertFalse(showsIn(dialog, "跳过此版本"));
        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isShowing());

        click(dialog.getWindow().getDecorView(), "立即升级");
        request().setStatus(DownloadManager.STATUS_RUNNING);
        idleFor(800);
        assertFalse(showsIn(dialog, "取消下载"));
    }

    @Test
    public void aDownloadWhoseChecksumDiffersIsDiscarded() throws IOException {
        MainActivity main = mineTab();
        click(main, "检查更新");
        AppUpdateDialog dialog = waitForDialog();
        click(dialog.getWindow().getDecorView(), "立即更新");
        ShadowDownloadManager.ShadowRequest request = request();
        byte[] apk = fetch(request.getUri());
        apk[apk.length - 1] ^= 1;
        finishDownload(request, apk);

        waitUntil("the check", () -> "安装包校验失败，请重新下载".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(showsIn(dialog, "立即更新"));
        assertFalse(dialog.getTargetApkFile().exists());
        assertFalse(dialog.getPartialFile().exists());
        assertEquals(-1, prefs("app_update_download").getLong("download_id", -1));
    }

    @Test
    public void aSavedApkIsReusedWithoutDownloadingAndADamagedOneIsDropped() throws IOException {
        MainActivity main = mineTab();
        click(main, "检查更新");
        AppUpdateDialog first = waitForDialog();
        File saved = first.getTargetApkFile();
        first.dismiss();
        saved.getParentFile().mkdirs();

        Files.write(saved.toPath(), new byte[] {'P', 'K', 3, 4});
        AppUpdateDialog damaged = checkAgain(main, first);
        waitUntil("the damaged file is dropped", () -> !saved.exists());
        idle();
        assertTrue(showsIn(damaged, "立即更新"));
        damaged.dismiss();

        Files.write(saved.toPath(), fetch(Uri.parse(api + "app/update/apk")));
        AppUpdateDialog reused = checkAgain(main, damaged);
        waitUntil("the saved APK is verified", () -> showsIn(reused, "立即安装"));
        assertEquals(-1, prefs("app_update_download").getLong("download_id", -1));
        assertTrue(saved.isFile());
    }
}
