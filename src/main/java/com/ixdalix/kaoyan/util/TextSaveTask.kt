/*
 * Sends the given text to the API service's saveText call.
 */
package com.ixdalix.kaoyan.util

import com.ixdalix.kaoyan.bean.BaseResponse

class TextSaveTask(
    private val text: String,
)  {
    suspend operator fun invoke(): BaseResponse<Boolean> = AuthRepository.getApiService().saveText(text)

}
