/*
 * Looks up, lists, stores and deletes decrypted media cache rows by mediaKey, and get returns null
 * when no row has that key. The rows have no owner column, so clearAll empties the whole table for
 * every user.
 */
package com.talririx.org.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DecryptedMediaCacheDao {
    @Query("SELECT * FROM decrypted_media_cache WHERE mediaKey = :mediaKey")
    suspend fun get(mediaKey: String): DecryptedMediaCacheEntity?

    @Query("SELECT * FROM decrypted_media_cache")
    suspend fun getAll(): List<DecryptedMediaCacheEntity>

    /**
     * REPLACE keeps at most one row per mediaKey and overwrites any earlier entry.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: DecryptedMediaCacheEntity)

    @Query("DELETE FROM decrypted_media_cache WHERE mediaKey = :mediaKey")
    suspend fun deleteByKey(mediaKey: String)

    @Query("DELETE FROM decrypted_media_cache")
    suspend fun clearAll()
}
