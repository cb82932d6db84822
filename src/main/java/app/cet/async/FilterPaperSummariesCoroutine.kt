/*
 * Loads all paper summaries and keeps those whose examType equals the activity's level. It sorts
 * them with CetPaperComparator, stores them in activity.papers, then rebuilds the year bar and
 * applies the year filter. Any failure other than cancellation shows the network error instead.
 */
package app.cet.async

import com.ixdalix.kaoyan.ui.cet.CetTypeListActivity
import com.ixdalix.kaoyan.util.CetPaperComparator
import com.ixdalix.kaoyan.util.PaperRepository
import kotlinx.coroutines.CancellationException

internal suspend fun filterPaperSummaries(activity: CetTypeListActivity) {
    try {
        val allPapers = PaperRepository.loadPaperList()
        val filtered = allPapers.filter { summary -> summary.examType == activity.level }
        val comparator = CetPaperComparator(2, SortComparator())
        // papers is assigned before the year bar is built and the filter is applied.
        activity.papers = filtered.sortedWith(comparator)
        CetTypeListActivity.buildYearBar(activity)
        activity.applyYearFilter()
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        CetTypeListActivity.showNetworkError(activity)
    }
}
