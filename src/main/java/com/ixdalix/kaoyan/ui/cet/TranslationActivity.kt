/*
 * Shows a CET Chinese-to-English translation exercise for one passage. onCreate wires the views,
 * applies the theme and starts loadTranslation in lifecycleScope with the passage id.
 * renderTranslation stores the data, clears the container and rebuilds everything: a title row, a
 * topic card, one card per segment, then an optional full reference and tip, and finally it
 * records progress and scrolls. The theme callback re-runs renderTranslation from the stored
 * translationData. onPause saves the scroll position for passageId and resets the shared theme to
 * DAY, and onResume reapplies the saved reading palette.
 */
package com.ixdalix.kaoyan.ui.cet

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.bean.CetTranslationData
import app.cet.async.loadTranslation
import com.ixdalix.kaoyan.util.CetSpeechPlayer
import com.ixdalix.kaoyan.util.ReadingProgress
import kotlinx.coroutines.launch
import app.cet.async.ColorPalette
import app.cet.async.ThemeViews
import app.cet.async.PayStatusPoller

class TranslationActivity : BaseActivity() {

    private lateinit var container: LinearLayout
    lateinit var statusView: TextView
    /**
     * Holds the last rendered data so the theme callback can rebuild the screen; it stays null
     * until renderTranslation has run once.
     */
    @JvmField
    var translationData: CetTranslationData? = null
    /**
     * Stays empty until onCreate reads the intent; scroll saving, speech options and favorites are
     * all keyed by it.
     */
    @JvmField
    var passageId = ""
    private val speechControls by lazy { CetSpeechControls(this) }

    companion object {
        /**
         * Zero, so OR-ing it into a gravity leaves the other flag unchanged; DEFAULT_FLAG or
         * CENTER_VERTICAL is just CENTER_VERTICAL.
         */
        const val DEFAULT_FLAG = 0
    }

    private val layoutWidth get() = LinearLayout.LayoutParams.MATCH_PARENT
    private val layoutHeight get() = LinearLayout.LayoutParams.WRAP_CONTENT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translation)

        container = findViewById(R.id.translationContainer)
        statusView = findViewById(R.id.translationStatus)
        findViewById<View>(R.id.translationNavBack).setOnClickListener { finish() }

        // The callback re-renders only when data is already stored, so a theme change before
        // loading finishes draws nothing.
        ThemeViews.applyTheme(this) { translationData?.let { renderTranslation(it) } }

        // A fixed passage id is used when the launching intent carries no "passageId" extra.
        passageId = intent.getStringExtra("passageId") ?: "cet4_2024_12_set1_translation"

        setStatus("加载中…")
        lifecycleScope.launch {
            loadTranslation(this@TranslationActivity, passageId)
        }
    }

    override fun onResume() {
        super.onResume()
        ThemeViews.applyPalette(PayStatusPoller.loadReadingTheme(this))
    }

    override fun onPause() {
        // Saving runs before super.onPause, and it needs container, which onCreate assigns.
        ReadingProgress.saveScrollPosition(this, container, passageId)
        super.onPause()
        // Resets the shared currentTheme after pausing; onResume applies the palette again from
        // loadReadingTheme.
        ThemeViews.currentTheme = ColorPalette.DAY
    }

    fun setStatus(message: String) {
        statusView.text = message
        statusView.visibility = View.VISIBLE
    }

    fun renderTranslation(data: CetTranslationData) {
        translationData = data
        // Stops playback before the views it was started from are removed below.
        speechControls.stopPlayback()
        CetSpeechPlayer.storeClipIndex(speechControls.activity, data.speech)
        // Clearing first means a repeated call, for example from the theme callback, replaces the
        // content instead of appending a second copy.
        container.removeAllViews()

        val titleRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = DEFAULT_FLAG or Gravity.CENTER_VERTICAL
            layoutParams = LinearLayout.LayoutParams(layoutWidth, layoutHeight)
        }
        titleRow.addView(ThemeViews.createIcon(this, R.drawable.ic_read, 20, ThemeViews.currentTheme.accent).apply {
            (layoutParams as LinearLayout.LayoutParams).rightMargin = ThemeViews.dp(this@TranslationActivity, 8)
        })
        titleRow.addView(
            ThemeViews.createText(
                this,
                "翻译训练",
                17f,
                ThemeViews.currentTheme.text,
                true
            )
        )
        container.addView(titleRow)

        val topicCard = ThemeViews.createCard(this)
        // A null topic leaves nothing after the dot, so the label reads "汉译英 · ".
        topicCard.addView(ThemeViews.createText(this, "汉译英 · ${data.topic ?: ""}", 14f, ThemeViews.currentTheme.hint, true))
        data.chineseText?.let {
            topicCard.addView(
                ThemeViews.createText(
                    this,
                    it,
                    16f,
                    ThemeViews.currentTheme.text,
                    topMarginDp = 8
                ).apply {
                    setLineSpacing(ThemeViews.dp(this@TranslationActivity, 5).toFloat(), 1f)
                })
        }
        topicCard.addView(
            ThemeViews.createText(
                this,
                "下面分句练习：先自己译，再看参考与重点表达",
                12f,
                ThemeViews.currentTheme.accent,
                topMarginDp = 8
            )
        )
        container.addView(topicCard)

        // When segments is null, no segment cards are built and the screen goes straight to the
        // full reference and tip.
        data.segments?.forEach { segment ->
            val card = ThemeViews.createCard(this)
            card.addView(ThemeViews.createText(this, "${segment.segmentNo ?: ""}. ${segment.chinese ?: ""}", 15f, ThemeViews.currentTheme.text, true).apply {
                setLineSpacing(ThemeViews.dp(this@TranslationActivity, 4).toFloat(), 1f)
            })

            val input = EditText(this).apply {
                hint = "输入你的翻译…"
                setHintTextColor(ThemeViews.currentTheme.hint)
                setTextColor(ThemeViews.currentTheme.text)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                // Multi-line free text, first letter of each sentence capitalised
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                setPadding(
                    ThemeViews.dp(this@TranslationActivity, 12),
                    ThemeViews.dp(this@TranslationActivity, 10),
                    ThemeViews.dp(this@TranslationActivity, 12),
                    ThemeViews.dp(this@TranslationActivity, 10)
                )
                background = GradientDrawable().apply {
                    setColor(ThemeViews.currentTheme.cardFill)
                    cornerRadius = ThemeViews.dp(this@TranslationActivity, 8).toFloat()
                    setStroke(ThemeViews.dp(this@TranslationActivity, 1), ThemeViews.currentTheme.stroke)
                }
                layoutParams = LinearLayout.LayoutParams(layoutWidth, layoutHeight).apply {
                    topMargin = ThemeViews.dp(this@TranslationActivity, 8)
                }
            }
            card.addView(input)

            // The reference panel starts hidden, and only the chip below toggles it.
            val refPanel = ThemeViews.createSectionLayout(this).apply {
                visibility = View.GONE
            }
            // The reference line and its speech option appear only when the segment has
            // referenceEnglish.
            segment.referenceEnglish?.let { refEn ->
                val refView = ThemeViews.createText(this, "参考：$refEn", 14f, ThemeViews.currentTheme.link)
                refPanel.addView(refView)
                speechControls.addSpeechOption(refPanel, refView, refEn, segment.chinese, passageId, "translation", "sentence")
            }
            // takeIf skips both null and empty lists, so the "重点表达" heading never appears without
            // at least one expression under it.
            segment.keyExpressions?.takeIf { it.isNotEmpty() }?.let { keys ->
                refPanel.addView(ThemeViews.createText(this, "重点表达", 12f, ThemeViews.currentTheme.hint, true, 8))
                keys.forEach { key ->
                    refPanel.addView(ThemeViews.createText(this, "• ${key.chinese}", 13f, ThemeViews.currentTheme.text, topMarginDp = 6))
                    refPanel.addView(ThemeViews.createText(this, "  → ${key.english}", 13f, ThemeViews.currentTheme.accent, true, 2))
                    key.explanation?.let {
                        refPanel.addView(ThemeViews.createText(this, "  $it", 12f, ThemeViews.currentTheme.hint, topMarginDp = 2))
                    }
                }
            }
            // Each mistake becomes its own warning line; a null or empty list adds nothing.
            segment.commonMistakes?.takeIf { it.isNotEmpty() }?.forEach { mistake ->
                refPanel.addView(ThemeViews.createText(this, "⚠ $mistake", 13f, ThemeViews.currentTheme.error, topMarginDp = 6))
            }

            val toggleChip = ThemeViews.createChip(this, 8, "查看参考译文")
            toggleChip.setOnClickListener {
                // Toggles between VISIBLE and GONE on each tap, so the panel can be shown and
                // hidden again.
                val visible = refPanel.visibility == View.VISIBLE
                refPanel.visibility = if (visible) View.GONE else View.VISIBLE
            }
            card.addView(toggleChip)
            card.addView(refPanel)
            card.setOnLongClickListener {
                // Returning true marks the long press as consumed. The dialog gets the same "No.
                // chinese" label used as the card's heading.
                FavoriteDialog(this, "translation", "${segment.segmentNo ?: ""}. ${segment.chinese ?: ""}", segment.referenceEnglish, passageId).show(); true
            }
            container.addView(card)
        }

        data.referenceFullText?.let { fullText ->
            val refCard = ThemeViews.createCard(this)
            // The full text starts hidden and is revealed by refToggle.
            val refBody = ThemeViews.createText(this, fullText, 14f, ThemeViews.currentTheme.error, topMarginDp = 6).apply {
                visibility = View.GONE
                setLineSpacing(ThemeViews.dp(this@TranslationActivity, 4).toFloat(), 1f)
            }
            val refToggle = ThemeViews.createText(this, "查看整篇参考译文 ›", 14f, ThemeViews.currentTheme.accent, true).apply {
                // The reveal is one-way: the link hides itself and the full text stays visible
                // until the next render.
                setOnClickListener { refBody.visibility = View.VISIBLE; visibility = View.GONE }
            }
            refCard.addView(refToggle)
            refCard.addView(refBody)
            container.addView(refCard)
        }

        data.skillTip?.let { tip ->
            val tipCard = ThemeViews.createCard(this)
            tipCard.addView(ThemeViews.createText(this, "技巧：$tip", 13f, ThemeViews.currentTheme.accent))
            container.addView(tipCard)
        }

        // The default is -1L when no restore position was passed.
        val restorePosition = intent.getLongExtra("cetRestorePosition", -1L)
        // The extra is removed after it is read, so a later re-render, such as one caused by a
        // theme change, does not jump back to the saved position.
        intent.removeExtra("cetRestorePosition")
        // The progress label is "翻译 · topic", or plain "翻译" when the topic is null.
        ReadingProgress.recordAndScroll(this, container, passageId, data.topic?.let { "翻译 · $it" } ?: "翻译", "translation", restorePosition)
    }
}
