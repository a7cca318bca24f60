/*
 * Fetches the account's sessions from the API, sorted for display, and asks the API to end one
 * session by its key.
 */
package com.talririx.org.data.repository

import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.SessionDto
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SessionsRepository @Inject constructor(
    private val apiService: ApiService
) {
    suspend fun getSessions(): List<SessionDto> {
        val sessions = apiService.getSessions().sessions
        // Sessions with isCurrent true come first, then the rest by descending createdAt.
        return sessions.sortedWith(
            compareByDescending<SessionDto> { it.isCurrent }
                .thenByDescending { it.createdAt }
        )
    }

    suspend fun terminateSession(key: String) {
        apiService.terminateSession(key)
    }
}
