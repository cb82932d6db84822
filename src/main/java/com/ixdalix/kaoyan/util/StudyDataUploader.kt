/*
 * Packs merged study data into a CetStudyData, turning each collection into a JSON string with
 * CetSync's shared Gson, and posts it through the API service. CetSync invokes it on the IO
 * dispatcher after merging, and only while the session is unchanged.
 */
package com.ixdalix.kaoyan.util

import com.ixdalix.kaoyan.bean.BaseResponse
import com.ixdalix.kaoyan.bean.CetFavorite
import com.ixdalix.kaoyan.bean.CetMistake
import com.ixdalix.kaoyan.bean.CetStudyData

class StudyDataUploader(
    private val mistakes: List<CetMistake>,
    private val favorites: List<CetFavorite>,
    private val studyDates: Set<*>,
    private val questionCount: Int,
    private val progress: List<*>,
)  {
    suspend operator fun invoke(): BaseResponse<Boolean> =
        AuthRepository.getApiService().uploadStudyData(
            CetStudyData(
                mistakesJson = CetSync.gson.toJson(mistakes),
                favoritesJson = CetSync.gson.toJson(favorites),
                studyDatesJson = CetSync.gson.toJson(studyDates),
                questionCount = questionCount,
                progressJson = CetSync.gson.toJson(progress),
            ),
        )
}
