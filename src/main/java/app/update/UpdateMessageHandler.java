/*
 * Applies results posted by the download and validation tasks to the dialog. Codes 1 and 3 show
 * the install state, code 2 shows a toast and the idle state, and code 4 falls back to the current
 * download record or to idle.
 */
package app.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateMessageHandler implements Handler.Callback {
    public final Context context;
    public final AppUpdateDialog dialog;

    public UpdateMessageHandler(AppUpdateDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        View decorView;
        Intrinsics.checkNotNullParameter(msg, "msg");
        AppUpdateDialog dialog = this.dialog;
        // Messages that arrive after the dialog is hidden are dropped, but the true return still
        // reports them as handled.
        if (dialog.isShowing()) {
            switch (msg.what) {
                case 1: {
                    dialog.showInstallState();
                    if (msg.arg1 == 1) {
                        Window window = dialog.getWindow();
                        // Auto-install happens only while the dialog window has focus; otherwise
                        // only the install state is shown.
                        if (window != null && (decorView = window.getDecorView()) != null && decorView.hasWindowFocus()) {
                            dialog.installDownloadedApk();
                        }
                    }
                    break;
                }
                case 2: {
                    Object messageObj = msg.obj;
                    String message = "下载失败，请稍后重试";
                    // A non-String obj keeps the default message.
                    if (messageObj instanceof String) {
                        message = (String) messageObj;
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    dialog.showIdleState();
                    break;
                }
                case 3: {
                    dialog.showInstallState();
                    if (msg.arg1 == 1) {
                        Window window = dialog.getWindow();
                        // The same focus rule as code 1 applies here.
                        if (window != null && (decorView = window.getDecorView()) != null && decorView.hasWindowFocus()) {
                            dialog.installDownloadedApk();
                        }
                    }
                    break;
                }
                case 4: {
                    DownloadSnapshot snapshot = dialog.getRecordStore().query(dialog.updateInfo);
                    // With no record, the partial file is removed and the dialog resets to idle; a
                    // record that is found is shown with true as the second argument.
                    if (snapshot == null) {
                        dialog.downloadId = null;
                        dialog.getPartialFile().delete();
                        dialog.showIdleState();
                    } else {
                        dialog.onDownloadStatus(snapshot, true);
                    }
                    break;
                }
            }
        }
        return true;
    }
}
