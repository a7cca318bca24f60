/*
 * Reads, writes and wipes the cached chat list rows of one owner. replaceAll runs the delete and
 * the insert in a single transaction, so the owner's rows are never left half replaced.
 */
package com.talririx.org.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface ChatListCacheDao {
    @Query("SELECT * FROM chat_list_cache WHERE ownerUserId = :ownerUserId")
    suspend fun getAll(ownerUserId: String): List<ChatListCacheEntity>

    /**
     * REPLACE overwrites a row with the same ownerUserId and id, so when ids repeat in the list,
     * the last one wins.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<ChatListCacheEntity>)

    @Query("DELETE FROM chat_list_cache WHERE ownerUserId = :ownerUserId")
    suspend fun clearAll(ownerUserId: String)

    /**
     * Deleting first drops chats that are absent from the new list, and an empty list leaves the
     * owner with no rows.
     */
    @Transaction
    suspend fun replaceAll(ownerUserId: String, entities: List<ChatListCacheEntity>) {
        clearAll(ownerUserId)
        upsertAll(entities)
    }
}
