/*
 * Suspends on the shared API service to fetch the VIP plans.
 */
package app.cet.async

import com.ixdalix.kaoyan.util.AuthRepository

suspend fun loadVipInfo() =
        AuthRepository.getApiService().getVipPlans()
