/*
 * Requests listening data for a keyword from the shared API service.
 */
package app.cet.async

import com.ixdalix.kaoyan.util.AuthRepository

suspend fun fetchListening(keyword: String) = AuthRepository.getApiService().getListening(keyword)
