/*
 * Validates a finished download's partial file, moves it to the target APK path, and reports back
 * through the dialog's handler. Message 1 means ready, with arg1 set from autoInstall, and message
 * 2 carries failure text. The dialog's finishing flag, which the cancel button sets, is checked
 * between steps so a cancelled dialog gets no result. The verifying flag is cleared on every exit.
 */
package app.update;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class ApkDownloadFinisher implements Runnable {
    public final AppUpdateDialog dialog;
    public final boolean autoInstall;
    public final long downloadId;

    public ApkDownloadFinisher(AppUpdateDialog dialog, long downloadId, boolean autoInstall) {
        this.dialog = dialog;
        this.downloadId = downloadId;
        this.autoInstall = autoInstall;
    }

    @Override
    public final void run() {
        AppUpdateDialog dialog = this.dialog;
        long downloadId = this.downloadId;
        boolean autoInstall = this.autoInstall;
        File partialFile = dialog.getPartialFile();
        File targetApkFile = dialog.getTargetApkFile();
        try {
            // This is checked again after verification and after the move, since the flag can be
            // set while this runs; returning here still runs the finally block.
            if (dialog.finishing) {
                return;
            }
            if (!dialog.verifyApkFile(partialFile)) {
                throw new IllegalStateException("Downloaded APK validation failed");
            }
            if (dialog.finishing) {
                return;
            }
            // Clears any older target file so the rename or copy replaces it.
            targetApkFile.delete();
            // 重命名失败时改为复制后删除临时文件
            if (!partialFile.renameTo(targetApkFile)) {
                FileInputStream input = new FileInputStream(partialFile);
                try {
                    FileOutputStream output = new FileOutputStream(targetApkFile);
                    try {
                        kotlin.io.ByteStreamsKt.copyTo(input, output, 8192);
                    } catch (Throwable error) {
                        // closeFinally closes the stream and keeps the copy error as the one
                        // rethrown.
                        kotlin.io.CloseableKt.closeFinally(output, error);
                        throw error;
                    }
                    output.close();
                } catch (Throwable error) {
                    kotlin.io.CloseableKt.closeFinally(input, error);
                    throw error;
                }
                input.close();
                partialFile.delete();
            }
            // A cancel that came during the move also discards the finished file.
            if (dialog.finishing) {
                targetApkFile.delete();
                return;
            }
            dialog.apkFile = targetApkFile;
            // Drops the download record so later status queries no longer find this download.
            dialog.getRecordStore().remove(downloadId);
            dialog.downloadId = null;
            dialog.handler.obtainMessage(1, autoInstall ? 1 : 0, 0).sendToTarget();
        } catch (Exception error) {
            Log.e("AppUpdateDialog", "Downloaded APK validation failed", error);
            partialFile.delete();
            targetApkFile.delete();
            dialog.getRecordStore().remove(downloadId);
            dialog.downloadId = null;
            dialog.handler.obtainMessage(2, "\u5b89\u88c5\u5305\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d").sendToTarget();
        } finally {
            dialog.verifying = false;
        }
    }
}
