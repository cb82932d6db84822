/*
 * Callable object that suspends on the API service's fetch and returns its result unchanged.
 */
package com.ixdalix.kaoyan.util

class ServiceCallCoroutine {

    suspend operator fun invoke() = AuthRepository.getApiService().fetch()
}
