/*
 * Keeps a per-user cache of chats as JSON rows, with one Moshi adapter turning each ChatDto into
 * text for replaceAll and back for getAll. clearAll drops a user's rows. Every method logs and
 * swallows exceptions, so a cache fault shows up as an empty list or a lost write rather than an
 * error.
 */
package com.talririx.org.data.repository

import android.util.Log
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.local.db.ChatListCacheDao
import com.talririx.org.data.local.db.ChatListCacheEntity
import com.squareup.moshi.Moshi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class ChatListCacheRepository @Inject constructor(
    private val dao: ChatListCacheDao,
    private val moshi: Moshi,
) {
    /**
     * Built once and shared by reads and writes, so rows are parsed with the same mapping that
     * wrote them.
     */
    private val adapter = moshi.adapter(ChatDto::class.java)

    // Rows whose JSON can no longer be parsed are skipped.
    suspend fun getAll(ownerUserId: String): List<ChatDto> = try {
        withContext(Dispatchers.Default) {
            dao.getAll(ownerUserId).mapNotNull {
                try {
                    adapter.fromJson(it.json)
                } catch (e: Exception) {
                    null
                }
            }
        }
    } catch (e: Exception) {
        // If the whole read fails, for example the DAO throws, callers get an empty list, the same
        // as a user with nothing cached.
        Log.w("Talririx", "ChatListCacheRepository.getAll failed: ${e.message}")
        emptyList()
    }

    suspend fun replaceAll(ownerUserId: String, chats: List<ChatDto>) {
        try {
            withContext(Dispatchers.Default) {
                // One timestamp is taken for the whole batch, so every row written together shares
                // the same cachedAt.
                val now = System.currentTimeMillis()
                dao.replaceAll(
                    ownerUserId,
                    chats.map { chat ->
                        ChatListCacheEntity(
                            ownerUserId = ownerUserId,
                            id = chat.id,
                            json = adapter.toJson(chat),
                            cachedAt = now,
                        )
                    },
                )
            }
        } catch (e: Exception) {
            Log.w("Talririx", "ChatListCacheRepository.replaceAll failed: ${e.message}")
        }
    }

    suspend fun clearAll(ownerUserId: String) {
        try {
            // Unlike the other two methods, this runs on the caller's dispatcher.
            dao.clearAll(ownerUserId)
        } catch (e: Exception) {
            Log.w("Talririx", "ChatListCacheRepository.clearAll failed: ${e.message}")
        }
    }
}
