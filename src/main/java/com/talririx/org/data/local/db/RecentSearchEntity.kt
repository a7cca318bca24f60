package com.talririx.org.data.local.db

import androidx.room.Entity

/**
 * Persisted recent-search entry, scoped to an owner (current user).
 */
@Entity(
    tableName = "recent_searches",
    primaryKeys = ["ownerUserId", "userId"]
)
/**
 * One entry per searched user per owner, because of the composite key.
 */
data class RecentSearchEntity(
    val ownerUserId: String,
    val userId: String,
    val name: String,
    val avatar: String?,
    val username: String?,
    val searchedAt: Long
)
