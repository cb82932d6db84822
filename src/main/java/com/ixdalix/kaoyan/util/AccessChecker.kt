/*
 * Decides whether a passage may be opened. It takes the paper id from the passage id, fetches that
 * paper, merges the unit's access with the paper default, and lets accessCheck decide. The token
 * is re-read after the fetch and after the check, so a login change mid-way ends in RETRY.
 */
package com.ixdalix.kaoyan.util

import com.ixdalix.kaoyan.bean.CetAccess
import com.ixdalix.kaoyan.bean.CetPaperData

/**
 * 对试卷访问权限做一次实时校验后再决定是否放行。
 *
 * 校验顺序：
 * 1. 本地无 Token → 未登录，返回 [AccessDecision.NEED_LOGIN]
 * 2. 调用 [paperFetch] 拉取套卷真实数据
 * 3. 拉取前后对比 Token 是否一致，不一致 → [AccessDecision.RETRY]
 * 4. 服务端 paperId 与目标不一致 → [AccessDecision.RETRY]
 * 5. 在 units 中找到当前单元，读取 access 字段 → 调用 [accessCheck] 判定最终结果
 * 6. 调用 [accessCheck] 前后再次比对 Token，不一致 → [AccessDecision.RETRY]
 */
internal object AccessChecker {
    /** 从 passageId 前缀中提取所属套卷的 paperId。 */
    private val PASSAGE_ID_REGEX = Regex("^(cet[46]_\\d{4}_\\d{2}_set\\d+)_")

    suspend fun checkAccess(
        passageId: String,
        provider: () -> String?,
        paperFetch: suspend (paperId: String) -> CetPaperData?,
        accessCheck: suspend (CetAccess) -> AccessDecision,
    ): AccessDecision {
        val tokenBefore = provider() ?: return AccessDecision.NEED_LOGIN
        // Example: "cet6_1234_56_set2_p3" yields "cet6_1234_56_set2". An id without the underscore
        // after the set number does not match and returns RETRY.
        val paperId = PASSAGE_ID_REGEX.find(passageId)?.groupValues?.get(1)
            ?: return AccessDecision.RETRY
        val data = paperFetch(paperId)
        val tokenAfterFetch = provider() ?: return AccessDecision.NEED_LOGIN
        if (tokenAfterFetch != tokenBefore) return AccessDecision.RETRY
        if (data == null || data.paperId != paperId) return AccessDecision.RETRY
        val unit = data.units.orEmpty().firstOrNull { it.passageId == passageId }
            ?: return AccessDecision.RETRY
        val access = unit.access
        val defaultAccess = data.defaultAccess
        // Each field falls back from the unit to the paper default to a literal, so with no access
        // anywhere the result is tier "free" and ad "none".
        val ad = CetAccess(
            tier = access?.tier ?: defaultAccess?.tier ?: "free",
            ad = access?.ad ?: defaultAccess?.ad ?: "none",
        )
        val decision = accessCheck(ad)
        val tokenAfterCheck = provider() ?: return AccessDecision.NEED_LOGIN
        if (tokenAfterCheck != tokenBefore) return AccessDecision.RETRY
        return decision
    }
}
