/*
 * Runs the update check as a suspend extension: the network call and the stale-file cleanup run on
 * Dispatchers.IO, and the toasts and the dialog run back on the caller's dispatcher. Each failure
 * path returns early, so only a newer, not-skipped version on a live screen reaches the dialog.
 */
package app.update

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.core.content.pm.PackageInfoCompat
import com.ixdalix.kaoyan.util.AuthRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app update check (UpdateCheckTask: manual from "check for updates", automatic on the main
 * screen's first resume): the server is asked about the installed version; a newer one opens
 * AppUpdateDialog. The automatic check ([manual] false) stays silent and skips the version the
 * user chose to skip (unless the update is forced); the manual one reports "latest" and errors.
 * Update files left from other versions are removed on the way.
 */
suspend fun Context.checkAppUpdate(manual: Boolean) {
    val installed = installedVersionCode()
    val response = try {
        withContext(Dispatchers.IO) { AuthRepository.getApiService().checkUpdate(installed) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (manual) Toast.makeText(this, "检查更新失败，请检查网络后重试", Toast.LENGTH_SHORT).show()
        return
    }
    val info = response.data
    if (response.code != 0 || info == null) {
        if (manual) Toast.makeText(this, response.msg.ifBlank { "检查更新失败，请稍后重试" }, Toast.LENGTH_SHORT).show()
        return
    }
    // A missing versionCode counts as 0, so it is never newer; hasUpdate true with versionCode 5
    // against installed 7 is not newer either.
    val newer = info.hasUpdate && (info.versionCode ?: 0) > installed
    @Suppress("UNCHECKED_CAST")
    withContext(Dispatchers.IO, DeleteStaleApksJob(applicationContext, newer, info, null) as suspend CoroutineScope.() -> Any?)
    if (!newer) {
        if (manual) Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show()
        return
    }
    if (!manual && !info.forceUpdate) {
        // A missing preference reads as -1, and a null info.versionCode never equals the stored
        // Int, so in those cases the dialog is shown.
        val skipped = applicationContext.getSharedPreferences("app_update_skip", Context.MODE_PRIVATE)
            .getInt("skipped_version_code", -1)
        if (skipped == info.versionCode) return
    }
    // The screen may have closed while the server answered.
    if (this is Activity && (isFinishing || isDestroyed)) return
    AppUpdateDialog(this, info).show()
}

private fun Context.installedVersionCode(): Int =
    PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toInt()
