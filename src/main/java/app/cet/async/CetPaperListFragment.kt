/*
 * Shows CET exam papers for one level at a time, filtered by year or by a free-trial view, and
 * runs an access check before opening a tapped paper. onViewCreated builds the fixed header and
 * loads the paper list into `papers` in the background. rebuildYearTabs and rebuildList both
 * derive everything from `papers` and the filter fields examType, selectedYear and freeOnly, and
 * are called in that order whenever the filters change. onResume compares the member state and
 * progress snapshot taken by the last rebuildList with current values to choose how much to
 * rebuild. The companion flag needsReload lets other code force the free-trial view.
 */
package app.cet.async

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.dispatch.TaggedDispatcher
import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.bean.CetPaperSummary
import com.ixdalix.kaoyan.ui.cet.VipActivity
import com.ixdalix.kaoyan.ui.login.LoginActivity
import com.ixdalix.kaoyan.util.AccessDecision
import com.ixdalix.kaoyan.util.CetPaperComparator
import com.ixdalix.kaoyan.util.CetSessionManager
import com.ixdalix.kaoyan.util.ClearCacheTask
import com.ixdalix.kaoyan.util.PaperRepository
import com.ixdalix.kaoyan.util.ProviderFactory
import com.ixdalix.kaoyan.util.ReadingProgress
import kotlinx.coroutines.launch

class CetPaperListFragment : Fragment() {
    /**
     * Root container; the header views, yearBox and listBox are appended to it in that order.
     */
    private lateinit var box: LinearLayout
    private lateinit var listBox: LinearLayout
    private lateinit var yearBox: LinearLayout
    private var titleView: TextView? = null
    /**
     * Stays empty until the load succeeds, so every rebuild before then shows the empty-state
     * text.
     */
    private var papers: List<CetPaperSummary> = emptyList()
    /**
     * Either "CET4" or "CET6", as set by the level switch.
     */
    @JvmField var examType = "CET4"
    @JvmField var selectedYear: String? = null
    @JvmField var freeOnly = false
    /**
     * Holds the negation of isVip from the last rebuildList (true means non-member), so onResume
     * can detect a membership change.
     */
    private var lastMemberState: Boolean? = null
    /**
     * Null until the first rebuildList; onResume treats null as "nothing to compare" and skips the
     * progress check.
     */
    private var completedIds: Set<String>? = null
    /**
     * Set only in the NEED_LOGIN branch of openPaper, for the login result handler.
     */
    var pendingSummary: CetPaperSummary? = null
    /**
     * Only a successful login reopens the remembered paper, which runs the access check again; the
     * paper is forgotten either way (TaggedDispatcher kind 22).
     */
    private val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        TaggedDispatcher(22, this),
    )
    /**
     * True while an access check coroutine is in flight, so repeated taps are ignored; reset in
     * openPaper's finally block.
     */
    private var navigating = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_cet_paper_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        box = view.findViewById(R.id.cetPaperRoot)
        ThemeViews.applyWindowInsets(box)
        val context = requireContext()
        box.addView(
            ThemeViews.createText(
                context,
                "真题",
                24f,
                ThemeViews.currentTheme.textPrimary,
                true,
                6,
            ),
        )
        val subtitle = ThemeViews.createCaption(context, "历年套卷 · 逐题型精学")
        titleView = subtitle
        box.addView(subtitle)
        // Index 0 selects CET4 and any other index selects CET6. Tabs are rebuilt before the list
        // because rebuildYearTabs clears selectedYear and may clear freeOnly, and rebuildList
        // reads both.
        box.addView(
            ThemeViews.createSegmentedControl(
                context,
                listOf("四级", "六级"),
                if (examType == "CET6") 1 else 0,
                14,
            ) { index ->
                examType = if (index == 0) "CET4" else "CET6"
                selectedYear = null
                freeOnly = false
                rebuildYearTabs()
                rebuildList(animate = false)
            },
        )
        yearBox = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(-1, -2)
        }
        box.addView(yearBox)
        listBox = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(-1, -2)
        }
        box.addView(listBox)
        // This loading placeholder remains until rebuildList or showEmptyMessage clears listBox.
        listBox.removeAllViews()
        listBox.addView(LoadingView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                topMargin = ThemeViews.dp(context, 10)
            }
        })
        // Runs in the view's lifecycle scope, so the load is cancelled if the view is destroyed. A
        // failure with no message shows "加载失败".
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching { PaperRepository.loadPaperList() }.onSuccess {
                papers = it
                rebuildYearTabs()
                rebuildList(animate = true)
            }.onFailure {
                showEmptyMessage(it.message ?: "加载失败")
            }
        }
    }

    /** 重建年份 tab */
    fun rebuildYearTabs() {
        // Guards calls from onResume or click handlers made before onViewCreated has set up the
        // containers.
        if (!::yearBox.isInitialized) return
        val context = requireContext()
        yearBox.removeAllViews()
        // Any previously chosen year is dropped because the new row starts on "全部" or on the free
        // tab.
        selectedYear = null
        val typePapers = papers.filter { it.examType == examType }
        // A year tab is the first four characters of examDate, deduplicated and sorted as strings.
        // For example, "2023-06" and "2023-12" give one "2023" tab. Papers with a null examDate
        // get no tab but still appear under "全部".
        val years = typePapers.mapNotNull { it.examDate?.take(4) }.toSet().sortedWith(naturalOrder())
        val freeCount = com.bumptech.glide.FreePapers.of(examType, papers).size
        val vip = CetSessionManager.isVip(context)
        // The free tab is shown only to non-members when at least one free paper exists.
        val showFreeTab = !vip && freeCount > 0
        if (!showFreeTab) freeOnly = false
        // Tab index of the first year. Labels [全部, 免费试读 3, 2022, 2023] give freeIndex 2, so
        // tapping index 3 selects years[1] = "2023". Without the free tab, index 1 maps to
        // years[0].
        val freeIndex = if (showFreeTab) 2 else 1
        val labels = buildList {
            add("全部")
            if (showFreeTab) add("免费试读 $freeCount")
            addAll(years)
        }
        // Index 1 can only be preselected when the free tab exists, because the previous line
        // cleared freeOnly otherwise.
        yearBox.addView(ThemeViews.createTabRow(context, labels, if (freeOnly) 1 else 0, 12) { idx ->
            freeOnly = showFreeTab && idx == 1
            selectedYear = if (idx >= freeIndex) years[idx - freeIndex] else null
            rebuildList(animate = false)
        })
    }

    /** 按当前 tab 过滤并重建套卷列表 */
    fun rebuildList(animate: Boolean) {
        // Same guard as rebuildYearTabs, since this can run before the view exists.
        if (!::listBox.isInitialized) return
        val context = requireContext()
        listBox.removeAllViews()
        val typePapers = papers.filter { it.examType == examType }
        // The free view ignores selectedYear and keeps FreePapers' order. Otherwise papers are
        // filtered by year prefix and sorted by title, falling back to paperId and then to an
        // empty string.
        val list = when {
            freeOnly -> com.bumptech.glide.FreePapers.of(examType, papers)
            else -> typePapers
                .filter { selectedYear == null || it.examDate?.startsWith(selectedYear!!) == true }
                .sortedWith(CetPaperComparator(3) { it.title ?: it.paperId ?: "" })
        }
        // Snapshot of the non-member state that onResume compares against.
        lastMemberState = !CetSessionManager.isVip(requireContext())
        titleView?.text = when {
            papers.isEmpty() -> "历年套卷 · 逐题型精学"
            freeOnly -> "免费试读 · 共 ${list.size} 套"
            else -> "历年套卷 · 共 ${list.size} 套"
        }
        // The free-trial card appears only on the unfiltered "全部" view, and only for non-members.
        val freeSection = !freeOnly && selectedYear == null && !CetSessionManager.isVip(requireContext())
        // Progress snapshot that serves both the per-card tags and onResume's change check.
        completedIds = ReadingProgress.recentIds(context)
        // Returns before any card is built. The text distinguishes "no papers loaded at all" from
        // "none for this level or filter".
        if (list.isEmpty()) {
            showEmptyMessage(if (papers.isEmpty()) "暂无套卷" else "该级别暂无套卷，敬请期待")
            return
        }
        if (freeSection) {
            val freeList = com.bumptech.glide.FreePapers.of(examType, papers)
            if (freeList.isNotEmpty()) {
                // "free" entries are entirely free; the rest count as partial trials. For 4
                // free-list papers with one "free", the card names that paper with "整套免费" and adds
                // "另有 3 套…".
                val fullFree = freeList.filter { it.listAccess == "free" }
                val extra = freeList.size - fullFree.size
                val freeCard = ThemeViews.createCardLayoutDefault(context, 0, 6).apply {
                    addView(LinearLayout(context).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        layoutParams = LinearLayout.LayoutParams(-1, -2)
                        addView(LinearLayout(context).apply {
                            orientation = LinearLayout.VERTICAL
                            layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
                            addView(
                                ThemeViews.createText(
                                    context,
                                    "免费试读",
                                    16f,
                                    ThemeViews.currentTheme.success,
                                    false,
                                ),
                            )
                            fullFree.firstOrNull()?.let {
                                addView(
                                    ThemeViews.createCaption(
                                        context,
                                        (it.title ?: it.paperId ?: "")
                                            .replace(Regex("大学英语[四六]级真题"), "").trim() +
                                            "整套免费" + if (fullFree.size > 1) " 等 ${fullFree.size} 套" else "",
                                    ),
                                )
                            }
                            if (extra > 0) {
                                addView(ThemeViews.createCaption(context, "另有 $extra 套历年真题可试读部分题型"))
                            }
                        })
                        addView(ThemeViews.createTag(
                            context,
                            "去试读",
                            ThemeViews.currentTheme.success,
                            ThemeViews.currentTheme.successBackground,
                            16,
                        ).apply { (layoutParams as LinearLayout.LayoutParams).rightMargin = 0 })
                    })
                    contentDescription = "免费试读，去试读"
                    ThemeViews.attachTouchFeedback(this)
                    // freeOnly is set before the tab rebuild, so the tab row preselects the free
                    // tab at index 1.
                    setOnClickListener {
                        freeOnly = true
                        rebuildYearTabs()
                        rebuildList(animate = false)
                    }
                }
                listBox.addView(freeCard)
                if (animate) ThemeViews.animateIn(freeCard, 0)
            }
        }
        list.forEachIndexed { index, item ->
            val card = ThemeViews.createCardLayoutDefault(context, 0, 6)
            card.addView(
                ThemeViews.createText(context, item.title ?: item.paperId ?: "", 16f, ThemeViews.currentTheme.textPrimary, false),
            )
            card.addView(
                LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                        topMargin = ThemeViews.dp(context, 6)
                    }
                    addView(
                        ThemeViews.createText(
                            context,
                            "${item.unitCount ?: 0} 题型 · ${item.questionCount ?: 0} 题",
                            13f,
                            ThemeViews.currentTheme.textSecondary,
                        ).apply {
                            layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                                width = 0
                                weight = 1f
                            }
                        },
                    )
                    addView(
                        when (item.listAccess) {
                            "vip" -> ThemeViews.createTag(
                                context,
                                "VIP",
                                ThemeViews.currentTheme.accent,
                                ThemeViews.currentTheme.accentSoft,
                                16,
                            )

                            "trial" -> ThemeViews.createTag(
                                context,
                                "可试读",
                                ThemeViews.currentTheme.success,
                                ThemeViews.currentTheme.successBackground,
                                16,
                            )

                            else -> ThemeViews.createTag(
                                context,
                                "免费",
                                ThemeViews.currentTheme.success,
                                ThemeViews.currentTheme.successBackground,
                                16,
                            )
                        },
                    )
                    val paperId = item.paperId
                    val total = item.unitCount ?: 0
                    // Counts progress ids prefixed with paperId plus "_". For paperId "p1" and ids
                    // {p1_1, p1_3, p10_1}, done is 2; the underscore keeps "p10_1" out of the
                    // count.
                    val done = if (paperId == null) {
                        0
                    } else {
                        completedIds.orEmpty().count { it.startsWith("${paperId}_") }
                    }
                    val progressLabel = when {
                        // A total of 0 never counts as finished. Using >= also covers more
                        // recorded ids than units.
                        total > 0 && done >= total -> ThemeViews.createTag(
                            context,
                            "已学完 ✓",
                            ThemeViews.currentTheme.success,
                            ThemeViews.currentTheme.successBackground,
                            16,
                        )

                        done > 0 -> ThemeViews.createTag(
                            context,
                            "已学 $done/$total",
                            ThemeViews.currentTheme.accent,
                            ThemeViews.currentTheme.accentSoft,
                            16,
                        )

                        else -> ThemeViews.createTag(
                            context,
                            "未开始",
                            ThemeViews.currentTheme.textSecondary,
                            ThemeViews.colorCardFill,
                            16,
                        )
                    }
                    addView(progressLabel.apply {
                        (layoutParams as LinearLayout.LayoutParams).rightMargin = 0
                    })
                },
            )
            ThemeViews.attachTouchFeedback(card)
            card.setOnClickListener { openPaper(item) }
            listBox.addView(card)
            // The animation index is capped at 5, so cards after the sixth share the same delay
            // step.
            if (animate) ThemeViews.animateIn(card, index.coerceAtMost(5))
        }
    }

    /**
     * Assumes listBox is initialized, which holds for its callers because they run after
     * onViewCreated.
     */
    private fun showEmptyMessage(text: String) {
        listBox.removeAllViews()
        listBox.addView(ThemeViews.createCaption(requireContext(), text))
    }

    override fun onResume() {
        super.onResume()
        // 外部请求刷新时切到免费试读
        if (needsReload) {
            // The flag is consumed even when nothing is rebuilt yet. freeOnly then survives the
            // later load only if rebuildYearTabs shows the free tab.
            needsReload = false
            freeOnly = true
            if (::listBox.isInitialized && papers.isNotEmpty()) {
                rebuildYearTabs()
                rebuildList(animate = false)
                return
            }
        }
        // 会员状态变化时重建；否则学习进度变化时只重建列表
        if (::listBox.isInitialized && papers.isNotEmpty() && lastMemberState != !CetSessionManager.isVip(requireContext())) {
            rebuildYearTabs()
            rebuildList(animate = false)
        } else if (::listBox.isInitialized && papers.isNotEmpty() &&
            completedIds != null && completedIds != ReadingProgress.recentIds(requireContext())
        ) {
            rebuildList(animate = false)
        }
    }

    /** The owner whose scope outlives a login result: the view's (TaggedDispatcher kind 22). */
    fun lifecycleOwner(): androidx.lifecycle.LifecycleOwner = viewLifecycleOwner

    companion object {

        @Volatile
        var needsReload = false
    }

    fun openPaper(summary: CetPaperSummary) {
        // Returns silently if the fragment is detached.
        val ctx = context ?: return
        if (navigating) return
        navigating = true
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val decision = CetSessionManager.checkAccess(
                    AccessCode.PAPERS,
                    ProviderFactory(ctx, 0) as () -> String?,
                    ProviderFactory(ctx, 1) as () -> Boolean,
                    ClearCacheTask(ctx),
                )
                // A decision that arrives after the fragment drops below STARTED is discarded; the
                // finally block still clears navigating.
                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@launch
                when (decision) {
                    // A null paperId is passed on as an empty string.
                    AccessDecision.ALLOW -> openPaperDetail(ctx, summary.paperId ?: "")
                    AccessDecision.NEED_LOGIN -> {
                        pendingSummary = summary
                        activityLauncher.launch(Intent(ctx, LoginActivity::class.java))
                    }

                    AccessDecision.NEED_VIP ->
                        startActivity(Intent(ctx, VipActivity::class.java))

                    AccessDecision.RETRY ->
                        Toast.makeText(ctx, "暂时无法确认会员状态，请重试", Toast.LENGTH_SHORT).show()
                }
            } finally {
                navigating = false
            }
        }
    }
}
