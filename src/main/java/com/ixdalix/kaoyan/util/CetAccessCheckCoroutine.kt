package com.ixdalix.kaoyan.util

import android.content.Context
import com.ixdalix.kaoyan.bean.CetAccess

class CetAccessCheckCoroutine(private val context: Context) {

    suspend operator fun invoke(cetAccess: CetAccess): CetAccessResult {
        // Both provider factories return the same context captured at construction.
        return CetSessionManager.checkAccess(
            cetAccess,
            ProviderFactory { context },
            ProviderFactory { context },
            ClearCacheTask(context)
        )
    }
}
