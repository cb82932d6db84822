/*
 * Merges the user's local CET study data (mistakes, favorites, check-in dates, question count and
 * recent reading progress) with the server's copy, saves the result locally and uploads it back.
 * sync checks for a token and a running sync, then fetches user info and study data on the IO
 * dispatcher. It decodes the remote JSON and merges each kind of data with its local store. The
 * session id captured at the start is checked again after each network step, so a session change
 * part way through stops the sync. Exceptions are ignored, and the syncing flag is reset in
 * finally.
 */
package com.ixdalix.kaoyan.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixdalix.kaoyan.bean.CetFavorite
import com.ixdalix.kaoyan.bean.CetMistake
import app.session.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.reflect.Type

object CetSync {
    /**
     * Shared with StudyDataUploader, so uploads are written with the same Gson that decodes the
     * downloads here.
     */
    val gson = Gson()
    /**
     * True while a sync is running; a call made during that time returns at once instead of
     * waiting.
     */
    @Volatile
    private var syncing = false
    /**
     * Type tokens keep the generic element types, so Gson builds typed lists and sets instead of
     * raw maps.
     */
    private val mistakeType = object : TypeToken<List<CetMistake>>() {}.type
    private val favoriteType = object : TypeToken<List<CetFavorite>>() {}.type
    private val dateType = object : TypeToken<Set<String>>() {}.type
    private val progressType = object : TypeToken<List<RecentUnit>>() {}.type

    /**
     * Gives null for null or blank input and for any parse exception, so callers treat a missing
     * or broken remote field like an empty one through orEmpty.
     */
    private fun fromJsonOrNull(value: String?, type: Type): Any? =
        try {
            if (value.isNullOrBlank()) null else gson.fromJson<Any>(value, type)
        } catch (e: Exception) {
            null
        }


    /**
     * A missing session id becomes an empty string, so it can still be compared with the id
     * captured at the start.
     */
    private fun currentSessionId(context: Context) = SessionManager.getInstance(context)
        .sessionId
        .orEmpty()

    @Suppress("UNCHECKED_CAST")
    suspend fun sync(context: Context) {
        // Without a token the user is not signed in, and nothing is fetched.
        if (SessionManager.getInstance(context).token.isNullOrBlank()) return
        if (syncing) return
        syncing = true
        // Captured before any network call and compared after each one to see whether the session
        // changed meanwhile.
        val sessionId = currentSessionId(context)
        try {
            val userResponse = withContext(Dispatchers.IO) { UserInfoSync()() }
            val remoteId = userResponse.data?.id
            // Stops when the response is an error, carries no id, or arrives after the session
            // changed, so one session's results are not stored under another.
            if (userResponse.code != 0 || remoteId == null || sessionId != currentSessionId(context)) return

            UserIdStore.saveUserId(context, remoteId)
            val studyResponse = withContext(Dispatchers.IO) { StudyDataSync()() }

            if (studyResponse.code != 0 || sessionId != currentSessionId(context)) return

            val remote = studyResponse.data

            val remoteMistakes = (fromJsonOrNull(remote?.mistakesJson, mistakeType) as List<CetMistake>?).orEmpty()
            val remoteFavorites = (fromJsonOrNull(remote?.favoritesJson, favoriteType) as List<CetFavorite>?).orEmpty()
            val remoteDates = (fromJsonOrNull(remote?.studyDatesJson, dateType) as Set<String>?).orEmpty()
            val remoteCount = remote?.questionCount ?: 0
            val remoteProgress = (fromJsonOrNull(remote?.progressJson, progressType) as List<RecentUnit>?).orEmpty()

            val mistakes = CetMistakeStore.mergeMistakes(
                remoteMistakes,
                CetMistakeStore.getMistakes(context),
            )
            val favorites = CetFavoriteStore.mergeFavorites(
                remoteFavorites,
                CetFavoriteStore.getFavorites(context),
            )
            // Local dates come first and remote ones are appended; the linked set keeps that order
            // and drops duplicates.
            val dates = (CetCheckinStore.loadDates(context) + remoteDates)
                .toCollection(linkedSetOf())
            val localCount = context.getSharedPreferences("cet_checkin", Context.MODE_PRIVATE)
                .getInt("qcount", 0)
            // Takes the larger count instead of adding them: local 40 and remote 35 give 40, so
            // repeated syncs do not keep inflating it.
            val count = maxOf(localCount, remoteCount)
            val progress = ReadingProgress.mergeRecent(
                ReadingProgress.loadRecent(context),
                remoteProgress,
            )

            // The merged data is saved locally even when the upload below is skipped.
            CetMistakeStore.saveMistakes(context, mistakes)
            CetFavoriteStore.saveFavorites(context, favorites)
            CetCheckinStore.saveDates(context, dates)
            context.getSharedPreferences("cet_checkin", Context.MODE_PRIVATE)
                .edit()
                .putInt("qcount", count)
                .apply()
            ReadingProgress.saveRecent(
                context,
                progress,
            )

            // Uploads only if the session is still the one the sync started with.
            if (sessionId == currentSessionId(context)) {
                withContext(Dispatchers.IO) {
                    StudyDataUploader(
                        mistakes,
                        favorites,
                        dates,
                        count,
                        progress,
                    )()
                }
            }
        } catch (e: Exception) {
            // Sync failures are ignored.
        } finally {
            syncing = false
        }
    }
}
