/*
 * Sends the token to the API's getUserToken and returns the user-data response as it comes.
 */
package app.cet.async

import com.ixdalix.kaoyan.bean.BaseResponse
import com.ixdalix.kaoyan.bean.UserData
import com.ixdalix.kaoyan.util.AuthRepository

suspend fun userTokenFetch(token: String): BaseResponse<UserData?> {
    return AuthRepository.getApiService().getUserToken(token)
}
