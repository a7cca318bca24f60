/*
 * Asks the API for the latest Android update; any exception from that call is swallowed, so a
 * failed check reaches callers only as null.
 */
package com.talririx.org.data.repository

import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.UpdateCheckResponse
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UpdateRepository @Inject constructor(
    private val apiService: ApiService,
) {
    suspend fun checkLatest(): UpdateCheckResponse? = try {
        apiService.checkAndroidUpdate()
    } catch (e: Exception) {
        null
    }
}
