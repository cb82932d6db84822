/*
 * Shows the user's CET study statistics, built in code inside the content container of
 * activity_cet_stats. onCreate checks the session token: if there is one it calls loadStats, and
 * if not, showLoginState opens LoginActivity through loginLauncher. The loginPending flag is saved
 * across recreation and stops a second login screen from being launched while one is open. The
 * launcher callback clears that flag, then reloads the statistics or empties the view depending on
 * the result. loadStats reads CetCheckinStore, CetFavoriteStore and a SharedPreferences counter on
 * every call, so the numbers are rebuilt each time.
 */
package com.ixdalix.kaoyan.ui.cet

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import base.BaseActivity
import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.ui.login.LoginActivity
import com.ixdalix.kaoyan.util.CetCheckinStore
import com.ixdalix.kaoyan.util.CetFavoriteStore
import app.session.SessionManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import app.cet.async.ThemeViews
import app.cet.async.ThemeViews.createCard
import app.cet.async.ThemeViews.createDefaultText
import app.cet.async.ThemeViews.dp

/**
 * 学习数据 — 展示打卡统计、连续学习天数、收藏数量等指标。
 * 未登录时自动跳转到登录页面，避免重复唤起。
 */
class CetStatsActivity : BaseActivity() {

    private val matchParent = -1
    private val wrapContent = -2

    /**
     * Assigned in onCreate before anything uses it; loadStats, showLoginState and the launcher
     * callback all clear it and then refill it or leave it empty.
     */
    private lateinit var container: LinearLayout

    /**
     * True from the moment LoginActivity is launched until its result arrives, and restored from
     * saved state so a recreated activity does not launch login again.
     */
    var loginPending = false

    /**
     * Registered as a field initializer so registration happens before the activity is started,
     * which the Activity Result API requires.
     */
    private val loginLauncher = registerForActivityResult(
        StartActivityForResult()
    ) { result ->
        loginPending = false
        // Success needs both RESULT_OK and a non-blank stored token; a cancelled login, or one
        // that left no token, leaves the screen empty.
        if (result.resultCode == Activity.RESULT_OK &&
            !SessionManager.getInstance(this).getToken().isNullOrBlank()
        ) {
            loadStats()
        } else {
            container.removeAllViews()
        }
    }

    fun loadStats() {
        // Clearing first lets loadStats run again after login without stacking duplicate cards.
        container.removeAllViews()

        // 累计数据
        val statsCard = createCard()
        statsCard.addView(
            createDefaultText(
                "已连续学习 ${CetCheckinStore.streakDays(this)} 天",
                18f,
                ThemeViews.currentTheme.textPrimary,
                topMarginDp = 0,
                lineSpacingDp = 32
            )
        )
        // Today counts as checked in when the string from CetCheckinStore.today() appears among
        // the values returned by getMonthDates.
        val isTodayChecked = CetCheckinStore.getMonthDates(this).contains(CetCheckinStore.today())
        statsCard.addView(
            createDefaultText(
                if (isTodayChecked) "今天已打卡" else "今天还没学，快开始吧",
                13f,
                if (isTodayChecked) ThemeViews.currentTheme.success else ThemeViews.currentTheme.textSecondary,
                topMarginDp = 6,
                lineSpacingDp = 16
            )
        )

        val weekRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                topMargin = dp(12)
            }
        }
        val days = listOf("一", "二", "三", "四", "五", "六", "日")
        val monthDates = CetCheckinStore.getMonthDates(this)
        val cal = Calendar.getInstance()
        cal.firstDayOfWeek = Calendar.MONDAY
        // With Monday as the first day of the week, this moves the calendar back to the Monday of
        // the current week; on a Sunday it goes back six days rather than forward one.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Produces seven flags from Monday to Sunday: each day is formatted as yyyy-MM-dd, the
        // calendar is then advanced one day, and the flag records whether that string is in
        // monthDates.
        val weekFlags = List(7) {
            val d = dateFmt.format(cal.time)
            cal.add(Calendar.DATE, 1)
            monthDates.contains(d)
        }
        for ((i, chk) in weekFlags.withIndex()) {
            val cell = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(0, wrapContent, 1f)
            }
            cell.addView(
                View(this).apply {
                    background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        // A checked day gets a filled accent dot and any other day a
                        // divider-colored one; the label under it comes from days at the same
                        // index.
                        setColor(if (chk) ThemeViews.currentTheme.accent else ThemeViews.currentTheme.divider)
                    }
                    layoutParams = LinearLayout.LayoutParams(dp(12), dp(12))
                }
            )
            cell.addView(
                createDefaultText(
                    days[i],
                    11f,
                    ThemeViews.currentTheme.textSecondary,
                    topMarginDp = 4,
                    lineSpacingDp = 16
                ).apply { gravity = Gravity.CENTER }
            )
            weekRow.addView(cell)
        }
        statsCard.addView(weekRow)
        container.addView(statsCard)

        // 三项统计
        val statsRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }
        // Study days is the number of entries returned by getMonthDates, not the streak shown in
        // the card above.
        statsRow.addView(buildStatItem("学习天数", CetCheckinStore.getMonthDates(this).size.toString()))
        // Read directly from the cet_checkin preferences in private mode; a missing qcount shows
        // as 0.
        statsRow.addView(buildStatItem("完成题数", getSharedPreferences("cet_checkin", 0).getInt("qcount", 0).toString()))
        statsRow.addView(buildStatItem("收藏句子", CetFavoriteStore.getActiveFavorites(this).size.toString()))
        container.addView(statsRow)
    }

    /**
     * 未登录时跳转到登录页面。
     */
    private fun showLoginState() {
        container.removeAllViews()
        // Skips the launch when a login is already pending or the activity is going away, so
        // repeated calls never stack login screens.
        if (!loginPending && !isFinishing && !isDestroyed) {
            loginPending = true
            loginLauncher.launch(Intent(this, LoginActivity::class.java))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Persists the pending flag so onCreate can restore it after recreation while
        // LoginActivity is still on top.
        outState.putBoolean(KEY_LOGIN_PENDING, loginPending)
        super.onSaveInstanceState(outState)
    }

    /**
     * Builds one equal-width card (width 0, weight 1, 4dp side margins) with the value in large
     * accent text above its label.
     */
    private fun buildStatItem(label: String, value: String): LinearLayout {
        val card = createCard()
        card.gravity = Gravity.CENTER_HORIZONTAL
        (card.layoutParams as LinearLayout.LayoutParams).apply {
            width = 0
            weight = 1f
            leftMargin = dp(4)
            rightMargin = dp(4)
        }
        card.addView(
            createDefaultText(
                value,
                22f,
                ThemeViews.currentTheme.accent,
                topMarginDp = 0,
                lineSpacingDp = 32
            ).apply {
                gravity = Gravity.CENTER
            }
        )
        card.addView(
            createDefaultText(
                label,
                12f,
                ThemeViews.currentTheme.textSecondary,
                topMarginDp = 4,
                lineSpacingDp = 16
            ).apply {
                gravity = Gravity.CENTER
            }
        )
        return card
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cet_stats)

        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title).text = "学习数据"
        container = findViewById(R.id.content)
        // Restored before the token check, so showLoginState knows about a login launched before
        // recreation.
        loginPending = savedInstanceState?.getBoolean(KEY_LOGIN_PENDING) ?: false

        val token = SessionManager.getInstance(this).getToken()
        if (!token.isNullOrBlank()) {
            loadStats()
        } else {
            showLoginState()
        }
    }

    private companion object {
        /**
         * Bundle key shared by onSaveInstanceState and onCreate.
         */
        const val KEY_LOGIN_PENDING = "loginPending"
    }
}
