package com.ixdalix.kaoyan.util

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.io.File
import java.security.MessageDigest

class SpeechPrefetchJob(
    private val context: Context,
    private val voice: String,
    private val text: String,
    private val passageId: String?,
    private val requestId: Long,
    private val speed: Float,
    private val onStart: () -> Unit,
    private val onComplete: () -> Unit,
    private val onFailure: () -> Unit,
) {
    suspend operator fun invoke() {
        // Look up the clip index only when nothing is cached for this voice and text and a passageId
        // exists. A failed fetch falls through to the cache lookup below.
        if (CetSpeechPlayer.findCachedClip(context, voice, text) == null && !passageId.isNullOrBlank()) {
            try {
                val response = AuthRepository.getApiService().fetchSpeech(passageId)
                if (response.code == 0) {
                    CetSpeechPlayer.storeClipIndex(context, response.data)
                }
            } catch (e: Exception) {
                // Fall back to whatever clip is already cached.
            }
        }
        // Without the voice's own clip, the default voice's clip of the same sentence is played.
        val primaryClip = CetSpeechPlayer.findCachedClip(context, voice, text)
        val clip = primaryClip
            ?: CetSpeechPlayer.findCachedClip(context, "bf_emma", text)
        val audioFile = clip?.let { candidate ->
            synchronized(CetSpeechPlayer.clipCache) {
                val audioUrl = System.getProperty("kaoyan.api", "https://api-prod.example/app-api/").toHttpUrl().resolve(candidate.url)!!.toString()
                val digest = MessageDigest.getInstance("SHA-256").digest(audioUrl.toByteArray())
                // The SHA-256 hex of the URL is 64 characters, so the same URL always maps to the
                // same cache file.
                val fileName = "cet_audio_speech_" + digest.joinToString("") { "%02x".format(it) } + ".mp3"
                val outputFile = File(context.cacheDir, fileName)
                // Reuse a download that is still running or whose file is still on disk.
                if (CetSpeechPlayer.clipCache[audioUrl].let { it != null && (!it.isCompleted || outputFile.isFile) }) {
                    return@synchronized CetSpeechPlayer.clipCache[audioUrl]!!
                }
                CetSpeechPlayer.scope.async {
                    (AudioDownloadTask(outputFile, audioUrl, null) as suspend CoroutineScope.() -> File?)(this)
                }.also {
                    CetSpeechPlayer.clipCache[audioUrl] = it
                }
            }.await()
        }
        // SpeakClipJob runs on the main thread and receives clip and audioFile even when they are
        // null.
        withContext(Dispatchers.Main) {
            (SpeakClipJob(
                requestId,
                clip,
                audioFile,
                primaryClip,
                voice,
                context,
                speed,
                text,
                onStart,
                onComplete,
                onFailure,
                null,
            ) as suspend CoroutineScope.() -> Unit)(this)
        }
    }
}
