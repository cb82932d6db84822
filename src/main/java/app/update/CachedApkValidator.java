/*
 * Checks an APK already on disk and tells the dialog's handler the outcome. It sends message 3,
 * with arg1 set from autoInstall, when the file is valid; when the check fails or throws, it
 * deletes the file and sends message 4. In every path the dialog's verifying flag is cleared at
 * the end.
 */
package app.update;

import android.util.Log;

import java.io.File;

public final class CachedApkValidator implements Runnable {
    public final AppUpdateDialog dialog;
    public final boolean autoInstall;
    public final File apkFile;

    public CachedApkValidator(AppUpdateDialog dialog, File apkFile, boolean autoInstall) {
        this.dialog = dialog;
        this.apkFile = apkFile;
        this.autoInstall = autoInstall;
    }

    @Override
    public final void run() {
        boolean valid;
        AppUpdateDialog dialog = this.dialog;
        File apkFile = this.apkFile;
        boolean autoInstall = this.autoInstall;
        try {
            valid = dialog.verifyApkFile(apkFile);
            if (valid) {
                dialog.apkFile = apkFile;
                // Marks the record complete for this update so the store reflects the finished
                // file.
                dialog.getRecordStore().complete(dialog.updateInfo);
                // arg1 carries autoInstall, and UpdateMessageHandler only tries to install when it
                // is 1.
                dialog.handler.obtainMessage(3, autoInstall ? 1 : 0, 0).sendToTarget();
            } else {
                apkFile.delete();
                dialog.handler.sendEmptyMessage(4);
            }
        } catch (Exception error) {
            Log.e("AppUpdateDialog", "Cached APK validation failed", error);
            apkFile.delete();
            dialog.handler.sendEmptyMessage(4);
        } finally {
            dialog.verifying = false;
        }
    }
}
