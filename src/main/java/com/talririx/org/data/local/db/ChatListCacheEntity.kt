/*
 * One cached chat list row, kept as JSON text and unique per ownerUserId and id pair.
 */
package com.talririx.org.data.local.db

import androidx.room.Entity

@Entity(
    tableName = "chat_list_cache",
    primaryKeys = ["ownerUserId", "id"],
)
data class ChatListCacheEntity(
    val ownerUserId: String,
    val id: String,
    val json: String,
    val cachedAt: Long,
)
