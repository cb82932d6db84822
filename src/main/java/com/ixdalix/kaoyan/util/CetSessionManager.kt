package com.ixdalix.kaoyan.util

import android.content.Context
import android.content.Intent
import com.ixdalix.kaoyan.KaoyanApplication
import com.ixdalix.kaoyan.bean.CetAccess
import com.ixdalix.kaoyan.bean.UserData
import com.ixdalix.kaoyan.ui.cet.BankedClozeActivity
import com.ixdalix.kaoyan.ui.cet.ListeningActivity
import com.ixdalix.kaoyan.ui.cet.MatchingActivity
import com.ixdalix.kaoyan.ui.cet.ReadingActivity
import com.ixdalix.kaoyan.ui.cet.TranslationActivity
import com.ixdalix.kaoyan.ui.cet.WritingActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.session.SessionManager

/**
 * CET 段共用的「账号 + VIP」状态。
 *
 * 状态通过 SharedPreferences("cet_session") 持久化，不联网也能判断；[refreshVip] 向后台校准。
 * 缓存的 VIP 绑定账号：[saveVipSession] 记下当前账号，[isVip] 与 [getVipExpiry] 都校验账号，
 * 换号后旧缓存不再生效。
 */
object CetSessionManager {

    /**
     * CET 文本页共用的「打开文本 + 记进度」逻辑：把文本的进度名/类型写进「继续学习」槽位，
     * 记下今天的打卡，再按 [kind] 打开对应页面。
     * [title] 为空白时回退用 passageId。[restore] 为 true 时把上次答到的位置带过去恢复。
     */
    fun openPassage(ctx: Context, passageId: String, kind: String, title: String = "", restore: Boolean = false) {
        ReadingProgress.saveLastPassage(ctx, passageId, title.ifBlank { passageId }, kind)
        // Copying into a LinkedHashSet keeps the stored order and adds today only once, so opening
        // several passages on one day records a single check-in.
        val dates = LinkedHashSet(CetCheckinStore.loadDates(ctx))
        dates.add(CetCheckinStore.today())
        ctx.getSharedPreferences("cet_checkin", Context.MODE_PRIVATE).edit()
            .putString("dates", CetCheckinStore.gson.toJson(dates))
            .apply()
        // Any unrecognized kind opens ReadingActivity.
        val cls = when (kind) {
            "reading" -> ReadingActivity::class.java
            "listening" -> ListeningActivity::class.java
            "translation" -> TranslationActivity::class.java
            "writing" -> WritingActivity::class.java
            "banked" -> BankedClozeActivity::class.java
            "matching" -> MatchingActivity::class.java
            else -> ReadingActivity::class.java
        }
        val intent = Intent(ctx, cls).putExtra("passageId", passageId)
        if (restore) {
            // The restore position is passed only when a recent record exists for this passage.
            ReadingProgress.findRecent(ctx, passageId)?.let { intent.putExtra("cetRestorePosition", it.position) }
        }
        ctx.startActivity(intent)
    }

    @Volatile @JvmField var database: Any? = null


    /** 是否已登录（token 非空白）。 */
    fun isAccountBound(ctx: Context): Boolean =
        !SessionManager.getInstance(ctx).token.isNullOrBlank()

    /** 当前登录账号的标识；没有时返回空串。 */
    fun getVipAccount(ctx: Context): String =
        SessionManager.getInstance(ctx).sessionId ?: ""

    /** 按本地缓存判断：账号一致、vip 标记为真且到期时间晚于当前时间。 */
    @JvmStatic
    fun isVip(ctx: Context): Boolean {
        val sp = ctx.getSharedPreferences("cet_session", Context.MODE_PRIVATE)
        if (!isAccountBound(ctx)) return false
        // A cache written for another account, or with no account recorded, is ignored, so a
        // switched login never inherits VIP.
        if (sp.getString("vip_account", null) != getVipAccount(ctx)) return false
        val isVip = sp.getBoolean("vip", false)
        val expiry = sp.getString("vip_expiry", null)?.toLongOrNull()
        val now = System.currentTimeMillis()
        // An expiry that does not parse as a number counts as not VIP. The expiry must also be
        // strictly later than now, so expiry 1000 with now 1000 gives false.
        return isVip && expiry != null && expiry > now
    }

    /** 拉取 CET VIP 状态并缓存；返回最新 vip 值（未登录为 false，请求失败或期间换了账号为 null）。 */
    suspend fun refreshVip(ctx: Context): Boolean? {
        if (!isAccountBound(ctx)) {
            // When logged out, this still writes vip=false for the current account and drops the
            // old expiry.
            ctx.getSharedPreferences("cet_session", Context.MODE_PRIVATE).edit()
                .putBoolean("vip", false)
                .putString("vip_account", getVipAccount(ctx))
                .remove("vip_expiry")
                .remove("debug_vip")
                .apply()
            return false
        }

        val accountAtStart = getVipAccount(ctx)
        return try {
            val resp = withContext(Dispatchers.IO) { AuthRepository.getApiService().cetVipStatus() }
            // The account is compared after the request returns. If it changed meanwhile, the
            // response is discarded, so one account's VIP is never saved under another.
            if (accountAtStart != getVipAccount(ctx)) return null
            val user = resp.data
            // Only code 0 with a non-null vip updates the cache. Any other reply returns null and
            // leaves the cache unchanged.
            if (resp.code == 0 && user?.vip != null) {
                saveVipSession(ctx, user)
                user.vip
            } else null
        } catch (ce: CancellationException) {
            throw ce
        } catch (_: Exception) {
            null
        }
    }

    /** 向后台校准一次 VIP，再返回当前状态；失败回落到本地缓存。 */
    suspend fun checkVipStatus(ctx: Context): Boolean {
        val fromServer = refreshVip(ctx)
        // Only null falls back to the cache. A false from the server is returned as is.
        return fromServer ?: isVip(ctx)
    }

    fun saveVipSession(ctx: Context, user: UserData) {
        val sp = ctx.getSharedPreferences("cet_session", Context.MODE_PRIVATE)
        sp.edit()
            .putBoolean("vip", user.vip == true)
            .putString("vip_expiry", user.vipExpireTime)
            .putString("vip_account", getVipAccount(ctx))
            .remove("debug_vip")
            .apply()
        KaoyanApplication.currentUser = user
    }

    /** 读缓存的 CET vipExpireTime；未登录、账号不一致或没有时为 null。 */
    @JvmStatic
    fun getVipExpiry(context: Context): String? {
        val sp = context.getSharedPreferences("cet_session", Context.MODE_PRIVATE)
        if (!isAccountBound(context)) return null
        if (sp.getString("vip_account", null) != getVipAccount(context)) return null
        return sp.getString("vip_expiry", null)
    }

    /**
     * 访问判断：未登录→NEED_LOGIN；非 vip 档或已是 VIP→ALLOW；否则刷新一次 VIP，
     * 刷新期间登出→NEED_LOGIN，换了账号→RETRY，再按刷新结果决定。
     */
    suspend fun checkAccess(
        access: CetAccess,
        currentSession: () -> String?,
        currentVip: () -> Boolean,
        refreshVipCache: suspend () -> Boolean?
    ): AccessDecision {
        val session = currentSession() ?: return AccessDecision.NEED_LOGIN
        if (access.tier != "vip" || currentVip()) return AccessDecision.ALLOW
        val refreshed = refreshVipCache()
        // The session is re-read after the suspending refresh. Logout gives NEED_LOGIN, and a
        // different session gives RETRY.
        val sessionNow = currentSession() ?: return AccessDecision.NEED_LOGIN
        if (sessionNow != session) return AccessDecision.RETRY
        return when (refreshed) {
            true -> AccessDecision.ALLOW
            false -> AccessDecision.NEED_VIP
            null -> if (currentVip()) AccessDecision.ALLOW else AccessDecision.RETRY
        }
    }

}
