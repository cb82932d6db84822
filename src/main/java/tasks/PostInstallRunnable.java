/*
 * Every kind falls into the single default branch. That branch casts target to AppUpdateDialog and
 * calls installDownloadedApk, so the kind value never changes what runs.
 */
package tasks;

import app.update.AppUpdateDialog;

/**
 * Kind 18 installs the downloaded update once the install permission has been granted.
 */
public final class PostInstallRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public PostInstallRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                ((AppUpdateDialog) target).installDownloadedApk();
                return;
        }
    }
}
