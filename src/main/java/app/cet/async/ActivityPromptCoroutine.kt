/*
 * Suspends while CetSync.sync runs with the given MainActivity.
 */
package app.cet.async

import com.ixdalix.kaoyan.ui.cet.MainActivity
import com.ixdalix.kaoyan.util.CetSync

suspend fun activityPrompt(activity: MainActivity) {
    CetSync.sync(activity)
}
