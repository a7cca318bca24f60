/*
 * Stores contact-prompt dismissals as owner/peer entities through the DAO, and passes the DAO's
 * per-owner Flow of string lists through unchanged.
 */
package com.talririx.org.data.repository

import com.talririx.org.data.local.db.DismissedContactPromptDao
import com.talririx.org.data.local.db.DismissedContactPromptEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class ContactPromptDismissalRepository @Inject constructor(
    private val dao: DismissedContactPromptDao,
) {
    fun observe(ownerUserId: String): Flow<List<String>> = dao.observe(ownerUserId)

    /**
     * Builds one entity from the pair; what happens with a duplicate pair is left to the DAO.
     */
    suspend fun dismiss(ownerUserId: String, peerUserId: String) {
        dao.dismiss(
            DismissedContactPromptEntity(
                ownerUserId = ownerUserId,
                peerUserId = peerUserId,
            ),
        )
    }
}
