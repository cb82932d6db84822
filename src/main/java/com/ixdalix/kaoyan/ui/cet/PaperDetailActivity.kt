/*
 * Shows one exam paper as a scrollable list of unit cards and runs an access check when a card is
 * tapped. onCreate fetches the paper on the IO dispatcher by the "paperId" extra, stores it in
 * paperData (which also sets the title), and renderUnits builds grouped cards into box; onResume
 * rebuilds them from the stored paper. A tap goes through startUnitAccess, which merges the unit's
 * access with the paper's default and hands it to UnitAccessTask. isUnlocking is shared state: it
 * blocks further taps until the task or a launcher result clears it.
 */
package com.ixdalix.kaoyan.ui.cet

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.bean.CetAccess
import com.ixdalix.kaoyan.bean.CetPaperData
import com.ixdalix.kaoyan.bean.CetUnit
import com.ixdalix.kaoyan.util.CetPaperFetchCoroutine
import app.cet.async.ThemeViews
import app.cet.async.UnitAccessTask
import app.dispatch.TaggedDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PaperDetailActivity : BaseActivity() {
    /**
     * Holds the section headers and cards; renderUnits only appends, so every caller clears it
     * first.
     */
    lateinit var box: LinearLayout
    var paperData: CetPaperData? = null
        set(value) {
            field = value
            // The paper's title goes into the top bar as soon as the paper is known.
            if (value != null) findViewById<TextView>(R.id.cet_paper_title_text)?.text = value.title ?: "套卷详情"
        }
    /**
     * Set just before UnitAccessTask runs for the tapped unit.
     */
    var currentUnit: CetUnit? = null
    var isUnlocking = false
    /**
     * Same values as Android's LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT (-2).
     */
    val matchParent = -1
    val wrapContent = -2

    /**
     * The unit task clears isUnlocking (as busy) when it ends, and so does this callback, so
     * startUnitAccess accepts another tap once the previous one is handled.
     */
    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        isUnlocking = false
    }

    /** The unit a login was started for; the login result (TaggedDispatcher kind 21) reopens it. */
    var pendingUnit: CetUnit? = null

    /** The unit task's name for [pendingUnit]. */
    var selectedUnit: CetUnit?
        get() = pendingUnit
        set(value) {
            pendingUnit = value
        }

    /** The unit task's name for [isUnlocking]: set while a unit's access is being checked. */
    var busy: Boolean
        get() = isUnlocking
        set(value) {
            isUnlocking = value
        }

    /** Opens the login screen for a unit that needs it; the result reopens [pendingUnit]. */
    val loginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        TaggedDispatcher(21, this),
    )

    /**
     * If the extra is missing the screen closes at once; if the fetch throws or yields null, the
     * screen stays open with an empty list and no message.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paper_detail)

        box = findViewById(R.id.box)

        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }

        val paperId = intent.getStringExtra("paperId")
        if (paperId == null) {
            finish()
            return
        }

        lifecycleScope.launch {
            val data = withContext(Dispatchers.IO) {
                // runCatching turns any failure of the fetch into null, which the elvis below
                // turns into an early return.
                runCatching { CetPaperFetchCoroutine()(paperId) }.getOrNull()
            } ?: return@launch
            // Back on the main thread here, so the setter can touch the title view.
            paperData = data
            // Cleared first because onResume may already have rendered; appending again would
            // duplicate every card.
            box.removeAllViews()
            renderUnits(data.units)
        }
    }

    /**
     * Rebuilds the cards whenever the screen comes back, reading ThemeViews.currentTheme afresh;
     * before the first fetch finishes paperData is null and nothing is drawn.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            val data = paperData ?: return@launch
            box.removeAllViews()
            renderUnits(data.units)
        }
    }

    /**
     * Each field of the access is chosen separately: the unit's value, else the paper default,
     * else "free" or "none". Example: unit tier null, unit ad "x", default tier "vip" gives
     * CetAccess("vip", "x").
     */
    fun startUnitAccess(unit: CetUnit) {
        // 判断是否重复点击
        if (isUnlocking) return
        // Stays true until the task or a launcher callback resets it, so taps during the check are
        // dropped.
        isUnlocking = true
        // 获取这个单元的配置信息
        val unitAccess = unit.access
        val defaultAccess = paperData?.defaultAccess
        val access = CetAccess(
            unitAccess?.tier ?: defaultAccess?.tier ?: "free",
            unitAccess?.ad ?: defaultAccess?.ad ?: "none"
        )
        lifecycleScope.launch {
            currentUnit = unit
            UnitAccessTask(this@PaperDetailActivity, access, unit).run()
        }
    }

    /** Replaces the cards by those of [units] (PaperDetailLoader). */
    fun showUnits(units: List<CetUnit>) {
        box.removeAllViews()
        renderUnits(units)
    }

    /** A tap on a unit card (TargetArgumentClickListener kind 7). */
    fun showUnit(unit: CetUnit) = startUnitAccess(unit)

    /** Opens [unit] again after a login: the same access check as a tap. */
    fun openUnit(unit: CetUnit) = startUnitAccess(unit)

    fun renderUnits(units: List<CetUnit>?) {
        // A header is added only when the part differs from the previous unit's, so order matters:
        // writing, reading, writing yields three headers, and an unknown kind right after reading
        // gets none, since it maps to the same reading part.
        var currentKind = ""
        for (unit in units.orEmpty()) {
            val kind = when (unit.kind) {
                "writing" -> "Part I 写作"
                "listening" -> "Part II 听力"
                "translation" -> "Part IV 翻译"
                "reading" -> "Part III 阅读"
                else -> "Part III 阅读"
            }
            // Section header whenever the part changes
            if (kind != currentKind) {
                box.addView(ThemeViews.createTitle(this, kind))
            }
            currentKind = kind

            // Create card view
            val cardView = ThemeViews.createCard(this)

            // Card content layout
            val cardContent = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            }

            // Icon
            val iconResId = when (unit.kind) {
                "writing" -> R.drawable.ic_writing
                "listening" -> R.drawable.ic_listening
                "translation" -> R.drawable.ic_translation
                "reading" -> R.drawable.ic_reading
                else -> R.drawable.ic_reading
            }

            // The cast requires createIcon to return a view already carrying
            // LinearLayout.LayoutParams; otherwise it throws.
            val icon = ThemeViews.createIcon(this, iconResId, 24, ThemeViews.currentTheme.accent)
            (icon.layoutParams as LinearLayout.LayoutParams).apply {
                rightMargin = ThemeViews.dp(this@PaperDetailActivity, 12)
            }
            cardContent.addView(icon)

            // Text content
            val textContent = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                // Width 0 with weight 1 makes the text column take the room left between icon and
                // tags, which pushes the tags to the right edge.
                layoutParams = LinearLayout.LayoutParams(0, wrapContent, 1f)
            }

            // Main text
            val mainText = ThemeViews.createDefaultText(
                context = this,
                text = unit.title ?: unit.unitId ?: "",
                textSize = 16f,
                textColor = ThemeViews.currentTheme.textPrimary,
                alignCenter = false
            )
            textContent.addView(mainText)

            // Subtitle
            unit.subtitle?.takeIf { it.isNotBlank() }?.let {
                val subtitle = ThemeViews.createDefaultText(
                    context = this,
                    text = it,
                    textSize = 13f,
                    textColor = ThemeViews.currentTheme.textSecondary,
                    maxLines = 2
                )
                textContent.addView(subtitle)
            }

            cardContent.addView(textContent)

            // Tag layout
            val tagLayout = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }

            // Access tag: each field falls back to the paper's default access
            val unitAccess = unit.access
            val defaultAccess = paperData?.defaultAccess
            // Same merge as startUnitAccess, so the tag shows what the check will use; changing
            // one without the other makes them disagree.
            val accessTag = CetAccess(
                unitAccess?.tier ?: defaultAccess?.tier ?: "free",
                unitAccess?.ad ?: defaultAccess?.ad ?: "none"
            )

            // Only the exact tiers "vip" and "free" get a tag; any other tier shows the unit's
            // question range instead, or nothing if that is blank.
            if (accessTag.tier == "vip") {
                // VIP Tag
                val vipTag = ThemeViews.createTag(
                    this,
                    text = "VIP",
                    textColor = ThemeViews.currentTheme.accent,
                    bgColor = ThemeViews.currentTheme.vipFill,
                    height = 16
                )
                tagLayout.addView(vipTag)
            } else if (accessTag.tier == "free") {
                // Free Tag
                val freeTag = ThemeViews.createTag(
                    this,
                    text = "免费",
                    textColor = ThemeViews.currentTheme.freeText,
                    bgColor = ThemeViews.currentTheme.freeFill,
                    height = 16
                )
                tagLayout.addView(freeTag)
            } else {
                // Question range text
                val rangeText = unit.questionRange
                if (!rangeText.isNullOrBlank()) {
                    val rangeView = ThemeViews.createDefaultText(
                        context = this,
                        text = rangeText,
                        textSize = 12f,
                        textColor = ThemeViews.currentTheme.textSecondary
                    )
                    tagLayout.addView(rangeView)
                }
            }

            // Arrow icon
            val arrowIcon = ThemeViews.createIcon(this, R.drawable.ic_arrow_forward, 18, ThemeViews.currentTheme.textSecondary)
            (arrowIcon.layoutParams as LinearLayout.LayoutParams).apply {
                leftMargin = ThemeViews.dp(this@PaperDetailActivity, 4)
            }
            tagLayout.addView(arrowIcon)

            cardContent.addView(tagLayout)
            cardView.addView(cardContent)

            // Each listener captures its own unit, so a tap checks access for the card that was
            // pressed.
            cardView.setOnClickListener {
                startUnitAccess(unit)
            }

            box.addView(cardView)
        }
    }
}
