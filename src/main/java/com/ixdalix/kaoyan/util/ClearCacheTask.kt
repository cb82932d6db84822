package com.ixdalix.kaoyan.util

import android.content.Context
import com.ixdalix.kaoyan.bean.BaseResponse

class ClearCacheTask(
    private val context: Context,
) : suspend () -> Boolean? {
    /**
     * This returns CetSessionManager.refreshVip's result for this context and does nothing else.
     */
    override suspend fun invoke(): Boolean? =
        CetSessionManager.refreshVip(context)
}
