/*
 * Runs one access check for a passage in the owner's lifecycle scope and turns the decision into
 * UI. ALLOW opens the passage, NEED_LOGIN and NEED_VIP start the login or VIP screen, and RETRY
 * shows a toast. DownloadFiles.isDownloading acts as a shared busy flag, so calls made while a
 * check runs return early, and the flag is cleared on every exit.
 */
package com.ixdalix.kaoyan.util

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ixdalix.kaoyan.ui.cet.VipActivity
import com.ixdalix.kaoyan.ui.login.LoginActivity
import c4.DownloadFiles
import kotlinx.coroutines.launch
import app.session.SessionManager

/**
 * 单次权限校验任务的启动器：把「Provider → 拉取 → 校验」装配起来，
 * 并按校验结果打开题目、跳转登录 / 会员页或提示重试。
 */
object AccessGuardTask {
    fun guard(
        context: Context,
        passageId: String,
        lifecycleOwner: LifecycleOwner,
        paperId: String,
        sourceName: String,
    ) {
        lifecycleOwner.lifecycleScope.launch {
            // One check at a time: a second tap while one runs is ignored. The flag is set here,
            // before the try whose finally resets it.
            if (DownloadFiles.isDownloading) return@launch
            DownloadFiles.isDownloading = true
            try {
                // Any failure other than cancellation becomes a decision instead of escaping, so
                // the when below runs unless the coroutine is cancelled.
                val decision = try {
                    AccessChecker.checkAccess(
                        passageId = passageId,
                        provider = ProviderFactory(context, 2) as () -> String?,
                        paperFetch = CetPaperFetchCoroutine(),
                        accessCheck = CetAccessCheckCoroutine(context),
                    )
                } catch (cancellation: kotlinx.coroutines.CancellationException) {
                    // 取消异常原样抛出
                    throw cancellation
                } catch (e: Exception) {
                    // 校验失败时按本地登录态区分：无 Token 需要登录，否则提示重试
                    val sessionToken = SessionManager.getInstance(context).token
                    if (sessionToken.isNullOrBlank()) AccessDecision.NEED_LOGIN else AccessDecision.RETRY
                }
                // The check suspends, so the screen may have stopped meanwhile. Below STARTED
                // nothing is opened or shown, and the finally still clears the flag.
                if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@launch
                when (decision) {
                    // paperId is passed as the kind and sourceName as the title.
                    AccessDecision.ALLOW -> CetSessionManager.openPassage(
                        ctx = context,
                        passageId = passageId,
                        kind = paperId,
                        title = sourceName,
                        true,
                    )

                    AccessDecision.NEED_LOGIN -> context.startActivity(
                        Intent(
                            context,
                            LoginActivity::class.java,
                        ),
                    )

                    AccessDecision.NEED_VIP -> context.startActivity(
                        Intent(
                            context,
                            VipActivity::class.java,
                        ),
                    )

                    // RETRY covers a changed token or mismatched paper data from the checker, and
                    // any failed check while a session token exists.
                    AccessDecision.RETRY -> Toast.makeText(
                        context,
                        "暂时无法确认访问权限，请重试",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            } finally {
                // 任何路径（包括 NEED_LOGIN / NEED_VIP / RETRY / ALLOW 以及异常）都必须重置
                DownloadFiles.isDownloading = false
            }
        }
    }

}
