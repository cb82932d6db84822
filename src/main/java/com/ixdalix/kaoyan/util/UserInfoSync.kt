/*
 * Fetches the current user's info; CetSync uses its id.
 */
package com.ixdalix.kaoyan.util

import com.ixdalix.kaoyan.bean.BaseResponse
import com.ixdalix.kaoyan.bean.UserData

class UserInfoSync()  {
    suspend operator fun invoke(): BaseResponse<UserData> = AuthRepository.getApiService().getUserInfo()
}
