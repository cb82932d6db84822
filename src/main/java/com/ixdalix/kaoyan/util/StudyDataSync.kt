/*
 * Fetches the signed-in user's stored study data from the API service.
 */
package com.ixdalix.kaoyan.util

import com.ixdalix.kaoyan.bean.BaseResponse
import com.ixdalix.kaoyan.bean.CetStudyData

class StudyDataSync()  {
    suspend operator fun invoke(): BaseResponse<CetStudyData> = AuthRepository.getApiService().getStudyData()
}
