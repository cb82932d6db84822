package com.ixdalix.kaoyan.ui.cet

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.cet.async.BankedClozeActionProvider
import app.cet.async.BankedClozeClickListener
import app.cet.async.ColorPalette
import app.cet.async.PayStatusPoller
import app.cet.async.ThemeViews
import app.cet.async.TranslationToggleListener
import app.cet.async.loadCoroutine
import app.login.coroutine.ActionSpan
import base.BaseActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixdalix.kaoyan.bean.CetBankedClozeData
import com.ixdalix.kaoyan.bean.CetBlank
import com.ixdalix.kaoyan.bean.CetWordBankItem
import com.ixdalix.kaoyan.util.CetSpeechPlayer
import com.ixdalix.kaoyan.util.ReadingProgress
import com.ixdalix.kaoyan.util.TouchHandler
import kotlin.jvm.internal.Ref
import java.util.regex.Pattern

/**
 * Banked cloze (选词填空): the passage with numbered blanks (`__26__` in the text). Tapping a blank
 * (ActionSpan mode 2, through TouchHandler) opens the word-bank sheet, whose choices fill it
 * (ClozeChoiceClickListener) or clear it (ActionClickListener mode 0). BankedClozeClickListener
 * closes the screen (0), flips the sentence translations (1) and grades the blanks (2).
 */
class BankedClozeActivity : BaseActivity() {

    companion object {
        /** A blank in the passage text: two underscores, its number, two underscores. */
        @JvmField
        val CLOZE_PATTERN: Pattern = Pattern.compile("_{2,}(\\d+)_{2,}")

        /** The clickable span under the touch point of [event], or null. */
        @JvmStatic
        fun findClickableSpanAt(spanned: Spanned?, layout: Layout?, event: MotionEvent, view: TextView): ClickableSpan? {
            if (spanned == null || layout == null) return null
            val x = event.x.toInt() - view.totalPaddingLeft + view.scrollX
            val y = event.y.toInt() - view.totalPaddingTop + view.scrollY
            val line = layout.getLineForVertical(y)
            if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())
            return spanned.getSpans(offset, offset, ClickableSpan::class.java)
                .firstOrNull { spanned.getSpanStart(it) <= offset && offset < spanned.getSpanEnd(it) }
        }
    }

    @JvmField val MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT
    @JvmField val WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT

    @JvmField var data: CetBankedClozeData? = null
    @JvmField var cetPassageId = ""
    lateinit var container: LinearLayout
    lateinit var status: TextView
    /** Speech controls, created on first use (BankedClozeActionProvider 1). */
    val controlsHolder = lazy(BankedClozeActionProvider(this, 1))

    /** The blank the sheet edits; drawn highlighted. */
    @JvmField var activeBlank = 0
    /** Blank number to the chosen word-bank key. */
    @JvmField val selectedWords = HashMap<Int, String>()
    /** The same map as [selectedWords], read when grading. */
    @JvmField val selectedAnswers: HashMap<Int, String> = selectedWords
    /** The blank numbers in the order they appear in the passage. */
    @JvmField val blankNumbers = ArrayList<Int>()
    @JvmField val blanksByNumber = HashMap<Int, CetBlank>()
    /** Word-bank key to its item. */
    @JvmField val wordBankByKey = LinkedHashMap<String, CetWordBankItem>()
    /** The same map as [wordBankByKey]. */
    @JvmField val wordBank: Map<String, CetWordBankItem> = wordBankByKey
    @JvmField var answered = false
    @JvmField var translationsOpen = false
    @JvmField val translationViews = ArrayList<TextView>()
    @JvmField val translateButtons = ArrayList<TextView>()
    @JvmField var expandTranslationsView: TextView? = null
    /** The score line, shown after grading. */
    @JvmField var analysisView: TextView? = null
    /** Holds one analysis card per blank after grading. */
    lateinit var analysisHolder: LinearLayout
    /** The word-bank sheet now showing, if any. */
    @JvmField var dialog: BottomSheetDialog? = null

    /** Passage text views with their source text (blanks still as `__26__`), redrawn by refreshBlanks. */
    private val blankTexts = ArrayList<Pair<TextView, String>>()
    private var submitButton: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val back = ThemeViews.createBackButton(this, BankedClozeClickListener(this, 0))
        status = TextView(this)
        container = LinearLayout(this)
        setContentView(ThemeViews.createStudyPage(back, status, container))

        ThemeViews.applyTheme(this, BankedClozeActionProvider(this, 0))
        back.setColorFilter(ThemeViews.currentTheme.textPrimary)
        status.setTextColor(ThemeViews.currentTheme.textSecondary)

        // Falls back to a fixed passage when the launching intent carries none.
        cetPassageId = intent.getStringExtra("passageId") ?: "cet4_2024_12_set1_banked"
        showStatus("加载中…")
        loadCoroutine(cetPassageId)
    }

    fun showStatus(msg: String) {
        status.text = msg
        status.visibility = View.VISIBLE
    }

    /** Builds the whole screen for [cloze]; runs again on a theme change, which starts the exercise over. */
    fun bindData(cloze: CetBankedClozeData) {
        data = cloze
        val controls = controlsHolder.value as CetSpeechControls
        controls.stopPlayback()
        CetSpeechPlayer.storeClipIndex(controls.activity, cloze.speech)
        dialog?.dismiss()

        container.removeAllViews()
        selectedWords.clear()
        blankNumbers.clear()
        blanksByNumber.clear()
        wordBankByKey.clear()
        translationViews.clear()
        translateButtons.clear()
        blankTexts.clear()
        expandTranslationsView = null
        answered = false
        translationsOpen = false

        cloze.blanks?.forEach { b -> b.blankNo?.let { blanksByNumber[it] = b } }
        cloze.wordBank?.forEach { w -> w.key?.let { if (it.isNotBlank()) wordBankByKey[it] = w } }
        val sentences = cloze.sentences?.filter { !it.en.isNullOrBlank() }.orEmpty()
        val texts = if (sentences.isNotEmpty()) sentences.map { it.en!! } else listOfNotNull(cloze.passageText)
        texts.forEach { text ->
            val m = CLOZE_PATTERN.matcher(text)
            while (m.find()) {
                val no = m.group(1)!!.toInt()
                if (no !in blankNumbers) blankNumbers.add(no)
            }
        }
        activeBlank = blankNumbers.firstOrNull() ?: 0
        val palette = ThemeViews.currentTheme

        // === 头部 ===
        val head = ThemeViews.createCard(this)
        head.addView(ThemeViews.createDefaultText(this, cloze.title ?: "选词填空", 18f, palette.textPrimary, 0, 32))
        cloze.summary?.let { head.addView(ThemeViews.createDefaultText(this, "主旨：$it", 13f, palette.textMuted, 6, 16)) }
        head.addView(ThemeViews.createDefaultText(this,
            "共 ${blankNumbers.size} 空 · 点击空格从词库选词，可改选或清空", 12f, palette.accent, 8, 16))
        if (sentences.any { !it.zh.isNullOrBlank() }) {
            val expand = ThemeViews.createText(this, "逐句翻译 ▾", 13f, palette.accent, true, 8)
            expand.setOnClickListener(BankedClozeClickListener(this, 1))
            head.addView(expand)
            expandTranslationsView = expand
        }
        container.addView(head)

        // === 原文（空格可点）===
        val passageCard = ThemeViews.createCard(this)
        if (sentences.isNotEmpty()) {
            sentences.forEach { s ->
                val en = passageText(s.en!!)
                passageCard.addView(en)
                val zh = s.zh
                if (!zh.isNullOrBlank()) {
                    val zhView = ThemeViews.createDefaultText(this, zh, 14f, palette.textSecondary, 4, 16).apply {
                        visibility = View.GONE
                    }
                    val toggle = ThemeViews.createDefaultText(this, "译 ›", 12f, palette.accent, 2, 16).apply {
                        (layoutParams as LinearLayout.LayoutParams).width = MATCH_PARENT
                        gravity = Gravity.END
                        setOnClickListener(TranslationToggleListener(zhView, this, 1))
                    }
                    passageCard.addView(toggle)
                    passageCard.addView(zhView)
                    translationViews.add(zhView)
                    translateButtons.add(toggle)
                }
            }
        } else {
            cloze.passageText?.let { passageCard.addView(passageText(it)) }
        }
        val fullTranslation = cloze.passageTranslation
        if (!fullTranslation.isNullOrBlank() && translationViews.isEmpty()) {
            val body = ThemeViews.createDefaultText(this, fullTranslation, 14f, palette.textSecondary, 6, 16).apply {
                visibility = View.GONE
            }
            val toggle = ThemeViews.createText(this, "查看全文翻译 ›", 13f, palette.accent, true, 10)
            toggle.setOnClickListener(TranslationToggleListener(body, toggle, 0))
            passageCard.addView(toggle)
            passageCard.addView(body)
        }
        container.addView(passageCard)

        // === 词库（点词朗读）===
        if (wordBankByKey.isNotEmpty()) {
            val bankCard = ThemeViews.createCard(this)
            bankCard.addView(ThemeViews.createDefaultText(this, "词库", 15f, palette.textPrimary, 0, 32))
            wordBankByKey.values.forEach { w ->
                val word = w.word ?: ""
                val info = listOfNotNull(w.phonetic, w.pos, w.meaning).joinToString(" ")
                val row = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
                val line = ThemeViews.createDefaultText(this, "${w.key}  $word  $info".trimEnd(), 14f, palette.textPrimary, 6, 16)
                row.addView(line)
                controls.addSpeechOption(row, line, word, w.meaning, cetPassageId, "banked", "word")
                bankCard.addView(row)
            }
            container.addView(bankCard)
        }

        // === 提交与解析 ===
        val submit = ThemeViews.createButton(this, 12, "提交并查看解析")
        submit.setOnClickListener(BankedClozeClickListener(this, 2))
        container.addView(submit)
        submitButton = submit
        val result = ThemeViews.createText(this, "", 15f, palette.accent, true, 12).apply { visibility = View.GONE }
        container.addView(result)
        analysisView = result
        analysisHolder = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        }
        container.addView(analysisHolder)

        cloze.skillTip?.let { tip ->
            val tipCard = ThemeViews.createCard(this)
            tipCard.addView(ThemeViews.createDefaultText(this, "技巧：$tip", 13f, palette.accent, 0, 16))
            container.addView(tipCard)
        }

        refreshBlanks()

        val restore = intent.getLongExtra("cetRestorePosition", -1L)
        intent.removeExtra("cetRestorePosition")
        ReadingProgress.recordAndScroll(this, container, cetPassageId, cloze.title ?: "选词填空", "banked", restore)
    }

    /** A passage text view whose blanks are drawn by refreshBlanks and open the sheet on tap. */
    private fun passageText(source: String): TextView {
        val view = ThemeViews.createDefaultText(this, source, 16f, ThemeViews.currentTheme.textPrimary, 8, 30)
        view.setOnTouchListener(TouchHandler(view, Ref.ObjectRef<ClickableSpan>(), 1))
        blankTexts.add(view to source)
        return view
    }

    /** Redraws every blank: its chosen word, the active one highlighted, right/wrong once graded. */
    fun refreshBlanks() {
        val palette = ThemeViews.currentTheme
        for ((view, source) in blankTexts) {
            val text = SpannableStringBuilder()
            val m = CLOZE_PATTERN.matcher(source)
            var last = 0
            while (m.find()) {
                text.append(source, last, m.start())
                last = m.end()
                val no = m.group(1)!!.toInt()
                val key = selectedWords[no]
                val word = key?.let { "$it ${wordBankByKey[it]?.word.orEmpty()}".trimEnd() }
                val correct = key != null && key == blanksByNumber[no]?.answer
                val label = when {
                    answered -> " $no ${word ?: "______"} ${if (correct) "✔" else "✘"} "
                    else -> " $no ${word ?: "______"} "
                }
                val (fg, bg) = when {
                    answered && correct -> palette.correctText to palette.correctFill
                    answered -> palette.wrongText to palette.wrongFill
                    no == activeBlank -> palette.onAccent to palette.accent
                    key != null -> palette.accent to palette.accentSoft
                    else -> palette.textSecondary to palette.surfaceVariant
                }
                val start = text.length
                text.append(label)
                val end = text.length
                text.setSpan(ActionSpan(this, no, 2), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text.setSpan(BackgroundColorSpan(bg), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text.setSpan(ForegroundColorSpan(fg), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            text.append(source, last, source.length)
            view.text = text
        }
        submitButton?.let {
            it.text = if (answered) "已提交" else "提交并查看解析"
            it.alpha = if (answered) 0.5f else 1f
        }
    }

    /** A rounded background filled with [fill], with a [strokeDp] outline in [stroke] (0 for none). */
    fun createRoundedBackground(fill: Int, stroke: Int, strokeDp: Int): GradientDrawable =
        ThemeViews.createRoundedDrawable(fill, ThemeViews.dp(this, 12)).apply {
            if (strokeDp > 0) setStroke(ThemeViews.dp(this@BankedClozeActivity, strokeDp), stroke)
        }

    override fun onResume() {
        super.onResume()
        ThemeViews.applyPalette(PayStatusPoller.loadReadingTheme(this))
    }

    override fun onPause() {
        ReadingProgress.saveScrollPosition(this, container, cetPassageId)
        super.onPause()
        // Like the other study screens: DAY while paused, the stored theme again on resume.
        ThemeViews.currentTheme = ColorPalette.DAY
    }

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }
}
