/*
 * Tracks a single APK download for an app update through Android's DownloadManager, keeping its id
 * and a session key in the "app_update_download" preferences. enqueueDownload cancels whatever
 * download is recorded, starts a new one and records it. getDownloadSnapshot reads progress back
 * only while the recorded session still matches the update passed in, and otherwise drops the
 * record. The short methods near the end forward to these, and every path that forgets a download
 * goes through clearPrefs so both keys are removed together.
 */
package app.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.ixdalix.kaoyan.bean.AppUpdateInfo;

import java.io.File;

import kotlin.io.CloseableKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AppUpdateDownloader {
    public final Context context;
    public final DownloadManager downloadManager;
    /**
     * Holds at most one record: download_id (-1 when absent) and session, the key built by
     * buildSessionKey.
     */
    public final SharedPreferences prefs;

    public AppUpdateDownloader(Context context) {
        this.context = context.getApplicationContext();
        this.downloadManager = this.context.getSystemService(DownloadManager.class);
        this.prefs = this.context.getSharedPreferences("app_update_download", 0);
    }

    public final DownloadSnapshot getDownloadSnapshot(AppUpdateInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        long d = this.prefs.getLong("download_id", -1L);
        if (d == -1) {
            return null;
        }
        // A different session means the recorded download is for another update, so it is removed
        // from DownloadManager as well as forgotten rather than reported.
        if (!Intrinsics.areEqual(this.prefs.getString("session", null), buildSessionKey(info))) {
            this.downloadManager.remove(d);
            clearPrefs();
            return null;
        }
        DownloadSnapshot snapshot = queryDownload(d);
        // No row for the id means DownloadManager no longer knows it; the stale record is cleared
        // so later calls stop at the first check.
        if (snapshot == null) {
            clearPrefs();
            return null;
        }
        return snapshot;
    }

    public final void clearSessionIfMatches(AppUpdateInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        if (!Intrinsics.areEqual(this.prefs.getString("session", null), buildSessionKey(info))) {
            return;
        }
        cancelStoredDownload();
    }

    public final long enqueueDownload(AppUpdateInfo info, File target) {
        Intrinsics.checkNotNullParameter(info, "info");
        // Runs first so a new download replaces the recorded one; a null URL below still throws
        // after this cancel and after target is deleted.
        cancelStoredDownload();
        File parentDir = target.getParentFile();
        if (parentDir != null) {
            parentDir.mkdirs();
        }
        target.delete();
        String apkUrl = info.getApkUrl();
        if (apkUrl == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        Uri apkUri = Uri.parse(apkUrl);
        String versionName = info.getVersionName();
        // DownloadManager writes to update/ plus target's file name under the app's external
        // Downloads files directory, and a null version name becomes empty in the title. The
        // request allows metered and roaming networks and shows a notification.
        DownloadManager.Request request = new DownloadManager.Request(apkUri).setTitle("\u56db\u516d\u7ea7\u667a\u5b66 " + (versionName == null ? "" : versionName) + " 更新").setDescription("正在下载新版本").setMimeType("application/vnd.android.package-archive").setAllowedOverMetered(true).setAllowedOverRoaming(true).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE).setDestinationInExternalFilesDir(this.context, Environment.DIRECTORY_DOWNLOADS, "update/" + target.getName());
        long id = this.downloadManager.enqueue(request);
        // commit() writes synchronously, so the id and session are stored before the id is
        // returned to the caller.
        this.prefs.edit().putLong("download_id", id).putString("session", buildSessionKey(info)).commit();
        return id;
    }

    public final void removeDownload(long downloadId) {
        this.downloadManager.remove(downloadId);
        // Only the recorded id clears the preferences; removing any other id leaves the record in
        // place.
        if (this.prefs.getLong("download_id", -1L) == downloadId) {
            clearPrefs();
        }
    }

    public final void cancelStoredDownload() {
        long d = this.prefs.getLong("download_id", -1L);
        if (d != -1) {
            this.downloadManager.remove(d);
        }
        // Clears both keys even when no id was stored.
        clearPrefs();
    }

    public final DownloadSnapshot queryDownload(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = this.downloadManager.query(query);
        if (cursor == null) {
            return null;
        }
        DownloadSnapshot snapshot;
        try {
            if (!cursor.moveToFirst()) {
                snapshot = null;
            } else {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing;
                // status and reason are kept as DownloadManager's raw integers.
                snapshot = new DownloadSnapshot(downloadId, cursor.getInt(cursor.getColumnIndexOrThrow("status")), cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far")), cursor.getLong(cursor.getColumnIndexOrThrow("total_size")), cursor.getInt(cursor.getColumnIndexOrThrow("reason")));
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                // Closes the cursor on the failure path, adding any close error to th as
                // suppressed; the normal path closes it below.
                CloseableKt.closeFinally(cursor, th);
            }
        }
        cursor.close();
        return snapshot;
    }

    public final void clearPrefs() {
        this.prefs.edit().remove("download_id").remove("session").commit();
    }

    // The names the dialog and its helpers use.

    /** The recorded download of this update, if DownloadManager still has it (getDownloadSnapshot). */
    public final DownloadSnapshot query(AppUpdateInfo info) {
        return getDownloadSnapshot(info);
    }

    /** The APK of this update is in place: its download record is dropped (clearSessionIfMatches). */
    public final void complete(AppUpdateInfo info) {
        clearSessionIfMatches(info);
    }

    public final long enqueue(AppUpdateInfo info, File target) {
        return enqueueDownload(info, target);
    }

    public final void remove(long downloadId) {
        removeDownload(downloadId);
    }

    // Identifies an update so a stored download can be matched to it; missing values count as empty.
    public static String buildSessionKey(AppUpdateInfo info) {
        Integer versionCode = info.getVersionCode();
        String code = versionCode != null ? versionCode.toString() : "";
        String versionName = info.getVersionName();
        if (versionName == null) {
            versionName = "";
        }
        String apkUrl = info.getApkUrl();
        if (apkUrl == null) {
            apkUrl = "";
        }
        Long apkSize = info.getApkSize();
        String size = apkSize != null ? apkSize.toString() : "";
        String sha256 = info.getSha256();
        // Fields join with "|" in this order: for versionCode 12, name "1.2", URL u, size 2048 and
        // no hash the key is "12|1.2|u|2048|". Any changed field yields a new key, so
        // getDownloadSnapshot discards the older download.
        return CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{code, versionName, apkUrl, size, sha256 != null ? sha256 : ""}), "|", "", "", -1, "...", null);
    }
}
