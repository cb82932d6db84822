/*
 * Packs many unrelated callbacks into one class. Each interface method casts the constructor's
 * target to the type it needs and acts on it, while invoke and onActivityResult also branch on
 * kind. The Media3-side methods forward data to player or metrics listeners, build track choices,
 * score codecs and map FLAC time to sample positions. The UI-side methods resume screens after a
 * login or picker result, turn IME content commits into received content, and apply system-bar
 * insets to margins. Only kind and target are held, so a kind and target that don't match fail
 * with a ClassCastException when the callback first runs.
 */
package app.dispatch

import androidx.media3.exoplayer.analytics.AnalyticsListener
import analytics.PlaybackMetricsListener

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputContentInfo
import android.widget.FrameLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope

import app.login.coroutine.AuthSession
import auth.AuthStatus

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import codec.CodecScorer


import codes.StatusMapper

import com.google.common.collect.ImmutableList

import com.mobile.auth.gatewayauth.AuthUIControlClickListener
import com.ixdalix.kaoyan.ui.cet.CetReviewActivity
import com.ixdalix.kaoyan.ui.cet.CetStatsActivity
import com.ixdalix.kaoyan.ui.cet.CetTypeListActivity
import com.ixdalix.kaoyan.ui.cet.MainActivity
import com.ixdalix.kaoyan.ui.cet.PaperDetailActivity
import com.ixdalix.kaoyan.ui.me.AccountInfoActivity

import androidx.core.view.ContentInfoCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat


import androidx.media3.extractor.CeaUtil
import androidx.media3.extractor.FlacStreamMetadata
import extract.TimeConverter
import androidx.media3.extractor.TrackOutput

import androidx.media3.common.util.Consumer

import androidx.core.view.inputmethod.InputContentInfoCompat
import input.OutputGroup

import androidx.core.view.inputmethod.InputConnectionCompat

import kotlinx.coroutines.launch

import androidx.media3.common.Metadata
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Format
import androidx.media3.common.TrackGroup


import androidx.media3.exoplayer.DecoderCounters
import playback.PlayerHolder

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import selection.TrackChoice
import selection.TrackChoiceFactory

import app.session.SessionManager

import androidx.media3.common.text.CueGroup

import app.cet.async.CetPaperListFragment as PaperListScreen
import app.cet.async.ThemeViews

import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.Util
import util.TimedDataConsumer


/** Shared callback whose behaviour is chosen by [kind] and applied to [target]. */
class TaggedDispatcher(
    val kind: Int,
    val target: Any?
) : TimeConverter, Consumer<Any?>, ListenerSet.Event<Any?>, InputConnectionCompat.OnCommitContentListener, TimedDataConsumer,
    ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener, AuthUIControlClickListener, CodecScorer, TrackChoiceFactory {

    // The event time is not needed by any of the handlers.
    constructor(eventTime: AnalyticsListener.EventTime, target: Any?, kind: Int) : this(kind, target)

    /**
     * Kind 15 has no branch in invoke, so the receiver is only cast to PlaybackMetricsListener;
     * the eventTime and time arguments are dropped.
     */
    constructor(eventTime: AnalyticsListener.EventTime, target: Any?, time: Long) : this(15, target)

    /**
     * Every value must be a Metadata.Entry; anything else fails the cast before the builder is touched.
     */
    override fun accept(value: Any) {
        // Entries are appended to the builder in the order they arrive.
        val result = value as Metadata.Entry
        (target as ImmutableList.Builder<Metadata.Entry>).add(result)
    }

    /**
     * The argument is the listener that receives the event, and the kind picks which callback it
     * gets.
     */
    override fun invoke(listener: Any) {
        // Kinds 6 to 11 need a Player.Listener and kinds 13 and 14 a PlaybackMetricsListener; any
        // other listener type throws on the cast.
        when (kind) {
            6 -> (listener as Player.Listener).onPlaybackParametersChanged(target as PlaybackParameters)
            7 -> (listener as Player.Listener).onMetadata(target as Metadata)
            8 -> (listener as Player.Listener).onCues(target as CueGroup)
            // Unlike kind 6, the parameters come from the holder's current state settings rather
            // than being passed in directly.
            9 -> (listener as Player.Listener).onPlaybackParametersChanged((target as PlayerHolder).state.settings)
            10 -> (listener as Player.Listener).onMediaMetadataChanged(target as MediaMetadata)
            11 -> (listener as Player.Listener).onCues(target as List<androidx.media3.common.text.Cue>)
            // A null target is allowed here and clears the pending error.
            13 -> (listener as PlaybackMetricsListener).pendingError = target as PlaybackException?
            14 -> {
                val output = listener as PlaybackMetricsListener
                val counters = target as DecoderCounters
                // The counts accumulate across events, so each DecoderCounters snapshot adds to
                // the running totals instead of replacing them.
                output.droppedFrames += counters.droppedBufferCount
                output.playedFrames += counters.renderedOutputBufferCount
            }
            // Events the metrics listener does not handle.
            else -> listener as PlaybackMetricsListener
        }
    }

    override fun toTargetTime(timeUs: Long): Long {
        val streamMetadata = target as FlacStreamMetadata
        // Converts microseconds to a sample index and clamps it to the stream. For example,
        // 2,000,000 µs at 44,100 Hz gives 88,200, which becomes 88,199 if totalSamples is 88,200;
        // negative times clamp to 0.
        return Util.constrainValue(timeUs * streamMetadata.sampleRate / 1000000L, 0L, streamMetadata.totalSamples - 1L)
    }

    override fun score(codec: Any?): Int {
        val info = codec as MediaCodecInfo
        val format = target as Format
        // Returns 1 for a codec that is functionally supported for the target format and 0
        // otherwise.
        return if (info.isFormatFunctionallySupported(format)) 1 else 0
    }

    override fun create(rendererIndex: Int, group: TrackGroup, supports: IntArray): ImmutableList<TrackChoice> {
        val choices = ImmutableList.builder<TrackChoice>()
        for (index in 0 until group.length) {
            val support = supports[index]
            // One choice is made per track, in track order, all sharing the same selector
            // parameters. supports must have at least group.length entries.
            choices.add(TrackChoice(rendererIndex, group, index, target as DefaultTrackSelector.Parameters, support))
        }
        return choices.build()
    }

    override fun onActivityResult(result: ActivityResult) {
        val activity = target
        when (kind) {
            17 -> {
                val reviewActivity = activity as CetReviewActivity
                // The pending flag is cleared before the result is checked, so it resets whichever
                // way the login ends.
                reviewActivity.loginPending = false
                // -1 is Activity.RESULT_OK.
                if (result.resultCode == -1) {
                    val accessToken = SessionManager.getInstance(reviewActivity).token
                    // The review reloads only when a non-blank token is actually stored; an OK
                    // result without one still falls through and finishes.
                    if (accessToken != null && !accessToken.isBlank()) {
                        reviewActivity.syncing = true
                        reviewActivity.lifecycleScope.launch { reviewActivity.loadReview() }
                        return
                    }
                }
                // Reached on a cancelled result or when there is no usable token, so the screen
                // closes rather than staying without a session.
                reviewActivity.finish()
            }
            18 -> {
                val statsActivity = activity as CetStatsActivity
                statsActivity.loginPending = false
                if (result.resultCode == -1) {
                    val accessToken = SessionManager.getInstance(statsActivity).token
                    if (accessToken != null && !accessToken.isBlank()) {
                        statsActivity.lifecycleScope.launch { statsActivity.loadStats() }
                        return
                    }
                }
                statsActivity.finish()
            }
            19 -> {
                val typeListActivity = activity as CetTypeListActivity
                val unit = typeListActivity.selectedUnit
                val access = typeListActivity.userAccess
                // The saved selection is read and then cleared whatever the result, so a later
                // result cannot act on it again.
                typeListActivity.selectedUnit = null
                typeListActivity.userAccess = null
                // access may be null and is passed through as it is; only the unit is required.
                if (result.resultCode == -1 && unit != null)
                    typeListActivity.lifecycleScope.launch {
                        typeListActivity.openUnit(
                            unit,
                            access
                        )
                    }
            }
            21 -> {
                val detailActivity = activity as PaperDetailActivity
                val completionAttempt = detailActivity.pendingUnit
                // The pending unit is taken and cleared in one step, so a cancelled result drops
                // it.
                detailActivity.pendingUnit = null
                if (result.resultCode == -1 && completionAttempt != null) {
                    detailActivity.lifecycleScope.launch { detailActivity.openUnit(completionAttempt) }
                }
            }
            22 -> {
                val listActivity = activity as PaperListScreen
                val paperName = listActivity.pendingSummary
                listActivity.pendingSummary = null
                if (result.resultCode == -1 && paperName != null) {
                    // The launch goes through the screen's lifecycleOwner() scope rather than a
                    // scope held directly by the screen.
                    listActivity.lifecycleOwner().lifecycleScope.launch { listActivity.openPaper(paperName) }
                }
            }
            else -> {
                // Covers every kind not listed above. target is cast to AccountInfoActivity only
                // after a usable URL is found, so a cancelled result never touches it.
                if (result.resultCode == -1) {
                    // orEmpty maps missing result data or a missing extra to an empty string, so
                    // one blank check covers both cases.
                    val avatarUrl = result.data?.getStringExtra("extra_avatar_url").orEmpty()
                    if (!avatarUrl.isBlank()) {
                        val infoActivityX = activity as AccountInfoActivity
                        infoActivityX.avatarUrl = avatarUrl
                        infoActivityX.loadAvatar(avatarUrl)
                    }
                }
            }
        }
    }

    override fun consume(timeUs: Long, data: ParsableByteArray) {
        CeaUtil.consume(timeUs, data, (target as OutputGroup).outputs as Array<TrackOutput>)
    }

    override fun onCommitContent(info: InputContentInfoCompat, flags: Int, extras: Bundle?): Boolean {
        var bundle = extras
        // The permission branch needs API 25 or later, which is when InputContentInfo permissions
        // can be requested.
        val sdk = Build.VERSION.SDK_INT
        // Flag 1 asks for permission to be requested before the content is read.
        if (sdk >= 25 && (flags and 1) != 0) {
            try {
                // If the request throws, the commit is refused with false and nothing is delivered
                // to the view.
                info.requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val inputContentInfo = info.unwrap() as InputContentInfo
            // A copy is made so the caller's extras are not modified when the platform
            // InputContentInfo is added.
            bundle = if (bundle == null) Bundle() else Bundle(bundle)
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }
        val source = info
        // The content travels as a single-item ClipData holding the content URI, labelled by the
        // content's description.
        val data = ClipData(source.getDescription(), ClipData.Item(source.getContentUri()))
        val builder: ContentInfoCompat.Builder
        if (sdk >= 31) {
            builder = ContentInfoCompat.Builder(data, ContentInfoCompat.SOURCE_INPUT_METHOD)
        } else {
            builder = ContentInfoCompat.Builder(data, ContentInfoCompat.SOURCE_INPUT_METHOD)
        }
        builder.setLinkUri(source.getLinkUri())
        builder.setExtras(bundle)
        val payload = builder.build()
        // performReceiveContent returns whatever the view did not consume, so this yields true
        // only when the target view took all of it.
        return ViewCompat.performReceiveContent(target as View, payload) == null
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // The view must sit in a FrameLayout; otherwise this cast throws.
        val layoutParams = view.layoutParams as FrameLayout.LayoutParams
        layoutParams.leftMargin = ThemeViews.dp(target as MainActivity, 20)
        layoutParams.rightMargin = ThemeViews.dp(target as MainActivity, 20)
        // Only the bottom margin grows with the system-bar inset. For example, if the dp helper
        // gives 36 and the bar inset is 48, the margin becomes 84.
        layoutParams.bottomMargin = ThemeViews.dp(target as MainActivity, 12) + systemBars.bottom
        view.requestLayout()
        // The insets are returned unchanged, not consumed.
        return insets
    }

    override fun onClick(
        databaseProvider: String?,
        layerManager: Context?,
        filesRoot: String?
    ) {
        // Only a status code that maps to CANCELLED completes the session, passing the code and no
        // further data; every other code is ignored here.
        if (StatusMapper.fromCode(databaseProvider, null) == AuthStatus.CANCELLED) {
            (target as AuthSession).complete(databaseProvider, null)
        }
    }
}
