package com.ixdalix.kaoyan.ui.cet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.cet.async.ColorPalette
import app.cet.async.PayStatusPoller
import app.cet.async.SettingCallback
import app.cet.async.ThemeViews
import app.cet.async.WritingInitTask
import app.cet.async.writingLoader
import base.BaseActivity
import com.ixdalix.kaoyan.bean.CetWritingData
import com.ixdalix.kaoyan.util.CetSpeechPlayer
import com.ixdalix.kaoyan.util.ReadingProgress
import kotlinx.coroutines.launch

/**
 * Writing (写作): the prompt with its translation, the writing tips and the sample essay sentence by
 * sentence, each read aloud on tap. The display mode (SettingCallback's default kind) shows the
 * essay in English only (0), with translations (1) or with patterns, words and grammar too (2).
 */
class WritingActivity : BaseActivity() {

    companion object {
        /** The display mode a screen opens in: bilingual. */
        const val defaultMode = 1
    }

    @JvmField var writingData: CetWritingData? = null
    @JvmField var displayMode = defaultMode
    var passageId = ""
    lateinit var container: LinearLayout
    lateinit var status: TextView
    /** Speech controls, created on first use (WritingInitTask 0). */
    val controlsHolder = lazy(WritingInitTask(this, 0))

    private val translationViews = ArrayList<View>()
    private val detailViews = ArrayList<View>()
    private val MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT
    private val WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val back = ThemeViews.createBackButton(this) { finish() }
        status = TextView(this)
        container = LinearLayout(this)
        setContentView(ThemeViews.createStudyPage(back, status, container))

        ThemeViews.applyTheme(this, WritingInitTask(this, 1))
        back.setColorFilter(ThemeViews.currentTheme.textPrimary)
        status.setTextColor(ThemeViews.currentTheme.textSecondary)

        // Falls back to a fixed passage when the launching intent carries none.
        passageId = intent.getStringExtra("passageId") ?: "cet4_2024_12_set1_writing"
        showStatus("加载中…")
        lifecycleScope.launch { writingLoader(passageId) }
    }

    fun showStatus(msg: String) {
        status.text = msg
        status.visibility = View.VISIBLE
    }

    /** Loader entry (WritingLoader): shows freshly loaded data. */
    fun renderPrompt(data: CetWritingData) = renderPassage(data)

    /** Builds the whole screen for [data]; runs again on a theme change. */
    fun renderPassage(data: CetWritingData) {
        writingData = data
        val controls = controlsHolder.value as CetSpeechControls
        controls.stopPlayback()
        CetSpeechPlayer.storeClipIndex(controls.activity, data.speech)
        container.removeAllViews()
        translationViews.clear()
        detailViews.clear()
        val palette = ThemeViews.currentTheme

        // === 题目 ===
        val promptCard = ThemeViews.createCard(this)
        promptCard.addView(ThemeViews.createText(this, "写作 · 题目", 14f, palette.textSecondary, true))
        data.prompt?.let { prompt ->
            val promptView = ThemeViews.createDefaultText(this, prompt, 16f, palette.textPrimary, 8, 26)
            promptCard.addView(promptView)
            controls.addSpeechOption(promptCard, promptView, prompt, data.promptTranslation, passageId, "writing", "sentence")
        }
        data.promptTranslation?.let {
            promptCard.addView(ThemeViews.createDefaultText(this, it, 14f, palette.textSecondary, 6, 20))
        }
        container.addView(promptCard)

        // === 写作提示 ===
        data.writingTips?.takeIf { it.isNotEmpty() }?.let { tips ->
            val tipCard = ThemeViews.createCard(this)
            tipCard.addView(ThemeViews.createText(this, "写作提示", 14f, palette.accent, true))
            tips.forEach { tipCard.addView(ThemeViews.createDefaultText(this, "• $it", 13f, palette.textPrimary, 6, 18)) }
            container.addView(tipCard)
        }

        // === 范文 ===
        val essay = data.sampleEssay
        if (essay != null) {
            val essayHead = ThemeViews.createCard(this)
            essayHead.addView(ThemeViews.createDefaultText(this, "范文：${essay.title ?: ""}", 17f, palette.textPrimary, 0, 26))
            essay.wordCount?.let {
                essayHead.addView(ThemeViews.createDefaultText(this, "共 $it 词 · 点击句子朗读", 12f, palette.textMuted, 4, 16))
            }
            essayHead.addView(ThemeViews.createSegmentedControl(this, listOf("范文", "对照", "精讲"), displayMode, 12,
                SettingCallback(10, this)))
            container.addView(essayHead)

            essay.paragraphs?.forEach { para ->
                val card = ThemeViews.createCard(this)
                card.addView(ThemeViews.createDefaultText(this,
                    "第 ${para.paragraphNo ?: ""} 段" + (para.mainIdea?.let { " · $it" } ?: ""), 12f, palette.textMuted, 0, 16))
                para.sentences?.forEach { s ->
                    val row = LinearLayout(this).apply {
                        orientation = LinearLayout.VERTICAL
                        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                            topMargin = ThemeViews.dp(this@WritingActivity, 8)
                        }
                    }
                    val en = s.englishText ?: ""
                    val enView = ThemeViews.createDefaultText(this, en, 16f, palette.textPrimary, 0, 26)
                    row.addView(enView)
                    s.chineseTranslation?.let { zh ->
                        val zhView = ThemeViews.createDefaultText(this, zh, 14f, palette.textSecondary, 4, 20)
                        row.addView(zhView)
                        translationViews.add(zhView)
                    }
                    val box = ThemeViews.createSectionLayout(this)
                    s.usefulPattern?.let { p ->
                        box.addView(ThemeViews.createDefaultText(this,
                            "句型：$p" + (s.patternMeaning?.let { "  $it" } ?: ""), 13f, palette.accent, 0, 18))
                    }
                    s.replacementExpressions?.takeIf { it.isNotEmpty() }?.let {
                        box.addView(ThemeViews.createDefaultText(this, "替换：" + it.joinToString(" / "), 13f, palette.textPrimary, 4, 18))
                    }
                    s.words?.forEach { w ->
                        val info = listOfNotNull(w.phonetic, w.pos, w.meaning).joinToString(" ")
                        box.addView(ThemeViews.createDefaultText(this, "${w.word ?: ""}  $info".trim(), 13f, palette.textSecondary, 4, 18))
                    }
                    s.grammarAnalysis?.takeIf { it.isNotBlank() }?.let {
                        box.addView(ThemeViews.createDefaultText(this, "语法：$it", 13f, palette.textMuted, 4, 18))
                    }
                    if (box.childCount > 0) {
                        row.addView(box)
                        detailViews.add(box)
                    }
                    controls.addSpeechOption(row, enView, en, s.chineseTranslation, passageId, "writing", "sentence")
                    card.addView(row)
                }
                container.addView(card)
            }
        }

        applyDisplayMode()

        val restore = intent.getLongExtra("cetRestorePosition", -1L)
        intent.removeExtra("cetRestorePosition")
        ReadingProgress.recordAndScroll(this, container, passageId,
            essay?.title?.let { "写作 · $it" } ?: "写作", "writing", restore)
    }

    /** Shows the essay's translations from mode 1 and its patterns, words and grammar in mode 2. */
    fun applyDisplayMode() {
        (controlsHolder.value as CetSpeechControls).stopPlayback()
        val mode = displayMode
        translationViews.forEach { it.visibility = if (mode >= 1) View.VISIBLE else View.GONE }
        detailViews.forEach { it.visibility = if (mode == 2) View.VISIBLE else View.GONE }
    }

    override fun onResume() {
        super.onResume()
        ThemeViews.applyPalette(PayStatusPoller.loadReadingTheme(this))
    }

    override fun onPause() {
        ReadingProgress.saveScrollPosition(this, container, passageId)
        super.onPause()
        // Like the other study screens: DAY while paused, the stored theme again on resume.
        ThemeViews.currentTheme = ColorPalette.DAY
    }
}
