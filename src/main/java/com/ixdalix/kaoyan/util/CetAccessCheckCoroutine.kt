package com.ixdalix.kaoyan.util

import android.content.Context
import com.ixdalix.kaoyan.bean.CetAccess

class CetAccessCheckCoroutine(private val context: Context) : suspend (CetAccess) -> AccessDecision {

    override suspend fun invoke(cetAccess: CetAccess): AccessDecision {
        // Kind 0 gives the session id and kind 1 the VIP flag, both for the captured context.
        return CetSessionManager.checkAccess(
            cetAccess,
            ProviderFactory(context, 0) as () -> String?,
            ProviderFactory(context, 1) as () -> Boolean,
            ClearCacheTask(context)
        )
    }
}
