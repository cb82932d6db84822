/*
 * Handles the update dialog's buttons, one listener per action code: cancel, start download, skip
 * version, or install. Starting a download first reuses an existing record or an already
 * downloaded target file. Otherwise it checks free space, enqueues into the partial file and
 * starts the progress poller. Results arrive later through the dialog's handler.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

// 按 action 区分按钮：0 取消下载，1 开始下载，2 跳过此版本，其他为安装已下载的安装包。
public final class UpdateDialogClickListener implements View.OnClickListener {
    public final int action;
    public final AppUpdateDialog dialog;

    public UpdateDialogClickListener(AppUpdateDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // This is set first so a running finisher sees the cancel and discards its result
                // instead of reporting it.
                dialog.finishing = true;
                Number downloadId = dialog.downloadId;
                if (downloadId != null) {
                    long requestId = downloadId.longValue();
                    dialog.getRecordStore().remove(requestId);
                }
                dialog.downloadId = null;
                // The partial file is deleted even when no download was recorded.
                dialog.getPartialFile().delete();
                dialog.dismiss();
                return;
            }
            case 1: {
                String apkUrl = dialog.updateInfo.getApkUrl();
                if (apkUrl != null && !kotlin.text.StringsKt.isBlank(apkUrl)) {
                    DownloadSnapshot activeRecord = dialog.getRecordStore().query(dialog.updateInfo);
                    // A download already recorded for this update is shown instead of enqueuing a
                    // second one.
                    if (activeRecord != null) {
                        dialog.onDownloadStatus(activeRecord, false);
                        return;
                    }
                    File targetApk = dialog.getTargetApkFile();
                    dialog.apkFile = targetApk;
                    // An existing target file is passed to verifyAndInstall with autoInstall true
                    // instead of being downloaded again.
                    if (targetApk.isFile()) {
                        dialog.verifyAndInstall(targetApk, true);
                        return;
                    }
                    Object usableBytesResult;
                    try {
                        File parentDir = targetApk.getParentFile();
                        usableBytesResult = parentDir != null ? parentDir.getUsableSpace() : 0L;
                    } catch (Throwable error) {
                        // Any failure while probing free space becomes a Result failure, which is
                        // handled as 0 below.
                        usableBytesResult = ResultKt.createFailure(error);
                    }
                    Long usableBytes = 0L;
                    // If the probe result is a Result.Failure, or there is no parent directory,
                    // availableBytes is 0 and the space check below is skipped.
                    long availableBytes = ((Number) (usableBytesResult instanceof Result.Failure ? usableBytes : usableBytesResult)).longValue();
                    Long apkSize = dialog.updateInfo.getApkSize();
                    // The download needs the APK size plus 10 MiB of headroom. For a 50 MiB APK
                    // (52428800 bytes) the limit is 62914560, so 60000000 usable bytes blocks the
                    // download. The toast then asks for (52428800 + 10485760) / 1024 / 1024 = 60
                    // MB, with the division truncating. An unknown or zero size skips the check.
                    if (apkSize != null && apkSize > 0 && availableBytes > 0 && availableBytes < apkSize + 10 * 1024 * 1024) {
                        Context context = dialog.getContext();
                        Long apkSize2 = dialog.updateInfo.getApkSize();
                        long apkSizeValue = apkSize2 != null ? apkSize2 : 0L;
                        Toast.makeText(context,
                                "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u7ea6 " + (apkSizeValue + 10 * 1024 * 1024) / 1024 / 1024 + " MB \u540e\u91cd\u8bd5",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // This is cleared before enqueuing because an earlier cancel leaves it true,
                    // which would make the finisher drop this download.
                    dialog.finishing = false;
                    try {
                        dialog.downloadId = dialog.getRecordStore().enqueue(dialog.updateInfo, dialog.getPartialFile());
                        dialog.showDownloadingState();
                        TextView tvProgress = dialog.tvProgress;
                        if (tvProgress == null) {
                            // A null tvProgress throws here, which lands in the catch below and
                            // reports failure.
                            Intrinsics.throwUninitializedPropertyAccessException("tvProgress");
                            throw null;
                        }
                        tvProgress.setText("\u6b63\u5728\u8fde\u63a5\u2026");
                        Handler handler = dialog.handler;
                        Runnable poller = dialog.progressCheckTask;
                        // Removing before posting keeps at most one poll pending, and it first
                        // runs 800 ms later.
                        handler.removeCallbacks(poller);
                        handler.postDelayed(poller, 800L);
                        return;
                    } catch (Exception error) {
                        Log.e("AppUpdateDialog", "Unable to enqueue APK download", error);
                        dialog.downloadId = null;
                        // Message 2 makes the handler toast the text and return the dialog to
                        // idle.
                        dialog.handler.obtainMessage(2, "\u65e0\u6cd5\u5f00\u59cb\u4e0b\u8f7d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5").sendToTarget();
                        return;
                    }
                }
                Toast.makeText(dialog.getContext(), "\u4e0b\u8f7d\u5730\u5740\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                return;
            }
            case 2: {
                Number versionCode = dialog.updateInfo.getVersionCode();
                // Without a version code nothing is stored and the dialog just closes.
                if (versionCode != null) {
                    int targetVersion = versionCode.intValue();
                    Context context = dialog.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                    SharedPreferences skipPrefs = context.getApplicationContext().getSharedPreferences("app_update_skip", Context.MODE_PRIVATE);
                    // apply writes asynchronously, and the skipped code replaces any earlier one
                    // under the same key.
                    skipPrefs.edit().putInt("skipped_version_code", targetVersion).apply();
                }
                dialog.dismiss();
                return;
            }
            default:
                dialog.installDownloadedApk();
                return;
        }
    }
}
