package com.ixdalix.kaoyan.util

import android.content.Context
import android.net.Uri
import android.util.Log
import app.account.task.AvatarCropCallback
import com.ixdalix.kaoyan.bean.UserUpdateRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.concurrent.CancellationException

class AvatarUploader(
    // Read by AvatarCompressCoroutine (Java).
    @JvmField
    val context: Context,
    val callback: AvatarCropCallback
) {

    companion object {
        @JvmField
        val ALLOWED_IMAGE_TYPES = setOf("image/jpeg", "image/png", "image/webp")
        @JvmField
        val JPEG_QUALITIES = intArrayOf(85, 75, 65)
    }

    /**
     * Compress → upload → save the returned URL on the user profile.
     * The compressed file is always deleted afterwards.
     */
    suspend fun uploadAvatar(originalUri: Uri) {
        // Declared outside the try so finally can delete it whichever step fails.
        var compressedFile: File? = null
        try {
            compressedFile = withContext(Dispatchers.IO) {
                compressImage(originalUri)
            }

            val fileName = compressedFile.name
            val body = compressedFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
            // The form field name was lost; "file" is used.
            val part = MultipartBody.Part.createFormData("file", fileName, body)

            val resp = AuthRepository.getApiService().uploadAvatar(part)

            val newUrl = resp.data
            // Success needs code 0 and a non-blank URL; otherwise the upload message is reported.
            if (resp.code == 0 && newUrl != null && newUrl.isNotBlank()) {
                val updateResp = AuthRepository.getApiService()
                    .updateUser(UserUpdateRequest(avatar = newUrl))

                // The callback gets the URL only after the profile update also succeeds.
                if (updateResp.code == 0) {
                    callback(newUrl, null)
                } else {
                    callback(null, "保存头像失败: ${updateResp.msg}")
                }
            } else {
                callback(null, "上传失败: ${resp.msg}")
            }
        } catch (e: ImageException) {
            callback(null, e.message ?: "无法处理这张图片")
        } catch (e: CancellationException) {
            // Rethrown before the generic catch so coroutine cancellation is not reported as an
            // upload failure.
            throw e
        } catch (e: Exception) {
            Log.e("AvatarUpload", "上传异常", e)
            callback(null, "头像上传失败，请检查网络后重试")
        } finally {
            // Stays null if compression threw, so nothing is deleted then.
            compressedFile?.delete()
        }
    }

    /**
     * Decodes the picked image, turns it upright, fits it and writes it as a JPEG of at most 2 MB
     * into the cache (AvatarCompressCoroutine). A failure the user can act on is an ImageException.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun compressImage(uri: Uri): File =
        coroutineScope(AvatarCompressCoroutine(this, uri, null) as suspend CoroutineScope.() -> File)
}
