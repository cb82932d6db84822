/*
 * Shows one CET reading passage. onCreate reads the passage id from the intent, shows a loading
 * status and launches loadReadingPassage in lifecycleScope. showPassage then rebuilds the whole
 * container from a CetPassageData: a heading card, one card per paragraph and one card per
 * question. Each sentence row is recorded as an OptionViews in sentenceViews and, when it has an
 * id, in sentenceViewMap, and refreshTabs later switches parts of those rows on or off according
 * to viewMode. Speech goes through the lazily created CetSpeechControls, which is stopped before
 * every rebuild and mode change, while onPause and onResume save scroll position and swap the
 * shared ThemeViews.currentTheme palette.
 */
package com.ixdalix.kaoyan.ui.cet

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.animation.ClickListener
import base.BaseActivity
import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.bean.CetPassageData
import com.ixdalix.kaoyan.util.CetSpeechPlayer
import com.ixdalix.kaoyan.util.ReadingProgress
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import app.cet.async.CardViewHolder
import app.cet.async.ColorPalette
import app.cet.async.OptionClickListener
import app.cet.async.OptionViews
import app.cet.async.PayStatusPoller
import app.cet.async.ReadingActionCallback as ReadingAction
import app.cet.async.loadReadingPassage
import app.cet.async.SettingCallback
import app.cet.async.ThemeViews

class ReadingActivity : BaseActivity() {

    companion object {
        const val defaultFlag = 0
    }

    @JvmField
    var passage: CetPassageData? = null
    @JvmField
    var passageId: String = ""
    lateinit var container: LinearLayout
    lateinit var status: TextView
    /**
     * Created only on first access to value; every use casts value to CetSpeechControls, so the
     * initializer must yield that type or the cast throws ClassCastException.
     */
    val controlsProvider = lazy(ReadingAction(this, 1))

    /** 模式：0=原文，1=双语对照（默认），2=精读讲解 */
    @JvmField
    var viewMode = 1

    /**
     * Filled in creation order by showPassage and cleared at the start of each rebuild;
     * refreshTabs walks only this list, so a row missing here would keep whatever visibility it
     * was created with.
     */
    val sentenceViews = mutableListOf<OptionViews>()
    /**
     * Holds the same OptionViews keyed by sentenceId; sentences without an id are absent, and a
     * repeated id keeps only the last row added.
     */
    @JvmField
    val sentenceViewMap = HashMap<String, OptionViews>()
    /**
     * Same values as LayoutParams.MATCH_PARENT (-1) and LayoutParams.WRAP_CONTENT (-2).
     */
    val matchParent = -1
    val wrapContent = -2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cet_activity_reading)
        container = findViewById(R.id.cetContainer)
        status = findViewById(R.id.cetStatus)

        findViewById<View>(R.id.cetBtnBack).setOnClickListener(ClickListener(14, this))
        ThemeViews.applyTheme(this, ReadingAction(this, 0))

        // Falls back to a fixed passage id when the caller passes none, so passageId is never null
        // when it is handed to loadReadingPassage, the speech options and ReadingProgress.
        passageId = intent.getStringExtra("passageId") ?: "cet4_2024_12_set1_reading_p1"
        showStatus("加载中…")

        // The load runs in lifecycleScope, so it is cancelled if the activity is destroyed before
        // it finishes.
        lifecycleScope.launch { loadReadingPassage(this@ReadingActivity, passageId) }
    }

    /**
     * Can be called again with a new passage because playback is stopped and the container, list
     * and map are all cleared before anything is added, so rows from the old passage are never
     * toggled by refreshTabs.
     */
    fun showPassage(p: CetPassageData) {
        passage = p
        (controlsProvider.value as CetSpeechControls).stopPlayback()
        CetSpeechPlayer.storeClipIndex((controlsProvider.value as CetSpeechControls).activity, p.speech)

        container.removeAllViews()
        sentenceViews.clear()
        sentenceViewMap.clear()

        val headCard = ThemeViews.createCard(this)
        headCard.addView(ThemeViews.createDefaultText(this, p.title ?: "Passage One", 18f, ThemeViews.currentTheme.textPrimary, 0, 32))
        p.summary?.let { headCard.addView(ThemeViews.createDefaultText(this, "主旨：" + it, 13f, ThemeViews.currentTheme.textMuted, 6, 16)) }
        headCard.addView(
            ThemeViews.createSegmentedControl(this, listOf("原文", "对照", "精讲", "做题"), viewMode, 12, SettingCallback(7, this)),
        )
        container.addView(headCard)

        p.paragraphs?.forEach { para ->
            val sec = ThemeViews.createCard(this)
            para.mainIdea?.let { idea ->
                sec.addView(ThemeViews.createDefaultText(this, "段落 ${para.paragraphNo ?: ""} · $idea", 12f, ThemeViews.currentTheme.textMuted, 0, 32))
            }
            para.sentences?.forEach { s ->
                val row = LinearLayout(this)
                row.orientation = LinearLayout.VERTICAL
                row.setPadding(ThemeViews.dp(this, 6), ThemeViews.dp(this, 6), ThemeViews.dp(this, 6), ThemeViews.dp(this, 6))
                val rp = LinearLayout.LayoutParams(matchParent, wrapContent)
                rp.topMargin = ThemeViews.dp(this, 8)
                row.layoutParams = rp

                val en = ThemeViews.createDefaultText(this, s.englishText ?: "", 17f, ThemeViews.currentTheme.textPrimary, 0, 48).apply {
                    setLineSpacing(ThemeViews.dp(this@ReadingActivity, 5).toFloat(), 1f)
                }
                // cn is null when the sentence has no translation, so no view is added for it and
                // OptionViews receives null in its place.
                val cn = s.chineseTranslation?.let { ZH -> ThemeViews.createDefaultText(this, ZH, 15f, ThemeViews.currentTheme.textSecondary, 4, 16).apply { setLineSpacing(ThemeViews.dp(this@ReadingActivity, 4).toFloat(), 1f) } }
                // 没有单词也没有语法讲解时不创建讲解区
                val gr = if (s.words.isNullOrEmpty() && s.grammarAnalysis.isNullOrBlank()) {
                    null
                } else {
                    val box = ThemeViews.createSectionLayout(this)
                    s.words?.forEach { w ->
                        val word = w.word ?: ""
                        // With phonetic "/ækt/", pos "v.", meaning "act" and contextMeaning "take
                        // steps", info is "/ækt/  v. act（take steps）"; with only the phonetic it
                        // would be "/ækt/  " and trim drops the trailing spaces.
                        val info = buildString {
                            w.phonetic?.let { pt -> append(pt + "  ") }
                            w.pos?.let { ps -> append(ps + " ") }
                            w.meaning?.let { mn -> append(mn) }
                            w.contextMeaning?.let { cm -> append("（${cm}）") }
                        }.trim()

                        val wordRow = LinearLayout(this)
                        wordRow.orientation = LinearLayout.HORIZONTAL
                        wordRow.gravity = Gravity.CENTER_VERTICAL
                        val wrp = LinearLayout.LayoutParams(matchParent, wrapContent)
                        wrp.topMargin = ThemeViews.dp(this, 2)
                        wordRow.layoutParams = wrp

                        // If every word field is null, info is empty and only the word itself is
                        // shown.
                        val wordOnly = if (info.isBlank()) word else "$word  $info"
                        val wt = ThemeViews.createDefaultText(this, wordOnly, 13f, ThemeViews.currentTheme.accent, 0, 48)
                        (wt.layoutParams as LinearLayout.LayoutParams).apply {
                            // Width 0 with weight 1 lets the text take whatever width the
                            // horizontal row has left; the cast above requires createDefaultText
                            // to have set LinearLayout.LayoutParams on the view.
                            this.width = 0; this.weight = 1f
                        }

                        val outer = LinearLayout(this)
                        outer.orientation = LinearLayout.VERTICAL
                        wordRow.addView(wt)
                        outer.addView(wordRow)

                        (controlsProvider.value as CetSpeechControls).addSpeechOption(outer, wt, word, info, passageId, "reading", "word")
                        box.addView(outer)
                    }
                    // Blank grammar text is skipped even when words exist, so the box may hold
                    // only word rows.
                    s.grammarAnalysis?.takeIf { g -> g.isNotBlank() }
                        ?.let { g -> box.addView(ThemeViews.createDefaultText(this, "语法：$g", 13f, ThemeViews.currentTheme.textMuted, 6, 16)) }
                    box
                }

                // Order is English, translation, then explanation box; any part that is null is
                // simply left out of the row.
                row.addView(en)
                cn?.let { row.addView(it) }
                gr?.let { row.addView(it) }

                (controlsProvider.value as CetSpeechControls).addSpeechOption(row, en, s.englishText ?: "", s.chineseTranslation, passageId, "reading", "sentence")

                val ov = OptionViews(row, cn, gr)
                sentenceViews += ov
                s.sentenceId?.let { sentenceViewMap[it] = ov }
                sec.addView(row)
            }
            container.addView(sec)
        }

        // ==== 题目区 ====
        val qt = ThemeViews.createTitle(this, "课后题目")
        (qt.layoutParams as LinearLayout.LayoutParams).leftMargin = ThemeViews.dp(this, 4)
        container.addView(qt)
        p.questions?.forEach { q ->
            val qc = ThemeViews.createCard(this)
            qc.addView(
                ThemeViews.createDefaultText(
                    this,
                    "${q.questionNo ?: ""}. ${q.stem ?: ""}",
                    16f,
                    ThemeViews.currentTheme.textPrimary,
                    0,
                    32,
                ),
            )

            // Starts hidden and is fully built now; it is handed to each option's
            // OptionClickListener, and nothing else in this activity changes its visibility.
            val analysisBox = ThemeViews.createSectionLayout(this).apply { visibility = View.GONE }
            val tagRow = LinearLayout(this)
            tagRow.orientation = LinearLayout.HORIZONTAL
            tagRow.addView(ThemeViews.createTag(this, "正确答案 ${q.answer ?: ""}", ThemeViews.currentTheme.success, ThemeViews.currentTheme.successBackground, 16))
            analysisBox.addView(tagRow)

            q.analysis?.let { a ->
                // 定位句高亮：左侧竖线 + 淡色填充
                a.locationText?.let { loc ->
                    val highlightBar = LinearLayout(this)
                    highlightBar.orientation = LinearLayout.HORIZONTAL
                    highlightBar.setBackground(ThemeViews.createRoundedDrawable(ThemeViews.currentTheme.highlightBackground, ThemeViews.dp(this, 8)))
                    val bhp = LinearLayout.LayoutParams(matchParent, wrapContent)
                    bhp.topMargin = ThemeViews.dp(this, 8)
                    highlightBar.layoutParams = bhp

                    // 左侧竖线
                    val bar = View(this)
                    bar.setBackground(ThemeViews.createRoundedDrawable(ThemeViews.currentTheme.highlight, ThemeViews.dp(this, 2)))
                    // MATCH_PARENT height stretches the 3dp bar to the height of the content
                    // beside it, which takes the remaining width through its weight of 1.
                    bar.layoutParams = LinearLayout.LayoutParams(ThemeViews.dp(this, 3), LinearLayout.LayoutParams.MATCH_PARENT)

                    val content = LinearLayout(this)
                    content.orientation = LinearLayout.VERTICAL
                    content.setPadding(ThemeViews.dp(this, 10), ThemeViews.dp(this, 8), ThemeViews.dp(this, 10), ThemeViews.dp(this, 8))
                    content.layoutParams = LinearLayout.LayoutParams(0, wrapContent, 1f)
                    content.addView(ThemeViews.createTag(this, "定位句", ThemeViews.currentTheme.highlight, ThemeViews.currentTheme.highlightBackground, 16))
                    content.addView(ThemeViews.createDefaultText(this, loc, 14f, ThemeViews.currentTheme.textPrimary, 6, 16))
                    a.locationTranslation?.let { lt ->
                        content.addView(ThemeViews.createDefaultText(this, lt, 13f, ThemeViews.currentTheme.textSecondary, 2, 16))
                    }

                    highlightBar.addView(bar)
                    highlightBar.addView(content)
                    analysisBox.addView(highlightBar)
                }
                a.correctReason?.let { cr -> analysisBox.addView(ThemeViews.createDefaultText(this, "为什么对：$cr", 13f, ThemeViews.currentTheme.textPrimary, 8, 16)) }
                a.wrongOptionAnalysis?.forEach { wo ->
                    analysisBox.addView(ThemeViews.createDefaultText(this, "✘ ${wo.option}　${wo.reason}", 13f, ThemeViews.currentTheme.textSecondary, 6, 16))
                }
                a.skillTip?.let { st -> analysisBox.addView(ThemeViews.createDefaultText(this, "💡 $st", 13f, ThemeViews.currentTheme.accent, 8, 16)) }
            }

            // Keyed by option key; an option with a null key still gets a row and a listener but
            // is not in this map, and a repeated key keeps only the last holder.
            val optionHolders = HashMap<String, CardViewHolder>()
            // One answered flag is created per question and shared by its options.
            val answered = Ref.BooleanRef()
            q.options?.forEach { o ->
                val or = ThemeViews.createSettingRow(this, o.key ?: "", o.text ?: "")
                o.key?.let { optionHolders[it] = or }
                or.container.setOnClickListener(
                    OptionClickListener(answered, q, o, optionHolders, this, analysisBox),
                )
                qc.addView(or.container)
            }
            qc.addView(analysisBox)
            container.addView(qc)
        }

        // Rows were added with their default visibility, so the current viewMode is applied to
        // them once the whole build is done.
        refreshTabs()

        // 恢复阅读进度
        val restorePos = intent.getLongExtra("cetRestorePosition", -1L)
        // Removing the extra means a later showPassage on the same intent reads -1 instead of the
        // same restore position again.
        intent.removeExtra("cetRestorePosition")
        ReadingProgress.recordAndScroll(this, container, passageId, p.title ?: "仔细阅读", "reading", restorePos)
    }

    /**
     * Stops playback first, then sets the visibility of the text and container of every
     * OptionViews in sentenceViews; rows are only hidden with GONE, never removed.
     */
    fun refreshTabs() {
        (controlsProvider.value as CetSpeechControls).stopPlayback()
        val mode = viewMode
        // For viewMode 1, showCn is true and showDetail is false; for 2 both are true; for 0, or
        // any other value such as 3, both are false.
        val showCn = mode == 1 || mode == 2
        val showDetail = mode == 2

        sentenceViews.forEach { ov ->
            ov.text?.visibility = (if (showCn) View.VISIBLE else View.GONE)
            ov.container?.visibility = (if (showDetail) View.VISIBLE else View.GONE)
        }
    }

    fun showStatus(s: String) { status.text = s; status.visibility = View.VISIBLE }

    override fun onPause() {
        // Runs before super.onPause and before the palette is reset below.
        ReadingProgress.saveScrollPosition(this, container, passageId)
        super.onPause()
        // currentTheme is shared through ThemeViews and read by the builders in showPassage, so it
        // is set to DAY while paused and set again from the stored reading theme in onResume.
        ThemeViews.currentTheme = ColorPalette.DAY
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the palette returned by PayStatusPoller.loadReadingTheme, replacing the DAY
        // palette set in onPause.
        ThemeViews.applyPalette(PayStatusPoller.loadReadingTheme(this))
    }
}
