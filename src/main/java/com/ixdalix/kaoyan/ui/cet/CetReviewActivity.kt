/*
 * Shows the CET mistake book and the favourites list, and rebuilds either one from the stores into
 * listHolder whenever something changes. refreshList is the single render path: it runs on create,
 * on every resume, on tab, filter or type changes, and after a mistake is mastered or a favourite
 * is removed. Login is gated through loginLauncher: a missing token clears the list and opens
 * LoginActivity, and the result either closes the screen or runs loadReview. Read-aloud state is
 * shared by all favourite cards through playButton, speedPanel, playText and playToken. Each speak
 * call gets a new token, so callbacks from an earlier call are ignored.
 */
package com.ixdalix.kaoyan.ui.cet

import android.animation.ObjectAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.bean.CetFavorite
import com.ixdalix.kaoyan.bean.CetMistake
import com.ixdalix.kaoyan.ui.login.LoginActivity
import com.ixdalix.kaoyan.util.CetFavoriteStore
import com.ixdalix.kaoyan.util.CetMistakeStore
import com.ixdalix.kaoyan.util.CetSpeechPlayer
import com.ixdalix.kaoyan.util.SpeechSettings
import kotlinx.coroutines.launch
import app.session.SessionManager
import app.cet.async.ThemeViews
import app.cet.async.cetReviewCoroutine
import app.cet.async.reviewAccessTask
import panel.ReadPanel

/** 错题本与收藏：
 *  - 错题每道：题目 / 我的答案 / 正确答案 / 解析 / 错误次数
 *  - 操作：重做本题 / 看原文 / 标记已掌握
 *  - 一键重练：当前筛选下未掌握的阅读、听力选择题
 *  - 已掌握的题折叠，可撤销
 *  - 收藏：句子 / 单词，可朗读、复制、看原文、移除 */
class CetReviewActivity : BaseActivity() {

    // 0 = 错题本，其余 = 收藏本
    @JvmField var tab = 0

    /**
     * Root container: the tab control and listHolder are added to it once in onCreate and never
     * rebuilt.
     */
    lateinit var box: LinearLayout
    /**
     * The only part of the screen that is cleared and refilled on each refreshList.
     */
    lateinit var listHolder: LinearLayout

    /**
     * One of "all", "reading", "listening", "matching" or "banked"; refreshList resets it to "all"
     * when the chosen kind has no unmastered mistake left.
     */
    var filterKind = "all"
    /**
     * Any value other than "word" renders the sentence list.
     */
    @JvmField var favoriteType = "sentence"

    // 朗读状态
    @JvmField var playButton: ImageView? = null
    /**
     * Copied from the favourite when playback starts and cleared by resetPlayerUi.
     */
    @JvmField var playText: String = ""
    @JvmField var playPassageId: String = ""
    /**
     * Spinning animation on the active play button; started by the first speak callback and
     * cancelled on reset.
     */
    @JvmField var rotateAnimator: ObjectAnimator? = null
    /**
     * Generation counter: playCurrent and stopPlayback each increment it, so a callback holding an
     * older value fails its equality check and does nothing.
     */
    @JvmField var playToken = 0L
    /**
     * Index into speedSteps, restored from the saved rate on resume and cycled by the speed pill.
     */
    @JvmField var speedIndex = 0
    /**
     * Shared by all cards and not cleared by resetPlayerUi, so the loop setting carries over to
     * the next sentence played.
     */
    @JvmField var loopSentence = false
    /**
     * Panel of the card that is playing; stays null when a word card plays because word cards have
     * no panel.
     */
    @JvmField var speedPanel: ReadPanel? = null
    /**
     * True while LoginActivity is open; it is saved across recreation so a restored activity
     * neither launches a second login nor renders the list.
     */
    var loginPending = false
    // 登录未完成、页面即将关闭时不再渲染列表
    private var closing = false
    // 正在打开原文时忽略重复点击
    private var openingPassage = false
    // The passage-access check in progress (ReviewAccessTask) is the same state as openingPassage.
    var loading: Boolean
        get() = openingPassage
        set(value) { openingPassage = value }
    // Set while the data is synced after a login (TaggedDispatcher kind 17); cleared when the sync ends.
    @JvmField var syncing = false
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * the Activity Result API requires; only the presence of a token afterwards matters, not the
     * result code.
     */
    private val loginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Cleared first so that the refresh triggered by loadReview or onResume is no longer
        // blocked.
        loginPending = false
        if (SessionManager.getInstance(this).getToken().isNullOrBlank()) {
            // closing together with isFinishing makes the following onResume skip both rendering
            // and another login launch.
            closing = true
            finish()
        } else {
            lifecycleScope.launch { loadReview() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cet_review)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvTitle).text = "错题本与收藏"

        box = findViewById(R.id.box)
        // Saved state takes precedence over the launching intent; with neither present, the
        // mistake tab (0) opens.
        tab = savedInstanceState?.getInt("tab") ?: intent.getIntExtra("tab", 0)
        loginPending = savedInstanceState?.getBoolean("loginPending") ?: false
        val tabControl = ThemeViews.createSegmentedControl(
            this,
            listOf("错题", "收藏"),
            tab,
            12
        ) { position ->
            tab = position
            // Every tab switch stops playback and rebuilds the list from scratch.
            refreshList()
        }
        box.addView(tabControl)
        // listHolder 随 tab 切换清空重建。
        val holder = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        listHolder = holder
        box.addView(holder)

        // First render; onResume will render again right after.
        refreshList()
    }

    override fun onResume() {
        super.onResume()
        // Exact float match against the stored rate; when nothing matches, indexOfFirst gives -1,
        // takeIf turns it into null and the index falls back to 0.
        speedIndex = SpeechSettings.SPEED_OPTIONS.indexOfFirst {
            it == SpeechSettings.getSpeechRate(this)
        }.takeIf { it >= 0 } ?: 0
        // The list is rebuilt from the stores on every resume, so store changes made while another
        // screen was on top show up here.
        refreshList()
        // refreshList has already returned early with an empty list, so only the login launch is
        // left to do.
        if (SessionManager.getInstance(this).getToken().isNullOrBlank()) {
            redirectToLogin()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("tab", tab)
        outState.putBoolean("loginPending", loginPending)
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        // Speech must not continue after the screen is hidden.
        stopPlayback()
        super.onStop()
    }

    /** 任何 tab 共用：清空 listHolder 后按当前 tab 重建内容。 */
    fun refreshList() {
        // Stops playback before the views are removed so that playButton and speedPanel never
        // point at detached views.
        stopPlayback()
        listHolder.removeAllViews()
        // Returns early and leaves the list empty when there is no session, a login is pending, or
        // the screen is closing.
        if (SessionManager.getInstance(this).getToken().isNullOrBlank() ||
            loginPending || closing
        ) return
        // Any tab other than 0 renders favourites.
        if (tab != 0) {
            renderFavoriteList()
            return
        }

        val list = CetMistakeStore.getSortedMistakes(this)
        val open = list.filter { !it.mastered }
        val done = list.filter { it.mastered }

        // When every mistake is mastered the list is not empty, so the stats line and the folded
        // mastered section still appear.
        if (list.isEmpty()) {
            showEmptyMessage("暂无错题 —— 继续练习真题，错题会自动整理在这里")
            return
        }

        // 统计
        listHolder.addView(ThemeViews.createPanelText(
            this, "共 ${open.size} 道 · 已掌握 ${done.size}", 13f,
            ThemeViews.currentTheme.textHint, topMargin = 12
        ))

        // 筛选器：全部 + 未掌握错题中出现过的题型（阅读 / 听力 / 匹配 / 选词）
        val filters = listOf("all" to "全部") + listOf(
            "reading" to "阅读",
            "listening" to "听力",
            "matching" to "匹配",
            "banked" to "选词"
        ).filter { kind ->
            open.any { it.kind == kind.first }
        }
        // Filter tabs are built only for kinds that occur in unmastered mistakes; for example, if
        // only listening mistakes are open, the row is 全部 and 听力.
        val filterValues = filters.map { it.first }
        // Covers the case where the last open mistake of the selected kind was just mastered; the
        // filter falls back to 全部.
        if (filterKind !in filterValues) filterKind = "all"
        val filterControl = ThemeViews.createTabRow(
            this,
            filters.map { it.second },
            filterValues.indexOf(filterKind),
            12
        ) { position ->
            filterKind = filterValues[position]
            refreshList()
        }
        listHolder.addView(filterControl)

        // Only open mistakes are filtered by kind; the mastered section below always lists every
        // kind.
        val rows = open.filter { filterKind == "all" || it.kind == filterKind }

        // 一键重练：只收集有选项的阅读/听力、未掌握、当前筛选后的错题
        val redoComp = rows.filter {
            it.options.isNotEmpty() &&
                (it.kind == "reading" || it.kind == "listening")
        }
        if (redoComp.isNotEmpty()) {
            val btnRedo = ThemeViews.createButton(this, margin = 12, text = "一键重练 ▶ (${redoComp.size})")
            // The list is captured when the view is built, so the button redoes exactly the rows
            // visible under the current filter.
            btnRedo.setOnClickListener { redoMistakes(redoComp) }
            listHolder.addView(btnRedo)
        }

        // 未掌握的错题：逐题展示
        if (rows.isEmpty()) {
            // A specific filter tab exists only when an open mistake has that kind, so this
            // caption appears only under 全部 when every mistake is mastered.
            listHolder.addView(ThemeViews.createCaption(this, "该题型暂无错题"))
        }
        for (m in rows) {
            listHolder.addView(buildMistakeCard(m))
        }

        // 已掌握的折叠
        if (done.isNotEmpty()) {
            // The mastered section starts collapsed; because each refresh rebuilds it, it also
            // collapses again after any change.
            val doneWrap = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            val doneBody = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                visibility = View.GONE
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            val doneHead = ThemeViews.createToggleHeader(this, "▸ 已掌握 (${done.size})", 14f, ThemeViews.currentTheme.textHint, true).apply {
                setOnClickListener {
                    // The arrow in the header text follows the visibility, toggling between ▸
                    // (collapsed) and ▾ (expanded).
                    val expanded = doneBody.visibility == View.VISIBLE
                    doneBody.visibility = if (expanded) View.GONE else View.VISIBLE
                    text = if (expanded) "▸ 已掌握 (${done.size})" else "▾ 已掌握 (${done.size})"
                }
            }
            doneWrap.addView(doneHead)
            for (m in done) {
                // Mastered cards show only the header, the stem and an undo chip; no answers or
                // analysis are shown.
                val card = ThemeViews.createCard(this)
                card.addView(ThemeViews.createPanelText(
                    this, "Q${m.questionNo} · ${kindLabel(m.kind)}", 14f,
                    ThemeViews.currentTheme.textHint, bold = true
                ))
                card.addView(ThemeViews.createCaption(this, m.stem))
                val btnUndo = ThemeViews.createChip(this, 8, "撤销")
                // Undo goes through the same save-and-refresh path as marking a mistake mastered.
                btnUndo.setOnClickListener { onMastered(m, false) }
                card.addView(btnUndo)
                doneBody.addView(card)
            }
            doneWrap.addView(doneBody)
            listHolder.addView(doneWrap)
        }
    }

    /**
     * Splits the active favourites by type; a favourite whose type is neither "sentence" nor
     * "word" is counted in neither tab and is never shown.
     */
    private fun renderFavoriteList() {
        val favorites = CetFavoriteStore.getActiveFavorites(this)
        if (favorites.isEmpty()) {
            showEmptyMessage("暂无收藏 —— 阅读时点句/词右侧星标即可收藏")
            return
        }
        val sentences = favorites.filter { it.type == "sentence" }
        val words = favorites.filter { it.type == "word" }
        // The counts in the labels are computed on every render, for example 句子 3 and 单词 0 right
        // after the last word is removed.
        listHolder.addView(ThemeViews.createSegmentedControl(
            this,
            listOf("句子 ${sentences.size}", "单词 ${words.size}"),
            if (favoriteType == "word") 1 else 0,
            12
        ) { selected ->
            favoriteType = if (selected == 1) "word" else "sentence"
            refreshList()
        })
        val visible = if (favoriteType == "word") words else sentences
        if (visible.isEmpty()) {
            listHolder.addView(ThemeViews.createCaption(
                this,
                if (favoriteType == "word") "暂无单词收藏" else "暂无句子收藏"
            ))
            // Returns with only the caption when the chosen type is empty, even though the other
            // type may have items.
            return
        }
        for (favorite in visible) listHolder.addView(buildFavoriteCard(favorite))
    }

    /** 空状态通用提示。 */
    private fun showEmptyMessage(text: String) {
        val message = ThemeViews.createPanelText(this, text, 14f, ThemeViews.currentTheme.textHint, topMargin = 40).apply {
            gravity = Gravity.CENTER
        }
        listHolder.addView(message)
    }

    /**
     * The list is cleared even when no launch happens, so a screen without a session never shows
     * stale data.
     */
    fun redirectToLogin() {
        stopPlayback()
        listHolder.removeAllViews()
        // Only one login at a time, and none while the activity is finishing or destroyed.
        if (!loginPending && !isFinishing && !isDestroyed) {
            loginPending = true
            loginLauncher.launch(Intent(this, LoginActivity::class.java))
        }
    }

    /** 打开原文；未登录时转去登录。 */
    private fun openPassage(passageId: String, kind: String) {
        // Drops repeated taps while the earlier open is still running.
        if (openingPassage) return
        val token = SessionManager.getInstance(this).getToken()
        if (!token.isNullOrBlank()) {
            openingPassage = true
            stopPlayback()
            lifecycleScope.launch {
                try {
                    // The flag is reset in finally, so a failed or cancelled task still releases
                    // the guard.
                    reviewAccessTask(passageId, kind)
                } finally {
                    openingPassage = false
                }
            }
            return
        }
        // No token: the user is sent to login instead of opening the passage.
        redirectToLogin()
    }

    /** Opens the source passage of a mistake or favourite (看原文). */
    fun loadAndPlay(passageId: String, kind: String) = openPassage(passageId, kind)

    /** No session: the list is cleared and login is opened. */
    fun onSessionMissing() = redirectToLogin()

    /** Syncs the study data, then shows the list (or asks for login again). */
    suspend fun loadReview() = cetReviewCoroutine()

    /** Redraws a sentence card's speed / loop controls. */
    fun showPanel(panel: ReadPanel) = updateSpeedControls(panel)

    // 未掌握错题的卡片：题目、作答、解析、错误次数与操作按钮。
    private fun buildMistakeCard(m: CetMistake) = ThemeViews.createCard(this).apply {
        // 标题：Q24 · 仔细阅读
        addView(ThemeViews.createPanelText(this@CetReviewActivity, "Q${m.questionNo} · ${kindLabel(m.kind)}", 15f, ThemeViews.currentTheme.textPrimary, bold = true))
        addView(ThemeViews.createCaption(this@CetReviewActivity, m.stem))

        // 有选项：逐行展示，标出正确答案和我的错选
        if (m.options.isNotEmpty()) {
            // Each option row is plain unless it is the correct key (marked true) or my wrong key
            // (marked false); if my key equals the correct key, only the correct mark is applied.
            for (o in m.options) {
                val row = ThemeViews.createOption(this@CetReviewActivity, o.key, o.text)
                val key = o.key
                if (key == m.correctAnswer) {
                    ThemeViews.markOption(row, true)
                } else if (key == m.myAnswer) {
                    ThemeViews.markOption(row, false)
                }
                addView(row.container)
            }
        } else {
            // 无选项：用我的答案 / 正确答案两个标签展示
            val chips = LinearLayout(this@CetReviewActivity).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = ThemeViews.dp(this@CetReviewActivity, 6) }
            }
            // For questions without options, two tags show my answer and the correct one.
            chips.addView(ThemeViews.createTag(this@CetReviewActivity, "我的 ${m.myAnswer}", ThemeViews.currentTheme.tagWarmText, ThemeViews.currentTheme.tagWarmBg, 16))
            // Falls back to the answer key when there is no answer text.
            val correctLabel = m.correctText.ifBlank { m.correctAnswer }
            chips.addView(ThemeViews.createTag(this@CetReviewActivity, "正确 $correctLabel", ThemeViews.currentTheme.tagSuccessText, ThemeViews.currentTheme.tagSuccessBg, 16))
            addView(chips)
        }

        // 解析
        if (m.analysis.isNotBlank()) {
            // The analysis block is left out when the analysis is blank.
            val analysisWrap = ThemeViews.createSectionLayout(this@CetReviewActivity)
            analysisWrap.addView(ThemeViews.createPanelText(this@CetReviewActivity, m.analysis, 13f, ThemeViews.currentTheme.textSecondary))
            addView(analysisWrap)
        }

        // 错误次数
        addView(ThemeViews.createPanelText(this@CetReviewActivity, "错 ${m.count} 次", 12f, ThemeViews.currentTheme.textHint, topMargin = 6))

        val row = LinearLayout(this@CetReviewActivity).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = ThemeViews.dp(this@CetReviewActivity, 8) }
        }

        // Same condition as the bulk redo list, so a card shows 重做本题 exactly when its mistake is
        // counted in 一键重练.
        if (m.options.isNotEmpty() &&
            (m.kind == "reading" || m.kind == "listening")
        ) {
            val btnRedo = ThemeViews.createChip(this@CetReviewActivity, 8, "重做本题")
            btnRedo.setOnClickListener { redoMistakes(listOf(m)) }
            row.addView(btnRedo)
        }

        val btnPara = ThemeViews.createChip(this@CetReviewActivity, 8, "看原文")
        (btnPara.layoutParams as LinearLayout.LayoutParams).leftMargin = ThemeViews.dp(this@CetReviewActivity, 8)
        // Opens the passage through the same guarded path used by favourites.
        btnPara.setOnClickListener { openPassage(m.passageId, m.kind) }
        row.addView(btnPara)

        val btnMaster = ThemeViews.createChip(this@CetReviewActivity, 8, "已掌握")
        (btnMaster.layoutParams as LinearLayout.LayoutParams).leftMargin = ThemeViews.dp(this@CetReviewActivity, 8)
        // Marking a mistake mastered saves it and rebuilds the list, which moves the card into the
        // folded section.
        btnMaster.setOnClickListener { onMastered(m, true) }
        row.addView(btnMaster)
        addView(row)
    }

    /**
     * Each key is passageId + "#" + questionNo, so passage "p1" question 24 becomes "p1#24"; keys
     * keep the order of the list.
     */
    fun redoMistakes(list: List<CetMistake>) {
        val i = Intent(this, CetRedoActivity::class.java)
        val keys = ArrayList<String>()
        for (m in list) keys.add(m.passageId + "#" + m.questionNo)
        i.putStringArrayListExtra("keys", keys)
        startActivity(i)
    }

    /**
     * A favourite card shows the English text, an optional Chinese line, an action row, and, for
     * sentences only, a hidden speed/loop panel.
     */
    private fun buildFavoriteCard(favorite: CetFavorite) =
        ThemeViews.createCard(this).apply {
            addView(ThemeViews.createPanelText(
                this@CetReviewActivity, favorite.en, 16f,
                ThemeViews.currentTheme.textPrimary
            ).apply {
                setLineSpacing(ThemeViews.dp(this@CetReviewActivity, 4).toFloat(), 1f)
            })
            if (favorite.zh.isNotBlank()) {
                addView(ThemeViews.createPanelText(
                    this@CetReviewActivity, favorite.zh, 14f,
                    ThemeViews.currentTheme.textSecondary, topMargin = 4
                ))
            }
            val actions = LinearLayout(this@CetReviewActivity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = ThemeViews.dp(this@CetReviewActivity, 8) }
            }
            // 句子收藏额外带倍速 / 单句循环控制条，朗读时展开
            val readPanel: ReadPanel?
            if (favorite.type == "sentence") {
                // Hidden until this card starts playing; resetPlayerUi hides it again.
                val sentenceControls = LinearLayout(this@CetReviewActivity).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    visibility = View.GONE
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = ThemeViews.dp(this@CetReviewActivity, 8) }
                }
                // The label uses the speedIndex current when the card is built;
                // updateSpeedControls refreshes it later.
                val speedView = createPill(this@CetReviewActivity, "倍速 ${formatSpeed(speedSteps[speedIndex])}")
                val loopView = createPill(this@CetReviewActivity, "单句循环")
                // ReadPanel holds the container together with its speed and loop buttons, which
                // updateSpeedControls and the play handler both read.
                val panel = ReadPanel(sentenceControls, speedView, loopView)
                readPanel = panel
                speedView.contentDescription = "切换朗读倍速"
                speedView.setOnClickListener {
                    // Cycles through the steps with wrap-around; with 4 steps, index 3 goes back
                    // to 0.
                    speedIndex = (speedIndex + 1) % speedSteps.size
                    updateSpeedControls(panel)
                    // Playback restarts at the new speed only when this card is the one playing.
                    if (speedPanel === panel) playCurrent()
                }
                loopView.contentDescription = "单句循环"
                loopView.setOnClickListener {
                    // The loop flag is global, but only this panel is redrawn; other panels are
                    // hidden and get redrawn when their own playback starts.
                    loopSentence = !loopSentence
                    updateSpeedControls(panel)
                }
                sentenceControls.addView(speedView)
                sentenceControls.addView(loopView)
            } else {
                readPanel = null
            }
            // The handler receives its own ImageView, so it can tell by identity whether this card
            // is already the one playing.
            actions.addView(createIconButton(
                this@CetReviewActivity,
                R.drawable.ic_volume,
                "朗读"
            ) { button ->
                if (playButton === button) {
                    // A second tap on the active button stops playback.
                    stopPlayback()
                } else {
                    // Any other card's playback is stopped and reset first, so only one button at
                    // a time is in the playing state.
                    stopPlayback()
                    playButton = button
                    speedPanel = readPanel
                    playText = favorite.en
                    playPassageId = favorite.passageId
                    // Switches to the playing look; resetPlayerUi restores the idle description,
                    // colour and background.
                    button.contentDescription = "停止朗读"
                    button.setColorFilter(ThemeViews.currentTheme.accentRed)
                    button.background = rippleBackground(true)
                    readPanel?.let {
                        it.panel.visibility = View.VISIBLE
                        updateSpeedControls(it)
                    }
                    // Starts speaking only after playButton, speedPanel and playText are set,
                    // because playCurrent reads them.
                    playCurrent()
                }
            })
            actions.addView(createIconButton(
                this@CetReviewActivity,
                R.drawable.ic_copy,
                "复制"
            ) { onCopyFavorite(favorite) })
            // Only sentence favourites get 看原文; every favourite can be copied and removed.
            if (favorite.type == "sentence") {
                actions.addView(ThemeViews.createChip(this@CetReviewActivity, 0, "看原文").apply {
                    (layoutParams as LinearLayout.LayoutParams).rightMargin = ThemeViews.dp(this@CetReviewActivity, 8)
                    setOnClickListener { onOpenFavorite(favorite, false) }
                })
            }
            actions.addView(ThemeViews.createChip(this@CetReviewActivity, 0, "移除").apply {
                setOnClickListener { onOpenFavorite(favorite, true) }
            })
            addView(actions)
            // The speed/loop panel is placed below the action row.
            if (readPanel != null) addView(readPanel.panel)
        }

    private fun onCopyFavorite(favorite: CetFavorite) {
        // The copied text is the English line, followed by the Chinese on a new line when that is
        // not blank.
        val text = buildString {
            append(favorite.en)
            if (favorite.zh.isNotBlank()) append('\n').append(favorite.zh)
        }
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("英语收藏", text))
        Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show()
    }

    private fun onOpenFavorite(favorite: CetFavorite, remove: Boolean) {
        // Removal stops playback, since the card may be the one playing, and marks the favourite
        // deleted; the list refreshes only when the store reports a change.
        if (remove) {
            stopPlayback()
            favorite.markDeleted()
            CetFavoriteStore.upsert(this, favorite) { changed ->
                if (changed) refreshList()
            }
        } else {
            openPassage(favorite.passageId, favorite.kind)
        }
    }

    private fun onMastered(m: CetMistake, mastered: Boolean) {
        // The object is changed in place, saved with upsert, and the whole list is redrawn.
        m.mastered = mastered
        CetMistakeStore.upsert(this, m)
        refreshList()
    }

    /**
     * Does not change playToken; callers that must silence callbacks still pending use
     * stopPlayback, which increments it first.
     */
    fun resetPlayerUi() {
        rotateAnimator?.cancel()
        rotateAnimator = null
        playButton?.apply {
            rotation = 0f
            contentDescription = "朗读"
            setColorFilter(ThemeViews.currentTheme.accentMain)
            background = rippleBackground(false)
        }
        speedPanel?.panel?.visibility = View.GONE
        playButton = null
        speedPanel = null
        playText = ""
        playPassageId = ""
    }

    fun playCurrent() {
        val button = playButton ?: return
        val text = playText
        val currentSpeedPanel = speedPanel
        // Callbacks capture this token and the button, and act only while both are still current.
        val token = ++playToken
        // The first callback starts the spinner, the second either loops or resets when speech
        // ends, and the third resets on failure.
        CetSpeechPlayer.speak(
            this,
            text,
            speedSteps[speedIndex],
            SpeechSettings.getVoice(this),
            playPassageId,
            {
                if (playToken == token && playButton === button) {
                    rotateAnimator?.cancel()
                    // One full turn every 1200 ms, repeated until the animator is cancelled.
                    rotateAnimator = ObjectAnimator.ofFloat(button, View.ROTATION, 0f, 360f).apply {
                        duration = 1200
                        repeatCount = ObjectAnimator.INFINITE
                        interpolator = LinearInterpolator()
                        start()
                    }
                }
            },
            {
                if (playToken == token && playButton === button) {
                    // Looping continues only for a card with a panel (a sentence), while the panel
                    // captured when playback started is still the active one. Otherwise the UI
                    // resets to idle.
                    if (loopSentence && currentSpeedPanel != null && currentSpeedPanel === speedPanel) {
                        // Calling playCurrent again takes a new token while keeping the same
                        // button, so the next run's callbacks still pass the guard.
                        playCurrent()
                    } else {
                        resetPlayerUi()
                    }
                }
            },
            {
                if (playToken == token && playButton === button) {
                    resetPlayerUi()
                }
            },
            0
        )
    }

    fun stopPlayback() {
        // Does nothing when idle, so refreshList and onStop can call it freely.
        if (playButton == null) return
        // The token is incremented before stopSpeaking, so any callback fired by the stop is
        // ignored.
        ++playToken
        CetSpeechPlayer.stopSpeaking()
        resetPlayerUi()
    }

    private fun updateSpeedControls(panel: ReadPanel) {
        panel.speedButton.text = "倍速 ${formatSpeed(speedSteps[speedIndex])}"
        // With loop on, the text is red on a main-colour fill; with loop off, it is main-colour
        // text on the soft fill.
        val loopColor = if (loopSentence) ThemeViews.currentTheme.accentRed else ThemeViews.currentTheme.accentMain
        panel.loopButton.setTextColor(loopColor)
        panel.loopButton.background = ThemeViews.createRoundedDrawable(
            if (loopSentence) ThemeViews.currentTheme.accentMain else ThemeViews.currentTheme.accentSoft,
            ThemeViews.dp(this, 16)
        )
        panel.loopButton.contentDescription = if (loopSentence) "单句循环已开启" else "单句循环已关闭"
    }

    /**
     * Builds a 40dp square icon with 9dp padding and the idle ripple; the click handler receives
     * the view itself.
     */
    private fun createIconButton(
        context: Context,
        iconRes: Int,
        description: String,
        onClick: (ImageView) -> Unit
    ): ImageView = ThemeViews.createIcon(context, iconRes, 22, ThemeViews.currentTheme.accentMain).apply {
        layoutParams = LinearLayout.LayoutParams(
            ThemeViews.dp(context, 40),
            ThemeViews.dp(context, 40)
        ).apply { rightMargin = ThemeViews.dp(context, 10) }
        setPadding(ThemeViews.dp(context, 9), ThemeViews.dp(context, 9), ThemeViews.dp(context, 9), ThemeViews.dp(context, 9))
        contentDescription = description
        background = rippleBackground(false)
        setOnClickListener { onClick(this) }
        ThemeViews.attachTouchFeedback(this)
    }

    companion object {
        /**
         * The same list as SpeechSettings.SPEED_OPTIONS, so the index found in onResume is valid
         * here.
         */
        @JvmField val speedSteps = SpeechSettings.SPEED_OPTIONS

        /** The read-aloud button's background; secondary is the filled state while playing. */
        @JvmStatic
        fun playButtonBackground(secondary: Boolean) = rippleBackground(secondary)

        /**
         * Whole speeds take the first branch (2f gives "2.0x"); others print the float as is (1.5f
         * gives "1.5x").
         */
        private fun formatSpeed(speed: Float): String =
            if (speed == speed.toInt().toFloat()) "${speed.toInt()}.0x" else "${speed}x"

        /**
         * Any kind not listed, "reading" included, is labelled 仔细阅读.
         */
        private fun kindLabel(kind: String): String = when (kind) {
            "listening" -> "听力"
            "matching" -> "信息匹配"
            "banked" -> "选词填空"
            else -> "仔细阅读"
        }

        /**
         * The ripple colour keeps the accent's RGB and ANDs its alpha with 0x33, so 0xFF3366CC
         * becomes 0x333366CC; the white oval mask keeps the ripple inside the circle.
         */
        private fun rippleBackground(secondary: Boolean) = RippleDrawable(
                ColorStateList.valueOf(ThemeViews.currentTheme.accentMain and 0x33FFFFFF),
                GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(if (secondary) ThemeViews.currentTheme.accentMain else ThemeViews.currentTheme.accentSoft)
                },
                GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.WHITE)
                }
            )

        /**
         * Rounded soft-filled text pill used for the speed and loop controls, with an 8dp right
         * margin between pills.
         */
        private fun createPill(context: Context, text: String) = TextView(context).apply {
            this.text = text
            setTextColor(ThemeViews.currentTheme.accentMain)
            textSize = 13f
            setPadding(ThemeViews.dp(context, 12), ThemeViews.dp(context, 7), ThemeViews.dp(context, 12), ThemeViews.dp(context, 7))
            background = ThemeViews.createRoundedDrawable(ThemeViews.currentTheme.accentSoft, ThemeViews.dp(context, 16))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { rightMargin = ThemeViews.dp(context, 8) }
            ThemeViews.attachTouchFeedback(this)
        }
    }

}
