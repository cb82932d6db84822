/*
 * Fetches details for a batch of summaries concurrently, one IO coroutine per summary.
 */
package com.ixdalix.kaoyan.util

import com.ixdalix.kaoyan.bean.CetPaperData
import com.ixdalix.kaoyan.bean.CetPaperSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

object PaperSummariesLoader {
    suspend fun loadSummaries(summaries: List<CetPaperSummary>): List<Pair<CetPaperSummary, CetPaperData>> =
        coroutineScope {
            with(PaperDetailLoader) {
                // awaitAll keeps input order, and filterNotNull drops summaries whose load
                // returned null.
                summaries.map { summary ->
                    async(Dispatchers.IO) { loadPaperDetail(summary) }
                }.awaitAll().filterNotNull()
            }
        }
}
