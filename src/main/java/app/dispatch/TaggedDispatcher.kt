package app.dispatch

import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime as EventStamp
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

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo as CodecInfo
import codec.CodecScorer


import codes.StatusMapper

import com.google.common.collect.ImmutableList as ImmutableSeq
import com.google.common.collect.ImmutableList.Builder as ListBuilder
import com.google.common.collect.ImmutableList as Lists

import com.mobile.auth.gatewayauth.AuthUIControlClickListener
import com.ixdalix.kaoyan.ui.cet.CetReviewActivity
import com.ixdalix.kaoyan.ui.cet.CetStatsActivity
import com.ixdalix.kaoyan.ui.cet.CetTypeListActivity
import com.ixdalix.kaoyan.ui.cet.MainActivity
import com.ixdalix.kaoyan.ui.cet.PaperDetailActivity
import com.ixdalix.kaoyan.ui.me.AccountInfoActivity

import androidx.core.view.ContentInfoCompat.Builder as ContentBuilder
import androidx.core.view.ContentInfoCompat.Builder as ContentBuilderCompat
import androidx.core.view.OnApplyWindowInsetsListener as InsetsListener
import androidx.core.view.ViewCompat as ViewHelper
import androidx.core.view.WindowInsetsCompat as WindowInsetsHolder

import androidx.core.view.ContentInfoCompat.Builder as ContentHolder

import androidx.media3.extractor.CeaUtil as CaptionUtil
import androidx.media3.extractor.FlacStreamMetadata as StreamInfo
import extract.TimeConverter
import androidx.media3.extractor.TrackOutput as TrackSink

import androidx.media3.common.util.Consumer as ValueConsumer

import androidx.core.view.inputmethod.InputContentInfoCompat
import input.OutputGroup

import androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener as CommitContentListener

import kotlinx.coroutines.launch

import androidx.media3.common.Metadata as EventInfo
import androidx.media3.common.MediaMetadata as MediaInfo
import androidx.media3.common.PlaybackParameters as PlaybackSettings
import androidx.media3.common.PlaybackException as PlayerError
import androidx.media3.common.Player.Listener as PlayerObserver
import androidx.media3.common.Format as TrackFormat
import androidx.media3.common.TrackGroup as TrackSet

import androidx.media3.common.Metadata.Entry as ListEntry

import androidx.media3.exoplayer.DecoderCounters as FrameCounters
import playback.PlayerHolder

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters as SelectionParams
import selection.TrackChoice
import selection.TrackChoiceFactory

import app.session.SessionManager

import androidx.media3.common.text.CueGroup as TextBatch

import app.cet.async.CetPaperListFragment as PaperListScreen
import app.cet.async.ThemeViews

import androidx.media3.common.util.ParsableByteArray as ByteReader
import androidx.media3.common.util.ListenerSet.Event as ListenerEvent
import androidx.media3.common.util.Util as MathUtil
import util.TimedDataConsumer

import android.view.View as EditTextView

/** Shared callback whose behaviour is chosen by [kind] and applied to [target]. */
class TaggedDispatcher(
    val kind: Int,
    val target: Any?
) : TimeConverter, ValueConsumer<Any?>, ListenerEvent<Any?>, CommitContentListener, TimedDataConsumer,
    ActivityResultCallback<ActivityResult>, InsetsListener, AuthUIControlClickListener, CodecScorer, TrackChoiceFactory {

    // The event time is not needed by any of the handlers.
    constructor(eventStamp: EventStamp, target: Any?, kind: Int) : this(kind, target)

    /**
     * Kind 15 has no branch in invoke, so the receiver is only cast to PlaybackMetricsListener;
     * the event stamp and time are dropped.
     */
    constructor(eventStamp: EventStamp, target: Any?, time: Long) : this(15, target)

    /**
     * Every value must be a ListEntry; anything else fails the cast before the builder is touched.
     */
    override fun accept(value: Any) {
        val result = value as ListEntry
        (target as ListBuilder<ListEntry>).add(result)
    }

    /**
     * Despite its name, the argument is the listener that receives the event, and the kind picks
     * which callback it gets.
     */
    override fun invoke(eventTime: Any) {
        when (kind) {
            6 -> (eventTime as PlayerObserver).onPlaybackParametersChanged(target as PlaybackSettings)
            7 -> (eventTime as PlayerObserver).onMetadata(target as EventInfo)
            8 -> (eventTime as PlayerObserver).onCues(target as TextBatch)
            // Settings are read from the holder's state when the event is dispatched, not when
            // this dispatcher was built.
            9 -> (eventTime as PlayerObserver).onPlaybackParametersChanged((target as PlayerHolder).state.settings)
            10 -> (eventTime as PlayerObserver).onMediaMetadataChanged(target as MediaInfo)
            11 -> (eventTime as PlayerObserver).onCues(target as List<androidx.media3.common.text.Cue>)
            // Replaces any error already pending on the listener.
            13 -> (eventTime as PlaybackMetricsListener).pendingError = target as PlayerError?
            14 -> {
                val output = eventTime as PlaybackMetricsListener
                val counters = target as FrameCounters
                // Counts add to the listener's running totals, so delivering the same counters
                // twice counts them twice.
                output.droppedFrames += counters.droppedBufferCount
                output.playedFrames += counters.renderedOutputBufferCount
            }
            // Events the metrics listener does not handle.
            else -> eventTime as PlaybackMetricsListener
        }
    }

    /**
     * Maps microseconds to a sample index clamped to the last sample, e.g. 2,000,000 us at
     * sampleRate 44100 gives 88200.
     */
    override fun toTargetTime(timeUs: Long): Long {
        val period = target as StreamInfo
        return MathUtil.constrainValue(timeUs * period.sampleRate / 1000000L, 0L, period.totalSamples - 1L)
    }

    /**
     * Scores 1 only when the codec's MIME type matches the format's MIME type or its alternative
     * and both checks pass; otherwise 0.
     */
    override fun score(codec: Any?): Int {
        val info = codec as CodecInfo
        val it = target as TrackFormat
        return if (info.isFormatFunctionallySupported(it)) 1 else 0
    }

    /**
     * Builds one choice per track, pairing index i with supports[i]. An empty track set gives an
     * empty sequence.
     */
    override fun create(rendererIndex: Int, availableLength: TrackSet, supports: IntArray): ImmutableSeq<TrackChoice> {
        val scheduleExclusionsByResourceId = Lists.builder<TrackChoice>()
        for (index in 0 until availableLength.length) {
            val dataSpec = supports[index]
            scheduleExclusionsByResourceId.add(TrackChoice(rendererIndex, availableLength, index, target as SelectionParams, dataSpec))
        }
        return scheduleExclusionsByResourceId.build()
    }

    /**
     * A result code of -1 is Activity.RESULT_OK; any other code takes the fallback path of each
     * branch.
     */
    override fun onActivityResult(result: ActivityResult) {
        val activity = target
        when (kind) {
            17 -> {
                val reviewActivity = activity as CetReviewActivity
                // Cleared before the result is checked, so a failed or cancelled login does not
                // leave the flag set.
                reviewActivity.loginPending = false
                if (result.resultCode == -1) {
                    // Login counts only when the cached token is non-blank; otherwise the screen
                    // is closed.
                    val accessToken = SessionManager.getInstance(reviewActivity).token
                    if (accessToken != null && !accessToken.isBlank()) {
                        reviewActivity.syncing = true
                        reviewActivity.lifecycleScope.launch { reviewActivity.loadReview() }
                        return
                    }
                }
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
                // The pending selection is cleared whatever the result, so each launch opens it at
                // most once.
                typeListActivity.selectedUnit = null
                typeListActivity.userAccess = null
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
                    listActivity.lifecycleOwner().lifecycleScope.launch { listActivity.openPaper(paperName) }
                }
            }
            else -> {
                // Missing data or a missing extra becomes an empty string and is ignored, as is a
                // blank URL.
                if (result.resultCode == -1) {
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

    override fun consume(timeUs: Long, bufferKey: ByteReader) {
        CaptionUtil.consume(timeUs, bufferKey, (target as OutputGroup).outputs as Array<TrackSink>)
    }

    override fun onCommitContent(info: InputContentInfoCompat, flags: Int, extras: Bundle?): Boolean {
        var bundle = extras
        val sdk = Build.VERSION.SDK_INT
        // Flag 1 asks for permission to be requested before the content is read.
        if (sdk >= 25 && (flags and 1) != 0) {
            try {
                info.requestPermission()
            } catch (e: Exception) {
                // A failed permission request rejects the commit by returning false.
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val inputContentInfo = info.unwrap() as InputContentInfo
            // The caller's bundle is copied, not modified, before the content info is attached.
            bundle = if (bundle == null) Bundle() else Bundle(bundle)
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }
        val source = info
        val data = ClipData(source.getDescription(), ClipData.Item(source.getContentUri()))
        val builder: ContentBuilder
        // API 31 and later use the platform-backed builder; earlier versions fill the compat
        // builder directly.
        if (sdk >= 31) {
            builder = ContentHolder(data, 2)
        } else {
            builder = ContentBuilderCompat(data, 2)
        }
        builder.setLinkUri(source.getLinkUri())
        builder.setExtras(bundle)
        val payload = builder.build()
        // Reports success only when the view returns nothing from the content it was given.
        return ViewHelper.performReceiveContent(target as EditTextView, payload) == null
    }

    /**
     * Side margins are 20dp; the bottom margin is 12dp plus the bottom inset. For example, dp(12)
     * + 48 px with a 48 px inset.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsHolder): WindowInsetsHolder {
        val paddingBottom = insets.getInsets(WindowInsetsHolder.Type.systemBars())
        val layoutParams = view.layoutParams as FrameLayout.LayoutParams
        layoutParams.leftMargin = ThemeViews.dp(target as MainActivity, 20)
        layoutParams.rightMargin = ThemeViews.dp(target as MainActivity, 20)
        layoutParams.bottomMargin = ThemeViews.dp(target as MainActivity, 12) + paddingBottom.bottom
        view.requestLayout()
        // The insets are returned unchanged so later listeners still see them.
        return insets
    }

    override fun onClick(
        databaseProvider: String?,
        layerManager: Context?,
        filesRoot: String?
    ) {
        // Only a cancelled status completes the session here, with a null result; other codes are
        // ignored.
        if (StatusMapper.fromCode(databaseProvider, null) == AuthStatus.CANCELLED) {
            (target as AuthSession).complete(databaseProvider, null)
        }
    }
}
