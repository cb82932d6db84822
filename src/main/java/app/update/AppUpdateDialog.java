/*
 * Runs an in-app update inside a dialog: it shows the release title and changelog, follows a
 * download through snapshots from the lazily created AppUpdateDownloader, checks the finished
 * APK's size, SHA-256, package name and version code, and hands it to the system installer.
 * onCreate must run first, because it binds every view field and the state methods throw if a view
 * is still null. At creation it checks for an already downloaded APK first, then for a download
 * snapshot, and otherwise shows the idle layout. Progress is polled every 800 ms on the
 * main-thread handler, while verification runs on a new thread guarded by the verifying flag.
 * Three layouts stand for the idle, downloading and install steps, and forceUpdate hides both
 * cancel buttons and blocks back and cancel.
 */
package app.update;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import kotlin.ranges.RangesKt;
import c4.DownloadFiles;

import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.bean.AppUpdateInfo;
import com.ixdalix.kaoyan.util.ByteFormatter;
import com.ixdalix.kaoyan.util.ProviderFactory;

import kotlin.io.CloseableKt;
import tasks.PostInstallRunnable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import android.content.pm.PackageManager;
import kotlin.text.StringsKt;
import progress.ProgressPoller;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialog that downloads, verifies and installs an app update.
 */
public final class AppUpdateDialog extends Dialog {
    /**
     * Supplies the title, changelog, expected size, SHA-256 and version code used for display and
     * verification, and is the source of the session key that names the APK file.
     */
    public final AppUpdateInfo updateInfo;
    /**
     * Read once in the constructor, so a dialog keeps the same forced or optional mode for its
     * whole life.
     */
    public final boolean forceUpdate;
    /**
     * Built from a ProviderFactory on first use; getRecordStore casts its value to
     * AppUpdateDownloader.
     */
    public final Lazy downloader;
    /**
     * Bound to the main looper, so the progress poll and the post-install runnable run on the UI
     * thread and may touch views.
     */
    public final Handler handler;
    /**
     * Reposted with an 800 ms delay by onDownloadStatus and onWindowFocusChanged. Every state
     * change and dismiss removes it first, so at most one copy is ever queued.
     */
    public final ProgressPoller progressCheckTask;
    /**
     * Id of the download being followed, or null when none is active. onBackPressed and
     * onWindowFocusChanged treat a non-null value as a running download.
     */
    public Long downloadId;
    /**
     * Set before a verification thread starts. While it is true, both completion paths return at
     * once, so one APK is never checked twice at the same time.
     */
    public volatile boolean verifying;
    public volatile boolean pendingFlag;
    /** Set when the user cancels the download, so a finisher already running drops its APK. */
    public volatile boolean finishing;

    /**
     * Path of the finished APK that installDownloadedApk checks again and installs. It is set to
     * null when that check fails and the file is deleted.
     */
    public File apkFile;
    /**
     * True while the user is sent to grant permission to install unknown apps. When focus returns
     * and the permission is granted, onWindowFocusChanged resumes the install.
     */
    public boolean installPermissionPending;

    /**
     * Bound in onCreate. Each use is preceded by a null check that throws, so calling any state
     * method before onCreate fails.
     */
    public TextView tvTitle;
    public TextView tvContent;
    public TextView tvBtn;
    public TextView tvCancel;
    public TextView tvKnow;
    public TextView tvProgress;
    public ImageView ivBg;
    public LinearLayout llBefore;
    public LinearLayout llAfter;
    public LinearLayout llFinish;
    public ProgressBar progressBar;
    public TextView tvCancelDownloading;

    /**
     * Only stores state and builds helpers here. The downloader itself is not created until
     * getRecordStore is first called.
     */
    public AppUpdateDialog(Context context, AppUpdateInfo updateInfo) {
        super(context, R.style.Theme_UpdateDialog);
        this.updateInfo = updateInfo;
        this.forceUpdate = updateInfo.getForceUpdate();
        ProviderFactory providerFactory = new ProviderFactory(context, 5);
        this.downloader = LazyKt.lazy(providerFactory);
        this.progressCheckTask = new ProgressPoller(17, this);
        this.handler = new Handler(Looper.getMainLooper(), new UpdateMessageHandler(this, context));
    }

    /**
     * Each call returns the same lazily created instance.
     */
    public final AppUpdateDownloader getRecordStore() {
        return (AppUpdateDownloader) this.downloader.getValue();
    }

    /**
     * Binds the views, fills the title, changelog and button labels, and picks the starting state:
     * a complete APK on disk goes to verification without auto-install, a known download resumes
     * from its snapshot, and anything else clears stale partial data and shows the idle layout.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_app_update);
        boolean force = this.forceUpdate;
        // A forced update cannot be cancelled with back or a tap outside, and onBackPressed adds
        // its own checks on top of this.
        this.setCancelable(!force);
        this.setCanceledOnTouchOutside(false);
        this.tvTitle = (TextView) this.findViewById(2131231381);
        this.tvContent = (TextView) this.findViewById(2131231333);
        this.tvBtn = (TextView) this.findViewById(2131231328);
        this.tvCancel = (TextView) this.findViewById(2131231330);
        this.tvKnow = (TextView) this.findViewById(2131231337);
        this.tvProgress = (TextView) this.findViewById(2131231364);
        this.ivBg = (ImageView) this.findViewById(2131231024);
        this.llBefore = (LinearLayout) this.findViewById(2131231050);
        this.llAfter = (LinearLayout) this.findViewById(2131231049);
        this.llFinish = (LinearLayout) this.findViewById(2131231051);
        this.progressBar = (ProgressBar) this.findViewById(2131231055);
        this.tvCancelDownloading = (TextView) this.findViewById(2131231331);

        TextView titleView = this.tvTitle;
        if (titleView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTitle");
            throw null;
        }
        String title = this.updateInfo.getTitle();
        // A blank server title counts as missing, so whitespace alone falls back to the default
        // text for the mode.
        if (title != null && StringsKt.isBlank(title)) {
            title = null;
        }
        if (title == null) {
            if (force) {
                title = "重要版本更新";
            } else {
                title = "发现新版本";
            }
        }
        titleView.setText(title);

        TextView contentView = this.tvContent;
        if (contentView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvContent");
            throw null;
        }
        // The same blank-to-null rule applies to the changelog, with a separate default for forced
        // and optional updates.
        String content = this.updateInfo.getContent();
        if (content != null && StringsKt.isBlank(content)) {
            content = null;
        }
        if (content == null) {
            if (force) {
                content = "本次更新包含重要优化，请先完成更新后继续使用。";
            } else {
                content = "修复已知问题，优化使用体验。";
            }
        }

        // Split the changelog on commas, semicolons and newlines and show one trimmed item per line.
        Pattern separator = Pattern.compile("[,，;；\\n]+");
        // The pattern is greedy, so a run such as ";;\n" is one separator: "A，B;;\nC" splits into
        // A, B and C.
        Intrinsics.checkNotNullExpressionValue(separator, "compile(...)");
        Matcher matcher = separator.matcher(content);
        Iterable parts;
        // With no separator at all, the whole text becomes a single item.
        if (!matcher.find()) {
            parts = CollectionsKt.listOf(content.toString());
        } else {
            // Adds each slice between matches, then the tail after the last match. Input that
            // starts or ends with a separator yields empty pieces, which are filtered out below.
            ArrayList<String> pieces = new ArrayList<>(10);
            int index = 0;
            do {
                pieces.add(content.subSequence(index, matcher.start()).toString());
                index = matcher.end();
            } while (matcher.find());
            pieces.add(content.subSequence(index, content.length()).toString());
            parts = pieces;
        }

        ArrayList<String> lines = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
        for (String part : (Iterable<String>) parts) {
            // Trims every piece, so "A,  ,B" gives "A", "" and "B" before the empty item is
            // dropped.
            lines.add(StringsKt.trim((CharSequence) part).toString());
        }
        ArrayList<String> nonEmptyLines = new ArrayList<>();
        int size = lines.size();
        int position = 0;
        while (position < size) {
            String line = lines.get(position);
            position++;
            if (line.length() > 0) {
                nonEmptyLines.add(line);
            }
        }
        // A limit of -1 means no truncation, so every non-empty item appears, each on its own
        // line.
        contentView.setText(CollectionsKt.joinToString(nonEmptyLines, "\n", "", "", -1, "...", null));

        TextView btnView = this.tvBtn;
        if (btnView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvBtn");
            throw null;
        }
        btnView.setText(force ? "立即升级" : "立即更新");
        TextView cancelView = this.tvCancel;
        if (cancelView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvCancel");
            throw null;
        }
        cancelView.setText("跳过此版本");

        // In forced mode both cancel buttons are hidden and a different background image is used.
        // The optional branch sets both buttons back to visible explicitly.
        if (force) {
            if (this.tvCancel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvCancel");
                throw null;
            }
            this.tvCancel.setVisibility(8);
            if (this.tvCancelDownloading == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvCancelDownloading");
                throw null;
            }
            this.tvCancelDownloading.setVisibility(8);
            if (this.ivBg == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ivBg");
                throw null;
            }
            this.ivBg.setImageResource(2131623936);
        } else {
            if (this.tvCancel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvCancel");
                throw null;
            }
            this.tvCancel.setVisibility(0);
            if (this.tvCancelDownloading == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvCancelDownloading");
                throw null;
            }
            this.tvCancelDownloading.setVisibility(0);
            if (this.ivBg == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ivBg");
                throw null;
            }
            this.ivBg.setImageResource(2131623937);
        }

        if (this.tvBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvBtn");
            throw null;
        }
        // The index passed to each listener selects the action for its button: 1 for the main
        // button, 2 for skip, 3 for the install-state button and 0 for cancelling a download.
        this.tvBtn.setOnClickListener(new UpdateDialogClickListener(this, 1));
        if (this.tvCancel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvCancel");
            throw null;
        }
        this.tvCancel.setOnClickListener(new UpdateDialogClickListener(this, 2));
        if (this.tvKnow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvKnow");
            throw null;
        }
        this.tvKnow.setOnClickListener(new UpdateDialogClickListener(this, 3));
        if (this.tvCancelDownloading == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvCancelDownloading");
            throw null;
        }
        this.tvCancelDownloading.setOnClickListener(new UpdateDialogClickListener(this, 0));

        // The name depends only on the update info, so an APK completed in an earlier session is
        // found here without any download record.
        File targetFile = this.getTargetApkFile();
        this.apkFile = targetFile;
        if (targetFile.isFile()) {
            // The false flag stops installation from starting on its own when the dialog merely
            // reopens over a finished file.
            this.verifyAndInstall(targetFile, false);
            return;
        }
        DownloadSnapshot snapshot = this.getRecordStore().getDownloadSnapshot(this.updateInfo);
        if (snapshot == null) {
            this.downloadId = null;
            // With no snapshot, any leftover .part file cannot be resumed, so it is deleted before
            // the idle layout is shown.
            this.getPartialFile().delete();
            this.showIdleState();
            return;
        }
        // restoredOnBind is true, so a download found already complete is verified but not
        // installed automatically.
        this.onDownloadStatus(snapshot, true);
    }

    /**
     * Routes one snapshot: statuses 1, 2 and 4 update the progress display and reschedule the
     * poll, 8 starts verification of the completed file, and any other status is handled as a
     * failure.
     */
    public final void onDownloadStatus(DownloadSnapshot snapshot, boolean restoredOnBind) {
        this.downloadId = snapshot.id;
        int status = snapshot.status;
        if (status != 1 && status != 2 && status != 4) {
            if (status == 8) {
                this.handler.removeCallbacks(this.progressCheckTask);
                long completedId = snapshot.id;
                // Completion seen through polling installs automatically once verified. Completion
                // found while restoring at dialog creation only verifies.
                boolean autoInstall = !restoredOnBind;
                // Checked after the poll is removed, so a second completion snapshot during
                // verification does nothing and never starts a second finisher thread.
                if (this.verifying) {
                    return;
                }
                this.verifying = true;
                this.showDownloadingState();
                if (this.progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                    throw null;
                }
                this.progressBar.setIndeterminate(false);
                if (this.progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                    throw null;
                }
                this.progressBar.setProgress(100);
                if (this.tvProgress == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvProgress");
                    throw null;
                }
                this.tvProgress.setText("100% · 正在校验");
                // The finisher gets the completed download id and runs off the UI thread, so
                // hashing a large file does not block the dialog.
                new Thread(new ApkDownloadFinisher(this, completedId, autoInstall)).start();
                return;
            }
            this.onDownloadFailed(snapshot);
            return;
        }

        // Status 4 keeps the progress layout but adds a waiting-for-network note to the text.
        this.showDownloadingState();
        long totalBytes = snapshot.totalBytes;
        Integer percent;
        // An unknown or zero total makes percent null, which gives an indeterminate bar and a
        // connecting or waiting message instead of a number.
        if (totalBytes <= 0L) {
            percent = null;
        } else {
            // Computed in double and clamped: 3,000,000 of 12,000,000 bytes gives 25, and a count
            // above the total gives 100.
            percent = RangesKt.coerceIn((int) (snapshot.downloadedBytes * 100.0 / totalBytes), 0, 100);
        }

        if (this.progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        this.progressBar.setIndeterminate(percent == null);
        status = snapshot.status;
        if (percent == null) {
            if (this.tvProgress == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvProgress");
                throw null;
            }
            this.tvProgress.setText(status == 4 ? "等待网络，稍后自动继续" : "正在连接…");
        } else {
            if (this.progressBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            this.progressBar.setProgress(percent.intValue());
            if (this.tvProgress == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvProgress");
                throw null;
            }
            this.tvProgress.setText(status == 4 ? percent + "% · 等待网络" : percent + "%");
        }

        // Removing before posting keeps a single poll queued even when snapshots arrive faster
        // than 800 ms.
        Handler mainHandler = this.handler;
        ProgressPoller poller = this.progressCheckTask;
        mainHandler.removeCallbacks(poller);
        mainHandler.postDelayed(poller, 800L);
    }

    /**
     * Accepts null, in which case the stored downloadId is used and the reason is unknown, which
     * leads to the generic network message.
     */
    public final void onDownloadFailed(DownloadSnapshot snapshot) {
        this.handler.removeCallbacks(this.progressCheckTask);
        Long failedId;
        if (snapshot != null) {
            failedId = snapshot.id;
        } else {
            failedId = this.downloadId;
        }

        // Drops the failed download's record so the next start begins fresh. The partial file is
        // deleted below for the same reason.
        if (failedId != null) {
            this.getRecordStore().removeDownload(failedId);
        }

        this.downloadId = null;
        this.getPartialFile().delete();
        Log.w("AppUpdateDialog",
                "APK download failed, reason=" + String.valueOf(snapshot != null ? Integer.valueOf(snapshot.reason) : null));
        Context context = this.getContext();
        Integer reason = snapshot != null ? snapshot.reason : null;

        Long apkSize = this.updateInfo.getApkSize();
        String message;
        // Reasons are tested in order: 401 or 403 means the link has expired, 404 or 410 means the
        // package is unavailable, 500–599 means the server is busy, and the other codes are
        // grouped into storage, interruption and address messages.
        if ((reason == null || reason.intValue() != 401) && (reason == null || reason.intValue() != 403)) {
            if ((reason == null || reason.intValue() != 404) && (reason == null || reason.intValue() != 410)) {
                // Only the upper bound is read from the range. The lower bound of 500 is written
                // out in the comparison.
                IntRange serverErrors = new IntRange(500, 599);
                if (reason != null) {
                    int code = reason.intValue();
                    // This branch shows its toast and idle state itself and returns, with the same
                    // effect as the shared ending below.
                    if (500 <= code && code <= serverErrors.getLast()) {
                        message = "下载服务繁忙，请稍后重试";
                        Toast.makeText(context, message, 1).show();
                        this.showIdleState();
                        return;
                    }
                }

                if (reason != null && reason.intValue() == 1006) {
                    long sizeBytes;
                    if (apkSize != null) {
                        sizeBytes = apkSize.longValue();
                    } else {
                        sizeBytes = 0L;
                    }

                    // Ask for the APK size plus 10 MB of headroom, in MB.
                    long unit = 1024;
                    // Integer division rounds down: 52,428,800 bytes plus 10,485,760 gives
                    // 62,914,560, which is 60 MB. With no known size the message asks for 10 MB.
                    message = "存储空间不足，请清理约 " + (sizeBytes + 10485760L) / unit / unit + " MB 后重试";
                } else if (reason != null && reason.intValue() == 1007) {
                    message = "存储暂不可用，请检查存储空间后重试";
                } else if (reason != null && reason.intValue() == 1001) {
                    message = "存储暂不可用，请检查存储空间后重试";
                } else if (reason != null && reason.intValue() == 1004) {
                    message = "下载中断，请检查网络后重试";
                } else if (reason != null && reason.intValue() == 1008) {
                    message = "下载中断，请检查网络后重试";
                } else if ((reason == null || reason.intValue() != 1005) && (reason == null || reason.intValue() != 1002)) {
                    message = "下载失败，请检查网络后重试";
                } else {
                    message = "下载地址异常，请稍后重试";
                }
            } else {
                message = "安装包暂时不可用，请稍后重试";
            }
        } else {
            message = "下载链接已失效，请重新打开 App 后再试";
        }

        Toast.makeText(context, message, 1).show();
        this.showIdleState();
    }

    /**
     * Checks the file again before every install attempt, because it may have been replaced or
     * changed since the last check.
     */
    public final void installDownloadedApk() {
        File apk = this.apkFile;
        if (apk != null && apk.exists()) {
            // A file that fails the check is deleted and forgotten, so the next attempt downloads
            // it again instead of reusing a bad copy.
            if (!this.verifyApkFile(apk)) {
                apk.delete();
                this.apkFile = null;
                Toast.makeText(this.getContext(), "安装包校验失败，请重新下载", 0).show();
                this.showIdleState();
            } else if (Build.VERSION.SDK_INT >= 26 && !this.getContext().getPackageManager().canRequestPackageInstalls()) {
                this.installPermissionPending = true;
                this.showInstallState();

                try {
                    this.getContext().startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                            Uri.parse("package:" + this.getContext().getPackageName())).addFlags(268435456));
                    Toast.makeText(this.getContext(), "请允许安装未知应用，返回后将继续安装", 1).show();
                } catch (ActivityNotFoundException notFound) {
                    // If the settings page cannot be opened, the pending flag is cleared so
                    // returning to the dialog does not trigger an install that cannot succeed.
                    this.installPermissionPending = false;
                    Toast.makeText(this.getContext(), "无法打开安装授权页，请在系统设置中授权", 1).show();
                }

            } else {
                this.installPermissionPending = false;
                Intent installIntent = new Intent("android.intent.action.VIEW");
                installIntent.addFlags(268435456);
                // The authority is the package name followed by ".fileprovider", which must match
                // a FileProvider declared for this app, otherwise getUriForFile throws.
                Uri apkUri = FileProvider.getUriForFile(this.getContext(), this.getContext().getPackageName() + ".fileprovider", apk);
                Intrinsics.checkNotNullExpressionValue(apkUri, "getUriForFile(...)");
                installIntent.addFlags(1);
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");

                // Each outcome leaves the install layout showing, so the user can tap to try again
                // after a missing installer or a refused install.
                try {
                    this.getContext().startActivity(installIntent);
                    this.showInstallState();
                } catch (ActivityNotFoundException notFound) {
                    Toast.makeText(this.getContext(), "系统中没有可用的安装程序", 1).show();
                    this.showInstallState();
                } catch (SecurityException denied) {
                    Toast.makeText(this.getContext(), "系统阻止了安装，请检查安装权限", 1).show();
                    this.showInstallState();
                }
            }
        } else {
            Toast.makeText(this.getContext(), "安装包不存在", 0).show();
        }
    }

    /**
     * Returns true only when every check passes: a non-empty file, a matching size when a positive
     * size is known, a matching SHA-256 when one is given, a parsable archive with this app's
     * package name, and a matching version code when one is given.
     */
    public final boolean verifyApkFile(File file) {
        try {
            if (file.isFile() && file.length() > 0L) {
                Long apkSize = this.updateInfo.getApkSize();
                // A null or non-positive expected size skips the length check rather than failing
                // it.
                if (apkSize == null || apkSize <= 0L || file.length() == apkSize.longValue()) {
                    String sha256 = this.updateInfo.getSha256();
                    String expectedHash;
                    if (sha256 != null) {
                        // Trimmed so stray spaces from the server do not cause a mismatch. A blank
                        // value skips hashing.
                        expectedHash = StringsKt.trim((CharSequence) sha256).toString();
                    } else {
                        expectedHash = null;
                    }

                    if (expectedHash != null && expectedHash.length() != 0) {
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        // Reads in 8192-byte chunks, so memory use stays the same whatever the APK
                        // size.
                        FileInputStream stream = new FileInputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            while (true) {
                                int read = stream.read(buffer);
                                if (read <= 0) {
                                    break;
                                }
                                digest.update(buffer, 0, read);
                            }
                        } catch (Throwable readError) {
                            // On a read error the stream is closed with the error attached before
                            // it is rethrown. On success it is closed just after the loop.
                            try {
                                throw readError;
                            } finally {
                                CloseableKt.closeFinally(stream, readError);
                            }
                        }
                        stream.close();
                        byte[] hash = digest.digest();
                        Intrinsics.checkNotNullExpressionValue(hash, "digest(...)");
                        // Compare the file's hex digest with the expected one, ignoring case.
                        if (!ArraysKt.joinToString(hash, "", "", "", -1, "...", new ByteFormatter(6)).equalsIgnoreCase(expectedHash)) {
                            return false;
                        }
                    }

                    int sdkInt = Build.VERSION.SDK_INT;
                    PackageInfo archiveInfo;
                    // API 33 and above take a PackageInfoFlags object, while older levels take the
                    // plain int flags overload.
                    if (sdkInt >= 33) {
                        archiveInfo = this.getContext().getPackageManager()
                                .getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.PackageInfoFlags.of(0L));
                    } else {
                        archiveInfo = this.getContext().getPackageManager()
                                .getPackageArchiveInfo(file.getAbsolutePath(), 0);
                    }

                    // An archive that cannot be parsed, or that belongs to another package, fails
                    // the check.
                    if (archiveInfo != null && Intrinsics.areEqual(archiveInfo.packageName, this.getContext().getPackageName())) {
                        long archiveVersion = sdkInt >= 28 ? archiveInfo.getLongVersionCode() : archiveInfo.versionCode;
                        Number versionCode = this.updateInfo.getVersionCode();
                        // The server version code is compared by its int value against the
                        // archive's long version code. A missing server value accepts any version.
                        if (versionCode == null || archiveVersion == versionCode.intValue()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Throwable error) {
            // Any failure, including IO and missing-algorithm errors, is rethrown unchecked
            // instead of being reported as false.
            throw sneakyThrow(error);
        }
    }

    /**
     * Verifies a file already on disk. It uses the same guard and progress display as the
     * completion path, but runs a CachedApkValidator instead of the download finisher.
     */
    public final void verifyAndInstall(File file, boolean autoInstall) {
        if (this.verifying) {
            return;
        }
        this.verifying = true;
        this.showDownloadingState();
        if (this.progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        this.progressBar.setIndeterminate(false);
        if (this.progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        this.progressBar.setProgress(100);
        if (this.tvProgress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvProgress");
            throw null;
        }
        this.tvProgress.setText("正在校验安装包…");
        // Passes autoInstall through, so the validator decides whether to go on to install once
        // the file passes.
        new Thread(new CachedApkValidator(this, file, autoInstall)).start();
    }

    /**
     * Stopping the poll before dismissing keeps a queued poll from running against a closed
     * dialog, and clearing the window flag releases keep-screen-on.
     */
    @Override
    public final void dismiss() {
        this.handler.removeCallbacks(this.progressCheckTask);
        this.setKeepScreenOn(false);
        super.dismiss();
    }

    /**
     * Does nothing when the dialog has no window.
     */
    public final void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            Window window = this.getWindow();
            if (window != null) {
                window.addFlags(128);
                return;
            }
        } else {
            Window window = this.getWindow();
            if (window != null) {
                window.clearFlags(128);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back closes the dialog only when the update is optional, no download or verification is
        // active, and the downloading layout is not showing.
        if (!this.forceUpdate && this.downloadId == null && !this.verifying) {
            LinearLayout afterLayout = this.llAfter;
            if (afterLayout == null || afterLayout.getVisibility() != 0) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Depends only on the session key of the update info, so every dialog for the same update
     * resolves to the same file.
     */
    public final File getTargetApkFile() {
        Context context = this.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        File downloadDir = DownloadFiles.getDownloadDir(context);
        String fileName = DownloadFiles.APK_PREFIX + DownloadFiles.sessionKey(this.updateInfo) + ".apk";
        return new File(downloadDir, fileName);
    }

    /**
     * The .part file sits next to the target, so "x.apk" gives "x.apk.part".
     */
    public final File getPartialFile() {
        File targetFile = this.getTargetApkFile();
        return new File(targetFile.getParentFile(), targetFile.getName() + ".part");
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Restarts polling after the user returns, for example from the settings page or another
        // app, so the progress catches up.
        if (hasFocus && this.downloadId != null && !this.verifying) {
            Handler mainHandler = this.handler;
            ProgressPoller poller = this.progressCheckTask;
            mainHandler.removeCallbacks(poller);
            mainHandler.postDelayed(poller, 800L);
        }

        // Below API 26 no grant is needed. From API 26 the install resumes only if the user
        // actually granted permission, otherwise the flag stays set for the next focus change.
        if (hasFocus && this.installPermissionPending && (Build.VERSION.SDK_INT < 26 || this.getContext().getPackageManager().canRequestPackageInstalls())) {
            this.installPermissionPending = false;
            this.handler.post(new PostInstallRunnable(18, this));
        }
    }

    /**
     * Resets the bar to a determinate 0 and puts back the mode's start label, so a failed or
     * cancelled attempt starts from a clean display.
     */
    public final void showIdleState() {
        this.handler.removeCallbacks(this.progressCheckTask);
        this.setKeepScreenOn(false);
        if (this.llBefore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llBefore");
            throw null;
        }
        this.llBefore.setVisibility(0);
        if (this.llAfter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llAfter");
            throw null;
        }
        this.llAfter.setVisibility(8);
        if (this.llFinish == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llFinish");
            throw null;
        }
        this.llFinish.setVisibility(8);
        if (this.progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        this.progressBar.setIndeterminate(false);
        if (this.progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        this.progressBar.setProgress(0);
        if (this.tvProgress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvProgress");
            throw null;
        }
        this.tvProgress.setText("0%");
        if (this.tvBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvBtn");
            throw null;
        }
        this.tvBtn.setText(this.forceUpdate ? "立即升级" : "立即更新");
    }

    /**
     * Also stops polling and keep-screen-on, because nothing is downloading once an APK is ready
     * to install.
     */
    public final void showInstallState() {
        this.handler.removeCallbacks(this.progressCheckTask);
        this.setKeepScreenOn(false);
        if (this.llBefore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llBefore");
            throw null;
        }
        this.llBefore.setVisibility(8);
        if (this.llAfter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llAfter");
            throw null;
        }
        this.llAfter.setVisibility(8);
        if (this.llFinish == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llFinish");
            throw null;
        }
        this.llFinish.setVisibility(0);
        if (this.tvKnow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvKnow");
            throw null;
        }
        this.tvKnow.setText("立即安装");
    }

    /**
     * Does not stop the poll, so progress updates continue while this layout is shown.
     */
    public final void showDownloadingState() {
        this.setKeepScreenOn(true);
        if (this.llBefore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llBefore");
            throw null;
        }
        this.llBefore.setVisibility(8);
        if (this.llAfter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llAfter");
            throw null;
        }
        this.llAfter.setVisibility(0);
        if (this.llFinish == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llFinish");
            throw null;
        }
        this.llFinish.setVisibility(8);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
