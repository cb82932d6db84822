/*
 * Submits feedback on the IO dispatcher, then handles the result on the caller's context. Code 0
 * shows a success toast and finishes the activity. Any other code, or an exception, clears
 * activity.submitted and shows an error toast.
 */
package app.cet.async

import android.widget.Toast
import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.bean.FeedbackCreateRequest
import com.ixdalix.kaoyan.ui.cet.FeedbackActivity
import com.ixdalix.kaoyan.util.AuthRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun handleFeedbackSubmit(activity: FeedbackActivity, feedbackRequest: FeedbackCreateRequest) {
    try {
        val result = withContext(Dispatchers.IO) {
            AuthRepository.getApiService().submitFeedback(feedbackRequest)
        }
        if (result.code == 0) {
            Toast.makeText(activity, R.string.feedback_success, Toast.LENGTH_LONG).show()
            activity.finish()
            return
        }
        // submitted is reset only on failure; on success it stays set while the activity finishes.
        activity.submitted = false
        val message = result.msg
        // The server's message is shown when there is one, and the string resource otherwise.
        val fallback = message ?: activity.getString(R.string.feedback_error)
        Toast.makeText(activity, fallback, Toast.LENGTH_SHORT).show()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that a cancelled coroutine is not reported as a failed
        // submission.
        throw e
    } catch (e: Exception) {
        activity.submitted = false
        Toast.makeText(activity, R.string.feedback_error, Toast.LENGTH_SHORT).show()
    }
}
