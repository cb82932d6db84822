/*
 * Keeps the CET paper list and paper details in memory. The list loads once under a mutex, and
 * details load in batches into paperCache.
 */
package com.ixdalix.kaoyan.util

import com.ixdalix.kaoyan.bean.CetPaperData
import com.ixdalix.kaoyan.bean.CetPaperSummary
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap

/**
 * CET 套卷目录与套卷详情的本地缓存。
 */
object PaperRepository {
    @Volatile
    var cachedPaperList: List<CetPaperSummary>? = null

    private val mutex = Mutex()

    val paperCache = ConcurrentHashMap<String, CetPaperData>()

    suspend fun loadPaperDetails(summaries: List<CetPaperSummary>): ArrayList<Pair<CetPaperSummary, CetPaperData>> {
        val options = ArrayList<Pair<CetPaperSummary, CetPaperData>>(summaries.size)
        // Batches run one after another, each with up to six concurrent fetches; 14 summaries run
        // as 6, 6, 2. Failed papers are dropped, so the result can be shorter than the input.
        for (batch in summaries.chunked(6)) {
            options += PaperSummariesLoader.loadSummaries(batch)
        }
        return options
    }

    suspend fun loadPaperList(): List<CetPaperSummary> {
        // The re-check inside withLock lets only the first of several concurrent callers send the
        // request.
        cachedPaperList?.let { return it }
        return mutex.withLock {
            cachedPaperList ?: run {
                val response = AuthRepository.getApiService().fetchPaperList()
                // A nonzero code throws and caches nothing, so a later call tries again.
                if (response.code != 0) error(response.msg.ifBlank { "套卷目录加载失败" })
                (response.data ?: emptyList()).also { cachedPaperList = it }
            }
        }
    }

}
