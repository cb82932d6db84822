/*
 * A Runnable whose behaviour is picked by kind, with target cast to the matching type when it
 * runs. Kind 17 looks up the download record for the dialog's downloadId and passes the snapshot
 * to the dialog, or reports a failure when no record exists. Any other kind reads the player
 * position of a ListeningActivity, updates the progress and reposts itself every 200 ms while
 * audio plays.
 */
package progress;

import com.ixdalix.kaoyan.ui.cet.ListeningActivity;

import app.update.AppUpdateDialog;
import app.update.DownloadSnapshot;

/**
 * Repeating progress check, chosen by kind. Kind 17 polls the update dialog's download; any other
 * kind (the listening screen, kind 0) moves the listening progress along while audio plays.
 */
public final class ProgressPoller implements Runnable {
    public final int kind;
    public final Object target;

    public ProgressPoller(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 17: {
                AppUpdateDialog dialog = (AppUpdateDialog) target;
                Long downloadId = dialog.downloadId;
                // With no download id yet, or while verification is in progress, this poll ends
                // without touching the dialog.
                if (downloadId == null || dialog.verifying) {
                    return;
                }
                // onDownloadStatus posts the next poll while the download runs.
                DownloadSnapshot snapshot = dialog.getRecordStore().queryDownload(downloadId);
                if (snapshot == null) {
                    dialog.onDownloadFailed(null);
                } else {
                    dialog.onDownloadStatus(snapshot, false);
                }
                return;
            }
            default: {
                ListeningActivity activity = (ListeningActivity) target;
                // With no player or a seek in progress, the runnable returns without reposting, so
                // the 200 ms chain stops until something posts it again.
                if (activity.player == null || activity.isSeeking) {
                    return;
                }
                int position = (int) activity.player.getCurrentPosition();
                // Reaching the end of the section pauses there, as if the audio had ended.
                if (activity.sectionEndMs > 0 && position >= activity.sectionEndMs) {
                    activity.player.pause();
                    activity.updatePlayIcon(false);
                    activity.setKeepScreenOn(false);
                    // Progress shows exactly sectionEndMs rather than the overshoot position, and
                    // no repost follows.
                    activity.updateProgress(activity.sectionEndMs);
                    return;
                }
                activity.updateProgress(position);
                if (activity.player.isPlaying()) {
                    activity.handler.postDelayed(this, 200L);
                }
                return;
            }
        }
    }
}
