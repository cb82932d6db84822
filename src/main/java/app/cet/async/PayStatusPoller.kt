package app.cet.async

import android.app.Activity
import android.content.Context
import com.alipay.sdk.app.PayTask
import com.ixdalix.kaoyan.bean.UserData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Holds helpers for the payment screen: reading the stored reading theme, running the Alipay
 * PayTask, and polling an order until it settles. pollPayStatus makes up to five attempts. Each
 * attempt loads the order through timedFetch. Status 20 or 30 ends it as CLOSED. Status 10 checks
 * membership, then reloads the user through sessionWarmup and reports SUCCESS once the user is
 * VIP. Any other outcome moves on to the next attempt, and PENDING is returned after the last one.
 */
object PayStatusPoller {
    /**
     * Indexed by attempt - 1, so attempts 1 to 4 wait 800, 1200, 2000 and 3000 ms, 7000 ms in all.
     */
    private val RETRY_DELAYS_MS = longArrayOf(800, 1200, 2000, 3000)

    /**
     * Falls back to DAY when the stored name is not a ColorPalette constant or reading fails.
     */
    fun loadReadingTheme(activity: Activity): ColorPalette {
        return try {
            val theme = activity.getSharedPreferences("cet_reading_theme", Context.MODE_PRIVATE)
                .getString("study_theme", "DAY")
            // valueOf throws for an unknown name, which the catch turns into DAY.
            ColorPalette.valueOf(theme ?: "DAY")
        } catch (e: Exception) {
            ColorPalette.DAY
        }
    }

    suspend fun payWithAlipay(activity: Activity, orderInfo: String): Map<String, String> {
        // payV2 blocks until the Alipay flow ends, so it runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            PayTask(activity).payV2(orderInfo, true)
        }
    }

    // Failed requests count as an unfinished attempt; the next one waits for the following delay.
    suspend fun pollPayStatus(orderNo: Long, callback: (UserData) -> Unit): ResultState {
        for (attempt in 0 until 5) {
            // The first attempt runs with no wait.
            if (attempt > 0) delay(RETRY_DELAYS_MS[attempt - 1])

            val orderLoaded = try {
                withContext(Dispatchers.IO) { timedFetch(orderNo) }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the caller stops polling instead of counting as a
                // failed request.
                throw e
            } catch (e: Exception) {
                null
            }
            // A non-zero code or null data skips to the next attempt.
            val loadedOrder = orderLoaded?.takeIf { it.code == 0 }?.data ?: continue
            when (loadedOrder.status) {
                20, 30 -> {
                    return ResultState.CLOSED
                }
                10 -> {
                    val isMember = try {
                        withContext(Dispatchers.IO) { checkMembership(orderNo) }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // A failed membership check counts as not yet a member.
                        false
                    }
                    if (isMember) {
                        val userLoaded = try {
                            withContext(Dispatchers.IO) { sessionWarmup() }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            null
                        }
                        // The callback runs only with a VIP user.
                        if (userLoaded != null && userLoaded.code == 0 && userLoaded.data?.vip == true) {
                            userLoaded.data?.let { callback(it) }
                            return ResultState.SUCCESS
                        }
                    }
                }
            }
        }
        return ResultState.PENDING
    }

}
