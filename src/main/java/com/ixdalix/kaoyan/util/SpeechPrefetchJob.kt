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
    private val key: String,
    private val voice: String,
    private val audioUrl: String?,
    private val expiryMillis: Long,
    private val speed: Float,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
    private val onComplete: () -> Unit,
) {
    suspend operator fun invoke() {
        // Look up the clip index only when nothing is cached for this key and voice and a URL
        // exists. A failed fetch falls through to the cache lookup below.
        if (CetSpeechPlayer.findCachedClip(context, key, voice) == null && !audioUrl.isNullOrBlank()) {
            try {
                val response = AuthRepository.getApiService().fetchSpeech(audioUrl)
                if (response.code == 0) {
                    CetSpeechPlayer.storeClipIndex(context, response.data)
                }
            } catch (e: Exception) {
                // Fall back to whatever clip is already cached.
            }
        }
        // key holds the voice and voice the sentence (CetSpeechPlayer.speak), so the fallback is
        // the default voice's clip of the same sentence.
        val primaryClip = CetSpeechPlayer.findCachedClip(context, key, voice)
        val clip = primaryClip
            ?: CetSpeechPlayer.findCachedClip(context, "bf_emma", voice)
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
                expiryMillis,
                clip,
                audioFile,
                primaryClip,
                key,
                context,
                speed,
                voice,
                onSuccess,
                onFailure,
                onComplete,
                null,
            ) as suspend CoroutineScope.() -> Unit)(this)
        }
    }
}
