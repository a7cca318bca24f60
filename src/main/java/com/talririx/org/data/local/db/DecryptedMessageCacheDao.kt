/*
 * Room DAO for decrypted_message_cache: single-row lookup and delete by messageId,
 * replace-on-conflict upsert, and a full table wipe.
 */
package com.talririx.org.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DecryptedMessageCacheDao {
    /**
     * Returns null when no row matches; messageId is the primary key, so at most one row can.
     */
    @Query("SELECT * FROM decrypted_message_cache WHERE messageId = :messageId")
    suspend fun get(messageId: String): DecryptedMessageCacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: DecryptedMessageCacheEntity)

    @Query("DELETE FROM decrypted_message_cache WHERE messageId = :messageId")
    suspend fun deleteById(messageId: String)

    @Query("DELETE FROM decrypted_message_cache")
    suspend fun clearAll()
}
