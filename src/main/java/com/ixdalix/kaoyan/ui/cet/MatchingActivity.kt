/*
 * Shows a CET long-reading matching exercise and keeps all of its per-passage state. onCreate
 * wires the back button and theme, reads passageId, shows a loading status and starts
 * loadMatchingCoroutine in lifecycleScope. renderPassage empties every map, list and flag, then
 * rebuilds the screen from one CetMatchingData. The screen has a header with a two-tab control, a
 * question layer with a paragraph-label button grid and a hidden answer block per question, and a
 * hidden paragraph layer with text, speech controls and optional translations. The click listeners
 * receive this activity, which gives them access to those shared maps and lists.
 */
package com.ixdalix.kaoyan.ui.cet

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.bean.CetMatchingData
import com.ixdalix.kaoyan.bean.CetMatchingQuestion
import com.ixdalix.kaoyan.util.CetSpeechPlayer
import kotlinx.coroutines.launch
import app.cet.async.ActionClickListener
import app.cet.async.TargetArgumentClickListener
import app.cet.async.ColorPalette
import app.cet.async.loadMatchingCoroutine
import app.cet.async.MatchingClickListener
import app.cet.async.MatchingInitTask
import app.cet.async.SettingCallback
import app.cet.async.ThemeViews
import app.cet.async.TranslationToggleListener
import app.cet.async.PayStatusPoller

class MatchingActivity : BaseActivity() {

    companion object {
        const val INITIAL_INDEX = 0
    }

    lateinit var container: LinearLayout
    lateinit var status: TextView
    /**
     * Kotlin's lazy builds the value on first read and then returns the same instance, so
     * stopPlayback in a later renderPassage call reaches the controls created for the earlier
     * passage.
     */
    val controllerHolder = lazy(MatchingInitTask(this, 1))
    @JvmField
    var passageId = ""

    lateinit var questionsHolder: LinearLayout
    lateinit var paragraphsHolder: LinearLayout
    @JvmField
    var tabSwitcher: LinearLayout? = null

    @JvmField
    var matchingData: CetMatchingData? = null
    /**
     * Labels in passage order, skipping paragraphs whose label is null; each label becomes one
     * option button per question, so an unlabelled paragraph cannot be chosen.
     */
    val paragraphLabels = ArrayList<String>()
    @JvmField
    var questions = emptyList<CetMatchingQuestion>()
    /**
     * Question number to chosen label; a question with no choice has no entry. optionsState refers
     * to this same map, so clearing one clears both.
     */
    val selectedParagraphs = HashMap<Int, String?>()
    @JvmField
    val optionViewsByNumber = HashMap<Int, HashMap<String, TextView>>()
    @JvmField
    val answerBlocks = HashMap<Int, LinearLayout>()
    /**
     * Paragraph label to its card in the paragraph layer; paragraphs without a label get a card
     * but no entry here.
     */
    @JvmField
    val paragraphBlocks = HashMap<String, LinearLayout>()
    @JvmField
    var submitButton: TextView? = null
    @JvmField
    var resultView: TextView? = null
    /**
     * Filled in step with translateButtons, so index i in both lists belongs to the same
     * paragraph.
     */
    @JvmField
    val translationViews = ArrayList<TextView>()
    @JvmField
    val translateButtons = ArrayList<TextView>()
    @JvmField
    var translateAllButton: TextView? = null
    var showingTranslations = false
    var submitted = false
    /** Set once the answers are graded and shown (MatchingClickListener 1); choices are frozen from then on. */
    @JvmField var answersVisible = false
    /** Whether the paragraph translations are shown (MatchingClickListener 2). */
    @JvmField var answerRevealed = false
    /** The chosen paragraph per question number (ActionClickListener mode 2); the same map as selectedParagraphs. */
    @JvmField val optionsState = selectedParagraphs
    val MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT
    val WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matching)

        container = findViewById(R.id.matchingContainer)
        status = findViewById(R.id.matchingStatus)
        findViewById<View>(R.id.matchingBackButton).setOnClickListener(MatchingClickListener(this, 0))
        ThemeViews.applyTheme(this, MatchingInitTask(this, 0))

        // Falls back to a fixed id when the intent carries none, so passageId is never null; it
        // also keys the speech options and the reading progress.
        passageId = intent.getStringExtra("passageId") ?: "cet4_2024_12_set1_matching"
        showStatus("加载中…")

        // lifecycleScope cancels the load when the activity is destroyed; until data is rendered,
        // only the status text shows.
        lifecycleScope.launch { loadMatchingCoroutine(passageId) }
    }

    fun showStatus(msg: String) {
        status.text = msg
        status.visibility = View.VISIBLE
    }

    fun renderPassage(data: CetMatchingData) {
        matchingData = data

        // Stop old controls before rebuilding all views
        (controllerHolder.value as CetSpeechControls).stopPlayback()

        (controllerHolder.value as CetSpeechControls).activity.let { act ->
            CetSpeechPlayer.storeClipIndex(act, data.speech)
        }

        // Each collection and flag from an earlier render is emptied before rebuilding, so no key
        // from the old passage points at a view that has just been removed.
        container.removeAllViews()
        paragraphLabels.clear()
        selectedParagraphs.clear()
        optionViewsByNumber.clear()
        answerBlocks.clear()
        paragraphBlocks.clear()
        translationViews.clear()
        translateButtons.clear()
        submitted = false
        showingTranslations = false
        answersVisible = false
        answerRevealed = false

        // The label list must be complete before the question loop, because each question's grid
        // is built from it; null paragraphs or questions give empty lists.
        data.paragraphs?.forEach { p -> p.paragraphLabel?.let { paragraphLabels.add(it) } }
        questions = data.questions ?: emptyList()

        // === 头部 ===
        val headerCard = ThemeViews.createCard(this)
        // The title falls back from passageTitle to title to a fixed heading.
        headerCard.addView(ThemeViews.createDefaultText(this,
            data.passageTitle ?: data.title ?: "长篇阅读匹配", 16f, ThemeViews.currentTheme.textPrimary,
            topMarginDp = 0))
        if (data.summary != null) {
            headerCard.addView(ThemeViews.createDefaultText(this,
                data.summary!!, 13f, ThemeViews.currentTheme.textSecondary, bottomMarginDp = 6))
        }

        // 分段控制：题目 / 段落
        tabSwitcher = ThemeViews.createSegmentedControl(this,
            listOf("题目作答", "段落速览"),
            selectedIndex = 0, topMarginDp = 10,
            SettingCallback(4, this))
        // The control starts on index 0, which matches the question layer being visible and the
        // paragraph layer starting GONE below.
        headerCard.addView(tabSwitcher)
        container.addView(headerCard)

        // === 题目层（段落选择卡片集合）===
        questionsHolder = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        }
        // === 段落层（段落卡片集合）===
        paragraphsHolder = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            visibility = View.GONE
        }

        // Both layers sit in the container after the header in this order; visibility alone
        // decides which one shows.
        container.addView(questionsHolder)
        container.addView(paragraphsHolder)

        // 渲染每道匹配题
        questions.forEach { q ->
            val qNum = q.questionNo ?: 0
            // qNum uses 0 when questionNo is null, so two unnumbered questions share key 0, and
            // the later one replaces the earlier in optionViewsByNumber and answerBlocks; the stem
            // line shows an empty number instead.
            val questionNo = q.questionNo
            val stem = q.stem
            val card = ThemeViews.createCard(this)
            card.addView(ThemeViews.createDefaultText(this,
                "${questionNo ?: ""}. ${stem ?: ""}", 15f, ThemeViews.currentTheme.textPrimary,
                topMarginDp = 0))
            card.addView(ThemeViews.createDefaultText(this,
                "选出本句信息所在段落（可改选）：", 12f, ThemeViews.currentTheme.textSecondary,
                bottomMarginDp = 8))

            val optionsMap = HashMap<String, TextView>()
            // The map is registered before the buttons exist and is filled as each button is
            // built.
            optionViewsByNumber[qNum] = optionsMap

            // 段落选择按钮网格
            var rowLayout = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            }
            // Six buttons per row: with 8 labels, the first row is added when colCount reaches 6,
            // a new row takes labels 7 and 8, and the check after the loop adds it because 8 % 6 =
            // 2.
            var colCount = 0
            paragraphLabels.forEach { label ->
                val btn = TextView(this).apply {
                    text = label; gravity = Gravity.CENTER; setTextColor(ThemeViews.currentTheme.accent); textSize = 14f
                    setPadding(0, ThemeViews.dp(this@MatchingActivity, 9), 0, ThemeViews.dp(this@MatchingActivity, 9))
                    background = ThemeViews.createRoundedDrawable(ThemeViews.currentTheme.accentSoft, ThemeViews.dp(this@MatchingActivity, 8))
                    // Zero width with weight 1 splits each row evenly among its buttons, so a last
                    // row of two stretches them to about half the width each.
                    layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply {
                        rightMargin = ThemeViews.dp(this@MatchingActivity, 6)
                        topMargin = ThemeViews.dp(this@MatchingActivity, 8)
                    }
                    optionsMap[label] = this
                    // The listener gets this activity plus the question number and label, enough
                    // to find the button in optionViewsByNumber and the choice in
                    // selectedParagraphs.
                    setOnClickListener(ActionClickListener(this@MatchingActivity, qNum, label, 2))
                }
                rowLayout.addView(btn)
                colCount++
                if (colCount % 6 == 0) {
                    card.addView(rowLayout)
                    rowLayout = LinearLayout(this).apply {
                        orientation = LinearLayout.HORIZONTAL
                        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                    }
                }
            }
            // Adds a partly filled last row; when the count is a multiple of six, including zero
            // labels, the current row is empty and is dropped.
            if (colCount % 6 != 0) card.addView(rowLayout)

            // 答案区域（默认隐藏）
            val ansLayout = ThemeViews.createSectionLayout(this).apply {
                visibility = View.GONE
            }
            // A null answer still shows the label with empty brackets, while the jump link below
            // is left out only when answerParagraph is null.
            val ansParagraph = q.answerParagraph ?: ""
            val label = "答案段落：【$ansParagraph】"
            ansLayout.addView(ThemeViews.createDefaultText(this,
                label, 14f, ThemeViews.currentTheme.success,
                topMarginDp = 0))

            // 分析
            q.analysis?.let { analysis ->
                analysis.synonymMapping?.forEach { sm ->
                    ansLayout.addView(ThemeViews.createDefaultText(this,
                        "题干「${sm.questionWord}」↔ 原文「${sm.paragraphExpression}」", 13f,
                        ThemeViews.currentTheme.textPrimary, bottomMarginDp = 6))
                }
                analysis.reason?.let {
                    ansLayout.addView(ThemeViews.createDefaultText(this,
                        it, 13f, ThemeViews.currentTheme.textSecondary, bottomMarginDp = 6))
                }
            }

            // 查看原文链接
            val ansJumpPara = q.answerParagraph
            ansJumpPara?.let { pl ->
                val jumpBtn = ThemeViews.createText(this, "查看 $pl 段原文 ›", 13f,
                    ThemeViews.currentTheme.accent, bold = true, topMarginDp = 8)
                // The link carries the label pl, the same key under which paragraphBlocks stores
                // that paragraph's card.
                jumpBtn.setOnClickListener(TargetArgumentClickListener(this@MatchingActivity, 5, pl))
                ansLayout.addView(jumpBtn)
            }

            // Kept by question number so the hidden block can be found without searching the view
            // tree.
            answerBlocks[qNum] = ansLayout
            card.addView(ansLayout)
            questionsHolder.addView(card)
        }

        // 提交按钮（在题目层底部）
        val submitBtn = ThemeViews.createButton(this, 12, "提交并对答案").apply {
            setOnClickListener(MatchingClickListener(this@MatchingActivity, 1))
        }
        questionsHolder.addView(submitBtn)
        // Kept in a field so other code can reach the button after the views are built.
        submitButton = submitBtn

        // 结果展示
        resultView = ThemeViews.createText(this, "", 14f, ThemeViews.currentTheme.success,
            bold = true, topMarginDp = 10)
        // Hidden until a result text is set.
        resultView!!.visibility = View.GONE
        questionsHolder.addView(resultView!!)

        // 技巧点评
        if (data.skillTip != null) {
            // Added after the submit button and result view, so the tip sits at the bottom of the
            // question layer.
            val tipCard = ThemeViews.createCard(this)
            tipCard.addView(ThemeViews.createDefaultText(this,
                "技巧：${data.skillTip}", 13f, ThemeViews.currentTheme.accent))
            questionsHolder.addView(tipCard)
        }

        // === 段落层 ===
        // 逐段翻译切换
        if (data.paragraphs?.any { !it.text.isNullOrBlank() } == true) {
            // Shown only when at least one paragraph has non-blank text, since the per-paragraph
            // translation views are built only inside that branch.
            val translateAllBtn = ThemeViews.createText(this, "逐段翻译 ▾", 13f,
                ThemeViews.currentTheme.accent, bold = true, topMarginDp = 12)
            translateAllBtn.setOnClickListener(MatchingClickListener(this@MatchingActivity, 2))
            paragraphsHolder.addView(translateAllBtn)
            translateAllButton = translateAllBtn
        }

        data.paragraphs?.forEach { para ->
            val paraCard = ThemeViews.createCard(this)
            val labelRow = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
            labelRow.addView(ThemeViews.createTag(this, para.paragraphLabel ?: "",
                ThemeViews.currentTheme.accent, ThemeViews.currentTheme.accentSoft, 16))
            labelRow.addView(ThemeViews.createDefaultText(this,
                para.mainIdea ?: "", 14f, ThemeViews.currentTheme.textSecondary))
            paraCard.addView(labelRow)

            val paraText = para.text
            // Blank text skips the text view, speech controls and translation, so such a paragraph
            // shows only its label row.
            if (!paraText.isNullOrBlank()) {
                val textView = ThemeViews.createDefaultText(this,
                    paraText, 15f, ThemeViews.currentTheme.textPrimary, bottomMarginDp = 8).apply {
                    setLineSpacing(ThemeViews.dp(this@MatchingActivity, 5).toFloat(), 1f)
                }
                paraCard.addView(textView)
                // Sentence-level speech controls for this paragraph
                val ctrl = controllerHolder.value as CetSpeechControls
                // Speech options are tied to this paragraph's card and text view and tagged with
                // passageId, "matching" and "sentence".
                ctrl.addSpeechOption(paraCard, textView, paraText, para.translation,
                    passageId, "matching", "sentence")

                if (!para.translation.isNullOrBlank()) {
                    val tv = ThemeViews.createDefaultText(this,
                        para.translation!!, 13f, ThemeViews.currentTheme.textSecondary,
                        bottomMarginDp = 4).apply {
                        visibility = View.GONE
                        setLineSpacing(ThemeViews.dp(this@MatchingActivity, 3).toFloat(), 1f)
                    }
                    val transBtn = ThemeViews.createDefaultText(this, "译 ›", 12f,
                        ThemeViews.currentTheme.accent, bottomMarginDp = 4).apply {
                        // The toggle's own layout params are widened to full width so that gravity
                        // END puts its text at the right edge.
                        val lp = layoutParams as LinearLayout.LayoutParams
                        lp.width = LinearLayout.LayoutParams.MATCH_PARENT
                        gravity = Gravity.END
                        // The listener gets both the translation view and this button.
                        setOnClickListener(TranslationToggleListener(tv, this, 2))
                    }
                    paraCard.addView(transBtn)
                    paraCard.addView(tv)
                    translationViews.add(tv)
                    translateButtons.add(transBtn)
                }
            }
            // Registered only after the card holds all its children.
            para.paragraphLabel?.let { paragraphBlocks[it] = paraCard }
            paragraphsHolder.addView(paraCard)
        }

        // Scroll restore and reading progress — start tracking
        val matchingRestoreIdx = intent.getLongExtra("cetRestorePosition", -1L)
        // Removed right after being read, so a later render of this activity sees -1 and does not
        // scroll back to the saved position.
        intent.removeExtra("cetRestorePosition")
        com.ixdalix.kaoyan.util.ReadingProgress.recordAndScroll(
            this, container, passageId,
            data.passageTitle ?: data.title ?: "长篇匹配",
            "matching", matchingRestoreIdx)
    }

    // === 辅助 ===

    /** Loader entry (LoadMatchingCoroutine): renders freshly loaded data. */
    fun renderMatching(data: CetMatchingData) = renderPassage(data)

    /** Fills an option button with bgColor and writes its letter in textColor (the chosen one: accent fill, light text). */
    fun styleButton(btn: TextView, bgColor: Int, textColor: Int) {
        // Uses the same 8dp corner radius as the buttons built in renderPassage, so restyling
        // changes only the colours.
        btn.setTextColor(textColor)
        btn.background = ThemeViews.createRoundedDrawable(bgColor, ThemeViews.dp(this, 8))
    }

    override fun onResume() {
        super.onResume()
        // Reloads the stored palette each time the screen returns, undoing the DAY reset from
        // onPause.
        ThemeViews.applyPalette(PayStatusPoller.loadReadingTheme(this))
    }

    override fun onPause() {
        // The scroll position is saved before super.onPause while the container still holds the
        // passage; the global theme is reset to DAY afterwards.
        com.ixdalix.kaoyan.util.ReadingProgress.saveScrollPosition(this, container, passageId)
        super.onPause()
        ThemeViews.currentTheme = ColorPalette.DAY
    }
}
