/*
 * Fetches a writing prompt via the API service; writingLoader checks its code and data.
 */
package app.cet.async

import com.ixdalix.kaoyan.bean.BaseResponse
import com.ixdalix.kaoyan.bean.CetWritingData
import com.ixdalix.kaoyan.util.AuthRepository

suspend fun fetchWritingPrompt(prompt: String): BaseResponse<CetWritingData> = AuthRepository.getApiService().fetchWritingPrompt(prompt)
