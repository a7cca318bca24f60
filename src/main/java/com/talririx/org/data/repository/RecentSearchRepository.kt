package com.talririx.org.data.repository

import com.talririx.org.data.api.dto.SearchUserDto
import com.talririx.org.data.local.db.RecentSearchDao
import com.talririx.org.data.local.db.RecentSearchEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class RecentSearchRepository @Inject constructor(
    private val dao: RecentSearchDao,
) {
    fun observe(ownerUserId: String): Flow<List<RecentSearchEntity>> = dao.observe(ownerUserId)

    /**
     * Stamps searchedAt with the device clock on every call, so recording the same user again
     * refreshes the time rather than keeping the first search.
     */
    suspend fun record(ownerUserId: String, user: SearchUserDto) {
        dao.upsert(
            RecentSearchEntity(
                ownerUserId = ownerUserId,
                userId = user.id,
                name = user.name,
                avatar = user.avatar,
                username = user.username,
                searchedAt = System.currentTimeMillis(),
            ),
        )
    }

    /**
     * Deletes only the entry matching both owner and searched user, leaving other owners' history
     * untouched.
     */
    suspend fun remove(ownerUserId: String, userId: String) {
        dao.delete(ownerUserId, userId)
    }
}
