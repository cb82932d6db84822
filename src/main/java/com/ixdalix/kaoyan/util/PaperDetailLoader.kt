/*
 * Loads one paper's detail for a summary, reading and filling PaperRepository.paperCache, and
 * returns the pair or null.
 */
package com.ixdalix.kaoyan.util

import com.ixdalix.kaoyan.bean.CetPaperData
import com.ixdalix.kaoyan.bean.CetPaperSummary
import kotlinx.coroutines.CoroutineScope

object PaperDetailLoader {
    internal suspend fun CoroutineScope.loadPaperDetail(summary: CetPaperSummary): Pair<CetPaperSummary, CetPaperData>? {
        val paperId = summary.paperId ?: return null
        PaperRepository.paperCache[paperId]?.let { return Pair(summary, it) }

        // Network errors and a nonzero code both end in null, and only non-null details are cached
        // below, so a failed paper is fetched again next call.
        val detail = runCatching {
            val response = AuthRepository.getApiService().fetchPaperDetail(paperId)
            if (response.code != 0) {
                error(response.msg.ifBlank { "套卷详情加载失败" })
            }
            response.data
        }.getOrNull()

        detail?.let { PaperRepository.paperCache[paperId] = it }
        return detail?.let { Pair(summary, it) }
    }
}
