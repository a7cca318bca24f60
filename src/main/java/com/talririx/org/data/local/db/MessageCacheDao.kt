/*
 * Room DAO for cached message JSON where every query filters by ownerUserId, keeping each user's
 * cache separate.
 */
package com.talririx.org.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MessageCacheDao {
    /**
     * Newest cachedAt first, so with limit 50 and 80 cached rows only the 50 latest cached return.
     */
    @Query("SELECT * FROM message_cache WHERE ownerUserId = :ownerUserId AND chatId = :chatId ORDER BY cachedAt DESC LIMIT :limit")
    suspend fun getRecentForChat(ownerUserId: String, chatId: String, limit: Int): List<MessageCacheEntity>

    /**
     * REPLACE overwrites rows sharing ownerUserId and id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<MessageCacheEntity>)

    @Query("DELETE FROM message_cache WHERE ownerUserId = :ownerUserId AND chatId = :chatId")
    suspend fun clearForChat(ownerUserId: String, chatId: String)

    @Query("DELETE FROM message_cache WHERE ownerUserId = :ownerUserId AND id = :messageId")
    suspend fun deleteById(ownerUserId: String, messageId: String)

    /**
     * Clears only this owner's rows, across all chats.
     */
    @Query("DELETE FROM message_cache WHERE ownerUserId = :ownerUserId")
    suspend fun clearAll(ownerUserId: String)
}
