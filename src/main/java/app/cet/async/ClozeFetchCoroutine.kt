/*
 * Suspends on the shared API service to fetch one cloze; the caller chooses the dispatcher.
 */
package app.cet.async

import com.ixdalix.kaoyan.bean.BaseResponse
import com.ixdalix.kaoyan.bean.CetBankedClozeData
import com.ixdalix.kaoyan.util.AuthRepository

suspend fun fetchCloze(clozeId: String): BaseResponse<CetBankedClozeData> =
        AuthRepository.getApiService().getCloze(clozeId)
