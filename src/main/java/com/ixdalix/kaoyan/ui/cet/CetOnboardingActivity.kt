/*
 * Builds the CET onboarding screen in code: a scrolling vertical column holds a hero image, a
 * title and tagline, a row of three equal-width feature cards from buildFeatureCard, a static
 * three-dot page indicator and a start button at the bottom. Colors come from
 * ThemeViews.currentTheme as each view is created, so the screen uses whichever theme is current
 * when onCreate runs. The start button's click handling is delegated to
 * TargetArgumentClickListener.
 */
package com.ixdalix.kaoyan.ui.cet

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import base.BaseActivity
import com.ixdalix.kaoyan.R
import app.cet.async.ThemeViews
import app.cet.async.ThemeViews.createButton
import app.cet.async.ThemeViews.createCard
import app.cet.async.ThemeViews.createDefaultText
import app.cet.async.ThemeViews.createIcon
import app.cet.async.ThemeViews.createText
import app.cet.async.ThemeViews.dp

/**
 * 四六级功能引导页 — 介绍三项学习功能。
 */
class CetOnboardingActivity : BaseActivity() {

    /**
     * Same values as LayoutParams.MATCH_PARENT (-1) and LayoutParams.WRAP_CONTENT (-2), used when
     * building layout params below.
     */
    private val matchParent = -1
    private val wrapContent = -2

    /**
     * Returns one vertical card with an icon, a bold title and a smaller subtitle, all centered,
     * sized to share its row's width equally with its sibling cards.
     */
    private fun buildFeatureCard(iconRes: Int, title: String, subtitle: String): LinearLayout {
        val card = createCard()
        card.gravity = Gravity.CENTER_HORIZONTAL
        card.setPadding(dp(10), dp(16), dp(10), dp(16))
        (card.layoutParams as LinearLayout.LayoutParams).apply {
            // Width 0 with weight 1 splits the row equally, so each of the three cards gets a
            // third of the width minus its 5dp side margins; the cast above requires createCard to
            // have set LinearLayout.LayoutParams, or it throws ClassCastException.
            width = 0; weight = 1f; leftMargin = dp(5); rightMargin = dp(5)
        }

        val icon = createIcon(iconRes, 28, ThemeViews.currentTheme.accent).apply {
            (layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER_HORIZONTAL
        }
        card.addView(icon)

        card.addView(createText(title, 13f, ThemeViews.currentTheme.textPrimary,
            bold = true, topMarginDp = 10).apply { gravity = Gravity.CENTER })
        card.addView(createDefaultText(subtitle, 11f, ThemeViews.currentTheme.textSecondary,
            topMarginDp = 4, lineSpacingDp = 16).apply { gravity = Gravity.CENTER })
        return card
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val scroll = ScrollView(this).apply {
            setBackgroundColor(ThemeViews.currentTheme.background)
            // Stretches the root to full screen height when the content is short, which the
            // weighted spacer below relies on to push the button down.
            isFillViewport = true
        }
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dp(28), dp(56), dp(28), dp(32))
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
        }
        scroll.addView(root); setContentView(scroll)

        root.addView(ImageView(this).apply {
            setImageResource(R.drawable.reader)
            layoutParams = LinearLayout.LayoutParams(dp(230), dp(200))
        })
        root.addView(createText("四六级智学", 24f, ThemeViews.currentTheme.textPrimary,
            bold = true, topMarginDp = 16).apply { gravity = Gravity.CENTER })
        root.addView(createDefaultText("真题逐行精读 · 听力逐句精听", 14f,
            ThemeViews.currentTheme.textSecondary, topMarginDp = 8, lineSpacingDp = 16)
            .apply { gravity = Gravity.CENTER })

        root.addView(LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply { topMargin = dp(36) }
            addView(buildFeatureCard(R.drawable.ic_translate, "逐行翻译", "读懂每一句"))
            addView(buildFeatureCard(R.drawable.ic_headphones, "字幕精听", "听清每个词"))
            addView(buildFeatureCard(R.drawable.ic_book, "错题整理", "回到原文复习"))
        })

        root.addView(LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply { topMargin = dp(28) }
            // Static indicator: dot 0 is an 18dp-wide accent pill marking the current page, and
            // dots 1 and 2 are 7dp divider-colored circles, each followed by a 6dp gap.
            for (index in 0..2) addView(View(this@CetOnboardingActivity).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(if (index == 0) ThemeViews.currentTheme.accent else ThemeViews.currentTheme.divider)
                }
                layoutParams = LinearLayout.LayoutParams(dp(if (index == 0) 18 else 7), dp(7)).apply { rightMargin = dp(6) }
            })
        })

        // A zero-height spacer with weight 1 absorbs the leftover vertical space, so the start
        // button sits at the bottom when the content fits on screen.
        root.addView(View(this).apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, 0, 1f)
        })
        val startButton = createButton(0, "开始学习")
        startButton.setOnClickListener(app.cet.async.TargetArgumentClickListener(this, 1, this))
        root.addView(startButton)
    }
}
