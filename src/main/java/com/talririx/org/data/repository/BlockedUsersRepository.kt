/*
 * Thin wrapper over the blocked-user endpoints that returns only the list, or only the blocked
 * flag, from each response.
 */
package com.talririx.org.data.repository

import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.BlockedUserDto
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BlockedUsersRepository @Inject constructor(
    private val apiService: ApiService
) {
    suspend fun getBlocked(): List<BlockedUserDto> = apiService.getBlockedUsers().blockedUsers

    /**
     * Returns just the blocked field of the toggle response.
     */
    suspend fun toggleBlock(userId: String): Boolean = apiService.toggleBlock(userId).blocked
}
