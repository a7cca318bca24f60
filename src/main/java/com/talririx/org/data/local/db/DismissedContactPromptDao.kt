/*
 * Records dismissed contact prompts per owner and streams the dismissed peer IDs.
 */
package com.talririx.org.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DismissedContactPromptDao {
    @Query("SELECT peerUserId FROM dismissed_contact_prompts WHERE ownerUserId = :owner")
    fun observe(owner: String): Flow<List<String>>

    /**
     * IGNORE turns dismissing an already dismissed owner/peer pair into a no-op instead of a
     * conflict error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun dismiss(entity: DismissedContactPromptEntity)
}
