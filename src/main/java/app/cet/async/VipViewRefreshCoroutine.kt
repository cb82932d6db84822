/*
 * Rechecks VIP status, then replaces the view at index 0 of box with a new header and updates the
 * pay button.
 */
package app.cet.async

import androidx.lifecycle.lifecycleScope
import com.ixdalix.kaoyan.ui.cet.VipActivity
import com.ixdalix.kaoyan.util.CetSessionManager
import kotlinx.coroutines.launch

fun VipActivity.refreshVipView() {
        lifecycleScope.launch {
            CetSessionManager.checkVipStatus(this@refreshVipView)
            // The check suspends, so the activity may have started finishing before the views are
            // touched.
            if (isFinishing) return@launch
            box.removeViewAt(0)
            box.addView(createHeader(), 0)
            updatePayButton()
        }
    }
