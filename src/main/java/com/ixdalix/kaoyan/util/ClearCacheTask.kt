package com.ixdalix.kaoyan.util

import android.content.Context
import com.ixdalix.kaoyan.bean.BaseResponse

class ClearCacheTask(
    private val context: Context,
)  {
    /**
     * This returns VipManager.refreshVip's response for this context and does nothing else.
     */
    suspend operator fun invoke(): BaseResponse<Boolean> =
        VipManager.refreshVip(context)
}
