/*
 * Runs the avatar change flow for ChangeAvatarActivity: a picked image is cropped with uCrop,
 * uploaded, and the new avatar url is stored and returned to the caller. With mode 0,
 * onActivityResult takes the picked Uri, makes a cache file and launches the crop screen through
 * the activity's cropLauncher. With any other mode it takes the crop ActivityResult and starts the
 * upload in the activity's lifecycleScope. invoke is the upload completion handler. Steps share
 * the activity's avatarFile, which holds the pending crop output, and its uploading flag, which
 * blocks overlapping picks and uploads.
 */
package app.account.task

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.ixdalix.kaoyan.KaoyanApplication
import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.ui.me.ChangeAvatarActivity
import com.ixdalix.kaoyan.util.AvatarUploader
import kotlinx.coroutines.launch
import java.io.File

/**
 * mode only picks how onActivityResult reads its output; the instance built with mode 2 is handed
 * to AvatarUploader, which can call it as a (url, error) function.
 */
class AvatarCropCallback(
    private val activity: ChangeAvatarActivity,
    private val mode: Int
) : ActivityResultCallback<Any?>, (String?, String?) -> Unit {

    override fun onActivityResult(output: Any?) {
        when (mode) {
            0 -> {
                // ── pickImageLauncher ──
                val uri = output as Uri? ?: return

                val activity = this.activity
                // A non-null avatarFile means a crop is already pending, so a second pick is
                // dropped and at most one crop file is in flight.
                if (activity.uploading || activity.avatarFile != null) return

                val cropFile = runCatching {
                    // If the file cannot be created, avatarFile stays null, so the next pick is
                    // still accepted.
                    File.createTempFile("avatar_crop_", ".jpg", activity.cacheDir)
                }.onFailure { e ->
                    Log.e("ChangeAvatarActivity", "创建头像裁剪缓存失败", e)
                    Toast.makeText(activity, "暂时无法裁剪图片，请重试", Toast.LENGTH_SHORT).show()
                }.getOrNull() ?: return

                // Stored before launch so the crop result branch can find this file and delete it.
                activity.avatarFile = cropFile

                // Output is JPEG at quality 90, the crop frame is fixed because FreeStyleCrop is
                // false, and the dimmed layer is drawn as a circle.
                val cropOptions = Bundle().apply {
                    putString("com.yalantis.ucrop.UcropToolbarTitleText", "裁剪头像")
                    putInt("com.yalantis.ucrop.ToolbarColor",
                        ContextCompat.getColor(activity, R.color.bg_card))
                    putInt("com.yalantis.ucrop.UcropToolbarWidgetColor",
                        Color.WHITE)
                    putBoolean("com.yalantis.ucrop.StatusBarLight", false)
                    putBoolean("com.yalantis.ucrop.NavigationBarLight", false)
                    putInt("com.yalantis.ucrop.UcropColorControlsWidgetActive",
                        ContextCompat.getColor(activity, R.color.bg_card))
                    putString("com.yalantis.ucrop.CompressionFormatName", Bitmap.CompressFormat.JPEG.name)
                    putInt("com.yalantis.ucrop.CompressionQuality", 90)
                    putBoolean("com.yalantis.ucrop.CircleDimmedLayer", true)
                    putBoolean("com.yalantis.ucrop.FreeStyleCrop", false)
                    putBoolean("com.yalantis.ucrop.ShowCropGrid", true)
                }

                runCatching {
                    val outputUri = Uri.fromFile(cropFile)
                    val uCropIntent = Intent()
                    val bundle = Bundle().apply {
                        putParcelable("com.yalantis.ucrop.InputUri", uri)
                        putParcelable("com.yalantis.ucrop.OutputUri", outputUri)
                        // A 1:1 ratio with both max sizes at 1080 gives a square of at most 1080
                        // by 1080 pixels.
                        putFloat("com.yalantis.ucrop.AspectRatioX", 1f)
                        putFloat("com.yalantis.ucrop.AspectRatioY", 1f)
                        putInt("com.yalantis.ucrop.MaxSizeX", 1080)
                        putInt("com.yalantis.ucrop.MaxSizeY", 1080)
                        // Merged after the input, output, ratio and size entries; none of these
                        // keys repeat, so nothing is overwritten.
                        putAll(cropOptions)
                    }
                    uCropIntent.setClass(activity, UCropActivity::class.java)
                    uCropIntent.putExtras(bundle)
                    activity.cropLauncher.launch(uCropIntent)
                }.onFailure { e ->
                    Log.e("ChangeAvatarActivity", "打开头像裁剪页失败", e)
                    // Undoes the earlier assignment so the guard above does not reject every later
                    // pick after a failed launch.
                    activity.avatarFile = null
                    cropFile.delete()
                    Toast.makeText(activity, "无法打开这张图片，请换一张重试", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                // ── cropLauncher ──
                val result = output as ActivityResult
                val crop = this.activity
                val cropFile = crop.avatarFile
                // Cleared before the result code is checked, so OK, error and cancel all unblock
                // the next pick; the local copy is deleted in each branch.
                crop.avatarFile = null

                when (result.resultCode) {
                    Activity.RESULT_OK -> {
                        val cropped = result.data?.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")
                        if (cropped == null) {
                            cropFile?.delete()
                            Toast.makeText(crop, "裁剪结果读取失败，请重试", Toast.LENGTH_SHORT).show()
                            return
                        }
                        // An upload already running makes this crop unused, so its file is
                        // discarded.
                        if (crop.uploading) {
                            cropFile?.delete()
                            return
                        }
                        // Set before the coroutine starts so a crop result arriving meanwhile sees
                        // the flag and is dropped.
                        crop.setUploading(true)
                        crop.lifecycleScope.launch {
                            try {
                                AvatarUploader(
                                    crop,
                                    AvatarCropCallback(crop, 2)
                                ).uploadAvatar(cropped)
                            } finally {
                                // Runs whether uploadAvatar returns or throws, so the cache file
                                // is removed on every exit.
                                cropFile?.delete()
                            }
                        }
                    }
                    UCrop.RESULT_ERROR -> {
                        val error = result.data?.getSerializableExtra("com.yalantis.ucrop.Error") as Throwable?
                        Log.e("ChangeAvatarActivity", "裁剪头像失败", error)
                        cropFile?.delete()
                        Toast.makeText(crop, "无法处理这张图片，请换一张重试", Toast.LENGTH_SHORT).show()
                    }
                    else -> cropFile?.delete()
                }
            }
        }
    }

    // Upload finished: receives the new avatar url or an error message
    override fun invoke(url: String?, error: String?) {
        // Cleared first so both the error and the success path re-enable new picks.
        this.activity.setUploading(false)

        if (error != null) {
            Log.e("ChangeAvatarActivity", "上传头像失败: $error")
            Toast.makeText(this.activity, error, Toast.LENGTH_SHORT).show()
        } else {
            // A null url becomes an empty string, used for the cached user, the refresh and the
            // result intent.
            val avatarUrl = url.orEmpty()
            // If there is no current user the safe call leaves it null.
            KaoyanApplication.currentUser = KaoyanApplication.currentUser?.copy(avatar = avatarUrl)
            this.activity.lifecycleScope.launch {
                refreshUserInfo(this@AvatarCropCallback.activity, avatarUrl)
            }
            // The caller reads the new url from the extra_avatar_url extra.
            this.activity.setResult(
                Activity.RESULT_OK,
                Intent().putExtra("extra_avatar_url", avatarUrl)
            )
            Toast.makeText(this.activity, "头像已更新", Toast.LENGTH_SHORT).show()
        }
    }
}
