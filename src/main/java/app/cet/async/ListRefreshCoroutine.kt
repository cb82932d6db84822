/*
 * Reloads the paper list in the fragment's lifecycle scope and rebuilds content only when the list
 * loaded and the state key has changed.
 */
package app.cet.async

import androidx.lifecycle.lifecycleScope
import com.ixdalix.kaoyan.util.PaperRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

fun PracticeHomeFragment.refreshCoroutine() {
        lifecycleScope.launch {
            papers = try {
                PaperRepository.loadPaperList()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any failure other than cancellation sets papers to null, which skips the
                // rebuild.
                null
            }
            if (papers != null && lastState != buildStateKey()) rebuildContent(false)
        }
    }
