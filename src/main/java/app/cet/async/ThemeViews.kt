/*
 * Builds the study screens' views in code and colours them from one shared palette. Every factory
 * reads currentTheme at the moment it runs, so a view made earlier keeps its colours until it is
 * rebuilt. applyTheme loads the stored reading palette, paints the window and system bars, and
 * adds a floating theme button. applyPalette later swaps the palette and calls each registered
 * screen's callback so the screen can rebuild. Tab rows and segmented controls share one list of
 * item views with their click listeners. The update functions restyle every item in that list
 * against a selected index.
 */
package app.cet.async

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import base.BaseActivity
import com.ixdalix.kaoyan.R

/**
 * The study screens' view kit: dp conversion, the reading palette in use ([currentTheme]) and the
 * code-built views (top bars, texts, cards, tags, chips, buttons, tab rows, segmented controls,
 * option rows) coloured from it, plus the theme switcher of the study screens.
 */
object ThemeViews {

    private const val MATCH = LinearLayout.LayoutParams.MATCH_PARENT
    private const val WRAP = LinearLayout.LayoutParams.WRAP_CONTENT

    /** The palette the views are coloured from; the study screens set it on resume and reset it to DAY on pause. */
    @JvmField
    var currentTheme: ColorPalette = ColorPalette.DAY

    // Colours of the main screens' own views (bottom navigation, paper list), from the DAY palette.
    /** Fill of the bottom navigation bar. */
    @JvmField val colorDivider: Int = ColorPalette.DAY.divider
    /**
     * Like the other colour fields here, this is read once from DAY when the object is
     * initialised. A later palette change never alters it.
     */
    @JvmField val colorStroke: Int = ColorPalette.DAY.stroke
    /** Soft accent fill behind the selected tab (its icon is tinted with the accent itself). */
    @JvmField val colorAccent: Int = ColorPalette.DAY.accentSoft
    /** Fill of neutral tags. */
    @JvmField val colorCardFill: Int = ColorPalette.DAY.surfaceVariant

    /**
     * Pairs a screen with its repaint callback. applyPalette repaints that activity's bars before
     * it calls the callback.
     */
    private class ThemeListener(val activity: Activity, val callback: () -> Any?)

    /**
     * Entries are kept in registration order. registerThemeListener adds them, and each one is
     * removed when its activity reaches ON_DESTROY.
     */
    private val themeListeners = ArrayList<ThemeListener>()

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for non-negative values. At density
     * 2.625, 10 dp is 26.25 + 0.5 = 26.75, which becomes 26 px. Negative values truncate toward
     * zero after the offset, so -10 dp at density 2 gives -19.5, which becomes -19.
     */
    @JvmStatic
    fun dp(context: Context, value: Int): Int = (value * context.resources.displayMetrics.density + 0.5f).toInt()

    // ---- texts ----

    private fun textView(context: Context, text: CharSequence, textSize: Float, color: Int, bold: Boolean) =
        TextView(context).apply {
            this.text = text
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            /**
             * The current typeface family is kept and only bold is added. When bold is false, the
             * default style is left untouched.
             */
            if (bold) setTypeface(typeface, Typeface.BOLD)
        }

    /**
     * The width is chosen by the caller and the height is always WRAP. Margins are given in dp,
     * and the bottom margin defaults to 0.
     */
    private fun params(context: Context, width: Int, topMarginDp: Int, bottomMarginDp: Int = 0) =
        LinearLayout.LayoutParams(width, WRAP).apply {
            topMargin = dp(context, topMarginDp)
            bottomMargin = dp(context, bottomMarginDp)
        }

    @JvmStatic
    fun createText(
        context: Context, text: CharSequence, textSize: Float, color: Int,
        bold: Boolean = false, topMarginDp: Int = 0,
    ): TextView = textView(context, text, textSize, color, bold).apply {
        layoutParams = params(context, WRAP, topMarginDp)
    }

    /**
     * Body text. [lineSpacingDp] is the least line height in dp: lines already taller keep their
     * own height.
     */
    @JvmStatic
    fun createDefaultText(
        context: Context, text: CharSequence, textSize: Float, textColor: Int,
        topMarginDp: Int = 0, lineSpacingDp: Int = 0, bottomMarginDp: Int = 0,
        alignCenter: Boolean = false, maxLines: Int = 0,
    ): TextView = textView(context, text, textSize, textColor, false).apply {
        // getFontMetricsInt(null) returns the font's own line spacing in pixels, and extra is the
        // gap up to the wanted height. At density 2, lineSpacingDp 24 gives 48 px, so a 38 px font
        // line gets 10 px added. With the default of 0 the gap is negative and nothing changes.
        val extra = dp(context, lineSpacingDp) - paint.getFontMetricsInt(null)
        if (extra > 0) setLineSpacing(extra.toFloat(), 1f)
        if (alignCenter) gravity = Gravity.CENTER_HORIZONTAL
        // A maxLines of 0 or below means no limit. A positive value cuts the text at that line
        // with an ellipsis at the end.
        if (maxLines > 0) {
            this.maxLines = maxLines
            ellipsize = TextUtils.TruncateAt.END
        }
        layoutParams = params(context, WRAP, topMarginDp, bottomMarginDp)
    }

    /** The form the Java screens call, with the object itself first. */
    @JvmStatic
    fun createDefaultText(
        owner: ThemeViews, context: Context, text: CharSequence, textSize: Float, textColor: Int,
        topMarginDp: Int, lineSpacingDp: Int,
    ): TextView = owner.createDefaultText(context, text, textSize, textColor, topMarginDp, lineSpacingDp)

    @JvmStatic
    fun createCaption(context: Context, text: CharSequence): TextView =
        createText(context, text, 13f, currentTheme.textSecondary, topMarginDp = 4)

    @JvmStatic
    fun createTitle(context: Context, text: CharSequence): TextView =
        textView(context, text, 17f, currentTheme.textPrimary, true).apply {
            // The title gets 18 dp of space above and 4 dp below, so it sits apart from the block
            // before it and close to the content it heads.
            layoutParams = params(context, WRAP, 18, 4)
        }

    /** [createText] in the order the review screens pass its arguments (the margin before bold). */
    @JvmStatic
    fun createPanelText(
        context: Context, text: CharSequence, textSize: Float, color: Int,
        topMargin: Int = 0, bold: Boolean = false,
    ): TextView = createText(context, text, textSize, color, bold, topMargin)

    /** A full-width clickable header line, e.g. "▸ 已掌握 (3)" over a folded list. */
    @JvmStatic
    fun createToggleHeader(context: Context, text: CharSequence, textSize: Float, color: Int, bold: Boolean): TextView =
        textView(context, text, textSize, color, bold).apply {
            setPadding(0, dp(context, 10), 0, dp(context, 10))
            layoutParams = params(context, MATCH, 12)
        }

    // ---- containers ----

    @JvmStatic
    fun createCard(context: Context): LinearLayout = createCardLayoutDefault(context, 12, 0)

    @JvmStatic
    fun createCardLayoutDefault(context: Context, topMarginDp: Int, bottomMarginDp: Int): LinearLayout =
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // A new drawable is made for every card, so no two cards share background state. It
            // has 16 dp corners and a 1 dp stroke in the palette's stroke colour.
            background = createRoundedDrawable(currentTheme.cardFill, dp(context, 16)).apply {
                setStroke(dp(context, 1), currentTheme.stroke)
            }
            val pad = dp(context, 16)
            setPadding(pad, pad, pad, pad)
            layoutParams = params(context, MATCH, topMarginDp, bottomMarginDp)
        }

    /** An inner panel of a card (analysis, explanation). */
    @JvmStatic
    fun createSectionLayout(context: Context): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        background = createRoundedDrawable(currentTheme.surfaceVariant, dp(context, 12))
        val pad = dp(context, 12)
        setPadding(pad, pad, pad, pad)
        layoutParams = params(context, MATCH, 8)
    }

    // ---- screen frame ----

    /** The back arrow of a top bar: the forward arrow turned round, 40dp, tinted in the palette's text colour. */
    @JvmStatic
    fun createBackButton(context: Context, onClick: View.OnClickListener): ImageView =
        createIcon(context, R.drawable.ic_arrow_forward, 40, currentTheme.textPrimary).apply {
            // The 10 dp padding on each side leaves a 20 dp area for the glyph inside the 40 dp
            // box. The full box still takes taps.
            rotation = 180f
            val pad = dp(context, 10)
            setPadding(pad, pad, pad, pad)
            contentDescription = "返回"
            setOnClickListener(onClick)
        }

    /** A screen's 56dp top bar holding [back]; the caller adds the title and any actions after it. */
    @JvmStatic
    fun createTopBar(context: Context, back: View): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(context, 8), 0, dp(context, 16), 0)
        layoutParams = LinearLayout.LayoutParams(MATCH, dp(context, 56))
        addView(back)
    }

    /**
     * Lays out a study screen built in code as activity_matching does: the top bar with [back], then
     * [status] (centred, hidden until shown) and [container] (a padded column) in a ScrollView.
     * Returns the root for setContentView.
     */
    @JvmStatic
    fun createStudyPage(back: View, status: TextView, container: LinearLayout): LinearLayout {
        // The back view supplies the context for every view made here. Because back is added to a
        // new top bar, it must not already have a parent.
        val context = back.context
        val pad = dp(context, 16)
        status.gravity = Gravity.CENTER
        status.setPadding(pad, pad, pad, pad)
        status.visibility = View.GONE
        container.orientation = LinearLayout.VERTICAL
        container.setPadding(pad, pad, pad, pad)
        val scroll = ScrollView(context)
        // This replaces any LayoutParams the container had. addView throws if the container
        // already has a parent.
        scroll.addView(container, LinearLayout.LayoutParams(MATCH, WRAP))
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(createTopBar(context, back))
            addView(status, LinearLayout.LayoutParams(MATCH, WRAP))
            // The ScrollView is last and MATCH high, so it takes the height left under the top bar
            // and the status line.
            addView(scroll, LinearLayout.LayoutParams(MATCH, MATCH))
        }
    }

    // ---- small controls ----

    /**
     * A rounded label. [height] is its least height in dp; a colour of 0 stands for the accent
     * text on the soft accent fill.
     */
    @JvmStatic
    fun createTag(context: Context, text: CharSequence, textColor: Int, bgColor: Int, height: Int): TextView =
        textView(context, text, 12f, if (textColor == 0) currentTheme.accent else textColor, false).apply {
            gravity = Gravity.CENTER
            minHeight = dp(context, height)
            setPadding(dp(context, 8), dp(context, 2), dp(context, 8), dp(context, 2))
            background = createRoundedDrawable(if (bgColor == 0) currentTheme.accentSoft else bgColor, dp(context, 8))
            // The 6 dp right margin spaces tags that are laid out side by side.
            layoutParams = LinearLayout.LayoutParams(WRAP, WRAP).apply { rightMargin = dp(context, 6) }
        }

    @JvmStatic
    fun createChip(context: Context, marginDp: Int, text: CharSequence): TextView =
        textView(context, text, 13f, currentTheme.textPrimary, false).apply {
            gravity = Gravity.CENTER
            setPadding(dp(context, 14), dp(context, 7), dp(context, 14), dp(context, 7))
            background = createRoundedDrawable(currentTheme.surfaceVariant, dp(context, 16))
            layoutParams = LinearLayout.LayoutParams(WRAP, WRAP).apply { topMargin = dp(context, marginDp) }
            // The touch listener returns false, so the chip's own click listener still fires.
            attachTouchFeedback(this)
        }

    @JvmStatic
    fun createButton(context: Context, margin: Int, text: CharSequence): TextView =
        textView(context, text, 15f, currentTheme.onAccent, true).apply {
            gravity = Gravity.CENTER
            setPadding(0, dp(context, 12), 0, dp(context, 12))
            background = createRoundedDrawable(currentTheme.accent, dp(context, 22))
            layoutParams = params(context, MATCH, margin)
            attachTouchFeedback(this)
        }

    @JvmStatic
    fun createIcon(context: Context, resId: Int, sizeDp: Int, tint: Int): ImageView = ImageView(context).apply {
        setImageResource(resId)
        // setColorFilter tints every drawn pixel of the image with tint, so the icon shows in that
        // one colour.
        setColorFilter(tint)
        layoutParams = LinearLayout.LayoutParams(dp(context, sizeDp), dp(context, sizeDp))
    }

    /** An answer option row: key badge, text and a state dot (shown once marked). */
    @JvmStatic
    fun createSettingRow(context: Context, key: String, text: String): CardViewHolder {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            val pad = dp(context, 12)
            setPadding(pad, pad, pad, pad)
            layoutParams = params(context, MATCH, 8)
        }
        val badge = textView(context, key, 13f, currentTheme.textSecondary, true).apply {
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(dp(context, 28), dp(context, 28))
        }
        val body = textView(context, text, 14f, currentTheme.textPrimary, false).apply {
            // A width of 0 with weight 1 lets the body fill whatever space the 28 dp badge and the
            // 10 dp dot leave.
            layoutParams = LinearLayout.LayoutParams(0, WRAP, 1f).apply { leftMargin = dp(context, 10) }
        }
        val dot = ImageView(context).apply {
            visibility = View.GONE
            layoutParams = LinearLayout.LayoutParams(dp(context, 10), dp(context, 10)).apply { leftMargin = dp(context, 8) }
        }
        row.addView(badge)
        row.addView(body)
        row.addView(dot)
        // The holder puts the badge in titleView, the body in subtitleView and the dot in
        // iconView. paintOption and bindToggle rely on that mapping.
        val holder = CardViewHolder(row, badge, body, dot)
        // Unmarked look: surface fill, stroke-coloured border, surfaceVariant badge with secondary
        // text, and primary body text.
        paintOption(holder, currentTheme.surface, currentTheme.stroke, currentTheme.surfaceVariant, currentTheme.textSecondary, currentTheme.textPrimary)
        return holder
    }

    /**
     * A null key or text becomes an empty string, so a missing value still builds a row.
     */
    @JvmStatic
    fun createOption(context: Context, key: String?, text: String?): CardViewHolder =
        createSettingRow(context, key ?: "", text ?: "")

    /** Marks an option row as the right answer ([correct]) or as a wrong pick. */
    @JvmStatic
    fun markOption(row: CardViewHolder, correct: Boolean) = bindToggle(row, correct)

    @JvmStatic
    fun bindToggle(holder: CardViewHolder, correct: Boolean) {
        val palette = currentTheme
        // One strong colour paints the border, the badge fill, the dot and the body text. Only the
        // badge letter uses onAccent, so it stays readable on the strong fill.
        val strong = if (correct) palette.correctText else palette.wrongText
        paintOption(holder, if (correct) palette.correctFill else palette.wrongFill, strong, strong, palette.onAccent, strong)
        // Rows are built with the dot GONE, and it is made visible only here. Marking a row again
        // repaints it, and nothing here returns a row to the unmarked look.
        holder.iconView.setImageDrawable(GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(strong) })
        holder.iconView.visibility = View.VISIBLE
    }

    private fun paintOption(holder: CardViewHolder, fill: Int, stroke: Int, badgeFill: Int, badgeText: Int, text: Int) {
        val context = holder.container.context
        // New drawables are made on every paint, so repainting a row never changes another row's
        // background.
        holder.container.background = createRoundedDrawable(fill, dp(context, 12)).apply { setStroke(dp(context, 1), stroke) }
        holder.titleView.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(badgeFill) }
        holder.titleView.setTextColor(badgeText)
        holder.subtitleView.setTextColor(text)
    }

    /** Equal-width segments in a rounded track; a tap selects the segment and calls [onSelect] with its index. */
    @JvmStatic
    fun createSegmentedControl(
        context: Context, labels: List<String>, selectedIndex: Int, topMarginDp: Int, onSelect: (Int) -> Any?,
    ): LinearLayout {
        val track = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            val pad = dp(context, 3)
            setPadding(pad, pad, pad, pad)
            background = createRoundedDrawable(currentTheme.surfaceVariant, dp(context, 12))
            layoutParams = params(context, MATCH, topMarginDp)
        }
        // Every segment's listener captures this list while it is still being filled. A tap can
        // only come after the loop, when the list holds all segments.
        val items = ArrayList<TextView>()
        labels.forEachIndexed { index, label ->
            val item = textView(context, label, 14f, currentTheme.textSecondary, false).apply {
                gravity = Gravity.CENTER
                setPadding(0, dp(context, 8), 0, dp(context, 8))
                layoutParams = LinearLayout.LayoutParams(0, WRAP, 1f)
                setOnClickListener(SegmentClickListener(index, onSelect, items, context))
            }
            items.add(item)
            track.addView(item)
        }
        // An out-of-range selectedIndex, such as -1, matches no index and leaves every segment
        // unselected.
        updateSegments(items, context, selectedIndex)
        return track
    }

    @JvmStatic
    fun updateSegments(items: List<*>, context: Context, selected: Int) {
        // Each item must be a TextView, and any other element throws ClassCastException. Styling
        // depends only on index order, not on the labels.
        items.forEachIndexed { index, item ->
            val view = item as TextView
            val on = index == selected
            // The selected segment gets a surface-coloured pill with 10 dp corners, which fits
            // inside the track's 3 dp padding and 12 dp corners. The other segments have no
            // background, so the track shows through.
            view.background = if (on) createRoundedDrawable(currentTheme.surface, dp(context, 10)) else null
            view.setTextColor(if (on) currentTheme.accent else currentTheme.textSecondary)
            view.setTypeface(Typeface.DEFAULT, if (on) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    /** A horizontally scrolling row of pill tabs; a tap selects the tab and calls [onSelect] with its index. */
    @JvmStatic
    fun createTabRow(
        context: Context, labels: List<String>, selectedIndex: Int, marginDp: Int, onSelect: (Int) -> Any?,
    ): HorizontalScrollView {
        val scroll = HorizontalScrollView(context).apply {
            isHorizontalScrollBarEnabled = false
            layoutParams = params(context, MATCH, marginDp)
        }
        // A HorizontalScrollView may hold only one direct child, so the tabs go into this row
        // rather than into the scroll view.
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        scroll.addView(row)
        val items = ArrayList<TextView>()
        labels.forEachIndexed { index, label ->
            val tab = textView(context, label, 14f, currentTheme.textSecondary, false).apply {
                setPadding(dp(context, 14), dp(context, 6), dp(context, 14), dp(context, 6))
                layoutParams = LinearLayout.LayoutParams(WRAP, WRAP).apply { rightMargin = dp(context, 8) }
            }
            // Each tab's listener is given its index, the tab itself, the shared list, the scroll
            // view and the row. It needs these to restyle the tabs and post the scroll.
            tab.setOnClickListener(TabRowClickListener(index, tab, onSelect, items, context, scroll, row))
            items.add(tab)
            row.addView(tab)
        }
        updateTabs(items, context, selectedIndex)
        return scroll
    }

    @JvmStatic
    fun updateTabs(items: List<*>, context: Context, selected: Int) {
        items.forEachIndexed { index, item ->
            val view = item as TextView
            val on = index == selected
            // Unlike segments, every tab keeps a pill background: the accent fill for the selected
            // tab and surfaceVariant for the rest.
            view.background = createRoundedDrawable(if (on) currentTheme.accent else currentTheme.surfaceVariant, dp(context, 16))
            view.setTextColor(if (on) currentTheme.onAccent else currentTheme.textSecondary)
            view.setTypeface(Typeface.DEFAULT, if (on) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    // ---- drawables ----

    @JvmStatic
    fun createRoundedDrawable(color: Int, radiusPx: Int): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        // radiusPx is already in pixels, so callers pass the result of dp rather than raw dp
        // values.
        cornerRadius = radiusPx.toFloat()
    }

    /** Page background: the soft accent fading into the palette background. */
    @JvmStatic
    fun createGradientBackground(): Drawable = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(currentTheme.accentSoft, currentTheme.background),
    )

    @JvmStatic
    fun createHorizontalGradient(startColor: Int, endColor: Int, radiusPx: Int): Drawable =
        GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(startColor, endColor)).apply {
            cornerRadius = radiusPx.toFloat()
        }

    @JvmStatic
    fun createDiagonalOval(startColor: Int, endColor: Int): Drawable =
        GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(startColor, endColor)).apply {
            // The oval shape ignores corner radius. The colours blend from the top-left to the
            // bottom-right.
            shape = GradientDrawable.OVAL
        }

    // ---- behaviour ----

    /** Shrinks the view a little while it is pressed; clicks still go to its click listener. */
    @JvmStatic
    fun attachTouchFeedback(view: View) {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(80).start()
                // CANCEL also restores full size, so a press taken over by a scrolling parent
                // still springs back.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
            }
            // Returning false leaves the event unconsumed, so normal click handling still runs.
            // Setting this listener replaces any touch listener the view had before.
            false
        }
    }

    /** Fades and slides the view in; [index] staggers the items of a list. */
    @JvmStatic
    fun animateIn(view: View, index: Int) {
        view.alpha = 0f
        view.translationY = dp(view.context, 12).toFloat()
        // Each index adds 50 ms of delay. Index 4 waits 200 ms before its 240 ms animation starts,
        // while index 0 starts at once.
        view.animate().alpha(1f).translationY(0f).setStartDelay(index * 50L).setDuration(240).start()
    }

    /** Pads the view by the system bars (status bar on top, navigation bar at the bottom) on top of its own padding. */
    @JvmStatic
    @JvmOverloads
    fun applyWindowInsets(view: View, top: Boolean = true, bottom: Boolean = true) {
        // The view's own padding is captured once, here. Each later insets pass adds the bars to
        // this original padding, so repeated passes do not stack onto earlier results.
        val left = view.paddingLeft
        val start = view.paddingTop
        val right = view.paddingRight
        val end = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // For example, an own top padding of 16 px under a 63 px status bar gives 79 px every
            // time insets arrive. A false flag keeps that side at its own padding.
            v.setPadding(left, start + (if (top) bars.top else 0), right, end + (if (bottom) bars.bottom else 0))
            // The insets are returned unconsumed, so the view's children still receive them.
            insets
        }
        // This asks for a fresh insets pass, so the padding is applied even if insets were already
        // dispatched before the listener was set.
        ViewCompat.requestApplyInsets(view)
    }

    /** Paints the window background and the system bars in the current palette. */
    @JvmStatic
    fun applyStatusBars(activity: Activity) {
        val palette = currentTheme
        val window = activity.window
        window.setBackgroundDrawable(ColorDrawable(palette.background))
        window.statusBarColor = palette.background
        window.navigationBarColor = palette.navigationBarColor
        WindowInsetsControllerCompat(window, window.decorView).apply {
            // A light appearance means dark bar icons. A colour with luminance above 0.5 counts as
            // light, so a white background (1.0) gets dark icons and a black one (0) gets light
            // icons.
            isAppearanceLightStatusBars = ColorUtils.calculateLuminance(palette.background) > 0.5
            isAppearanceLightNavigationBars = ColorUtils.calculateLuminance(palette.navigationBarColor) > 0.5
        }
    }

    /**
     * Sets up a study screen in its stored reading theme and gives it the theme switcher: an "Aa"
     * button at the top right that opens the palette popup (ReceiverArgumentExtraClickListener kind 3), after
     * whose choice [onThemeChanged] re-renders the screen.
     */
    @JvmStatic
    fun applyTheme(activity: BaseActivity, onThemeChanged: () -> Any?) {
        // The stored palette replaces currentTheme first, so the bars and the button made below
        // already use it.
        currentTheme = PayStatusPoller.loadReadingTheme(activity)
        applyStatusBars(activity)
        val button = textView(activity, "Aa", 15f, currentTheme.textColor, true).apply {
            contentDescription = "阅读主题"
            setPadding(dp(activity, 12), dp(activity, 8), dp(activity, 12), dp(activity, 8))
        }
        button.setOnClickListener(ReceiverArgumentExtraClickListener(activity, button, onThemeChanged, 3))
        // If the content frame is not found, the button is not added, but it still gets the insets
        // listener below.
        activity.findViewById<FrameLayout>(android.R.id.content)?.addView(
            button,
            FrameLayout.LayoutParams(WRAP, WRAP, Gravity.TOP or Gravity.END).apply {
                topMargin = dp(activity, 6)
                rightMargin = dp(activity, 8)
            },
        )
        // Only the top inset is added, which moves the button below the status bar while leaving
        // its bottom padding alone.
        applyWindowInsets(button, true, false)
    }

    /** Makes [palette] current and lets the registered screens repaint themselves in it. */
    @JvmStatic
    fun applyPalette(palette: ColorPalette) {
        currentTheme = palette
        // The loop runs over a copy, so a callback that registers a listener, or a removal on
        // ON_DESTROY during the loop, cannot disturb the iteration.
        for (listener in themeListeners.toList()) {
            applyStatusBars(listener.activity)
            listener.callback()
        }
    }

    /** Calls [listener] (after repainting the bars) whenever [applyPalette] runs, until the activity is destroyed. */
    @JvmStatic
    fun registerThemeListener(activity: ComponentActivity, listener: () -> Any?) {
        val entry = ThemeListener(activity, listener)
        themeListeners.add(entry)
        // The observer removes exactly this entry. ThemeListener is a plain class compared by
        // identity, so other entries for the same activity stay registered.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) themeListeners.remove(entry)
        })
    }

    // ---- the same factories on a Context receiver (for screens that import them) ----

    @JvmName("dpOf")
    fun Context.dp(value: Int): Int = dp(this, value)

    /**
     * Each extension form compiles to the same JVM signature as the static factory it wraps,
     * because the receiver becomes the first parameter. The JvmName on each one is what keeps the
     * two apart.
     */
    @JvmName("cardOf")
    fun Context.createCard(): LinearLayout = createCard(this)

    @JvmName("iconOf")
    fun Context.createIcon(resId: Int, sizeDp: Int, tint: Int): ImageView = createIcon(this, resId, sizeDp, tint)

    @JvmName("textOf")
    fun Context.createText(text: CharSequence, textSize: Float, color: Int, bold: Boolean = false, topMarginDp: Int = 0): TextView =
        createText(this, text, textSize, color, bold, topMarginDp)

    /**
     * This form takes no bottom margin, centring or line limit, so those keep their defaults of 0,
     * false and no limit.
     */
    @JvmName("defaultTextOf")
    fun Context.createDefaultText(text: CharSequence, textSize: Float, textColor: Int, topMarginDp: Int = 0, lineSpacingDp: Int = 0): TextView =
        createDefaultText(this, text, textSize, textColor, topMarginDp, lineSpacingDp)

    @JvmName("buttonOf")
    fun Context.createButton(margin: Int, text: CharSequence): TextView = createButton(this, margin, text)
}
