package download

/**
 * Set while a passage is being opened through AccessGuardTask.guard (the access check and the
 * download of the paper behind it); guard clears it when it ends, whatever the outcome.
 */
object DownloadFiles {
    @Volatile
    @JvmStatic
    var isDownloading = false
}
