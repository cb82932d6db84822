/*
 * Starts the paper detail screen from any Context, passing the id as the paperId string extra.
 */
package app.cet.async

import android.content.Context
import android.content.Intent
import com.ixdalix.kaoyan.ui.cet.PaperDetailActivity

/** Opens the detail screen of one paper (its units by part). */
fun openPaperDetail(ctx: Context, paperId: String) {
    ctx.startActivity(Intent(ctx, PaperDetailActivity::class.java).putExtra("paperId", paperId))
}
