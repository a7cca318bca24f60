/*
 * Cached message stored as a json string; the composite key lets the same message id exist once
 * per owner.
 */
package com.talririx.org.data.local.db

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "message_cache",
    primaryKeys = ["ownerUserId", "id"],
    indices = [Index("ownerUserId", "chatId"), Index("ownerUserId", "id")]
)
data class MessageCacheEntity(
    val ownerUserId: String,
    val id: String,
    val chatId: String,
    val json: String,
    val cachedAt: Long
)
