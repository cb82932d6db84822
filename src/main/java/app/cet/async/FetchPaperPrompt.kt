/*
 * Fetches paper detail via the API service; callers check the response code and data themselves.
 */
package app.cet.async

import com.ixdalix.kaoyan.bean.BaseResponse
import com.ixdalix.kaoyan.bean.CetPaperData
import com.ixdalix.kaoyan.util.AuthRepository

suspend fun fetchPaperPrompt(prompt: String): BaseResponse<CetPaperData> = AuthRepository.getApiService().fetchPaperDetail(prompt)
