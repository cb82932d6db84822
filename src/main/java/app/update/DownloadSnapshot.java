/*
 * Immutable value for one DownloadManager row as read by AppUpdateDownloader.queryDownload: id,
 * status, bytes downloaded so far, total size and reason. equals and hashCode both cover all five
 * fields, so two snapshots compare equal only when every column matched.
 */
package app.update;

public final class DownloadSnapshot {
    public final long downloadedBytes;
    public final long id;
    public final int reason;
    public final int status;
    /**
     * Taken from the total_size column, independently of downloadedBytes, which comes from
     * bytes_so_far.
     */
    public final long totalBytes;

    public DownloadSnapshot(long id, int status, long downloadedBytes, long totalBytes, int reason) {
        this.id = id;
        this.status = status;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.reason = reason;
    }

    @Override
    public final int hashCode() {
        // Folds id, status, downloadedBytes, totalBytes and reason in that order with multiplier
        // 31, matching the fields that equals compares.
        return Integer.hashCode(this.reason) + ((Long.hashCode(this.totalBytes) + ((Long.hashCode(this.downloadedBytes) + ((Integer.hashCode(this.status) + (Long.hashCode(this.id) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadSnapshot)) {
            return false;
        }
        DownloadSnapshot downloadSnapshot = (DownloadSnapshot) obj;
        if (this.id != downloadSnapshot.id) {
            return false;
        }
        if (this.status != downloadSnapshot.status) {
            return false;
        }
        if (this.downloadedBytes != downloadSnapshot.downloadedBytes) {
            return false;
        }
        if (this.totalBytes != downloadSnapshot.totalBytes) {
            return false;
        }
        return this.reason == downloadSnapshot.reason;
    }

    @Override
    public final String toString() {
        return "AppUpdateDownloadSnapshot(id=" + this.id + ", status=" + this.status + ", downloadedBytes=" + this.downloadedBytes + ", totalBytes=" + this.totalBytes + ", reason=" + this.reason + ')';
    }
}
