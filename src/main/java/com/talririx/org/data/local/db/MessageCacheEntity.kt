package com.talririx.org.data.local.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The two indices match the owner+chat and owner+id filters used by MessageCacheDao.
 */
@Entity(
    tableName = "messages",
    indices = [Index("ownerUserId", "chatId"), Index("ownerUserId", "id")]
)
data class MessageCacheEntity(
    val ownerUserId: String,
    @PrimaryKey val id: String,
    val chatId: String,
    val json: String,
    val cachedAt: Long
)
