/*
 * Keeps one recent-search row per owner and searched user, streamed newest first.
 */
package com.talririx.org.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RecentSearchDao {
    @Query("SELECT * FROM recent_searches WHERE ownerUserId = :owner ORDER BY searchedAt DESC")
    fun observe(owner: String): Flow<List<RecentSearchEntity>>

    /**
     * Re-searching a user replaces its row, so a newer searchedAt moves it to the front of
     * observe.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: RecentSearchEntity)

    @Query("DELETE FROM recent_searches WHERE ownerUserId = :owner AND userId = :userId")
    suspend fun delete(owner: String, userId: String)
}
