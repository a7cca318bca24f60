package com.talririx.org.data.repository

import android.util.Log

import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.local.db.MessageCacheDao
import com.talririx.org.data.local.db.MessageCacheEntity
import com.squareup.moshi.Moshi

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Persistencia local de los últimos mensajes mostrados por chat.
 *
 * Sobrevive al proceso, de modo que al volver a entrar a un chat los mensajes pueden
 * mostrarse al instante desde disco.
 *
 * Reglas:
 *  - para mensajes cifrados se persiste el DTO con el contenido vaciado; el plaintext
 *    nunca toca disco.
 *  - para mensajes cifrados, el plaintext se rehidrata en getRecent vía
 *    [DecryptedCacheRepository]; si no está disponible, el mensaje se devuelve tal cual.
 *  - ownerUserId aísla la caché por cuenta.
 *  - los errores se registran y no se propagan.
 */
@Singleton
class MessageListCacheRepository @Inject constructor(
    private val dao: MessageCacheDao,
    private val moshi: Moshi,
    private val decryptedCacheRepository: DecryptedCacheRepository,
) {
    private val adapter = moshi.adapter(MessageDto::class.java)

    /**
     * Devuelve los [limit] mensajes MÁS RECIENTES del chat en orden cronológico asc.
     * Los mensajes cifrados salen con el plaintext rehidratado si está en caché.
     * Si hay menos de [limit] (o ninguno), devuelve lo que haya; ante un error, lista vacía.
     */
    suspend fun getRecent(ownerUserId: String, chatId: String, limit: Int): List<MessageDto> {
        return try {
            // Any failure here, including from the DAO, falls through to the outer catch and
            // yields an empty list, never an exception.
            withContext(Dispatchers.Default) {
                dao.getRecentForChat(ownerUserId, chatId, limit)
                    .asReversed() // DAO: más reciente primero → asc para el timeline
                    .mapNotNull { entity ->
                        val raw = try {
                            // A row whose JSON does not parse is dropped instead of failing the
                            // whole list.
                            adapter.fromJson(entity.json)
                        } catch (e: Exception) {
                            null
                        } ?: return@mapNotNull null
                        // Encrypted rows were stored with empty content, so without a cached
                        // plaintext the caller gets a message whose content is empty.
                        if (raw.encrypted) {
                            // Plaintext rehidratado de la caché segura; si no está, se
                            // devuelve el mensaje tal como se guardó.
                            val plaintext = decryptedCacheRepository.getCachedText(raw.id)
                            if (plaintext != null) raw.copy(text = plaintext)
                            else raw
                        } else {
                            raw
                        }
                    }
            }
        } catch (e: Exception) {
            Log.w(TAG, "MessageListCacheRepository.getRecent failed: ${e.message}")
            emptyList()
        }
    }

    /**
     * Upsert de [messages] en bloque. Los DTO cifrados se guardan con el contenido vaciado
     * (el plaintext nunca toca disco).
     */
    suspend fun upsertAll(ownerUserId: String, chatId: String, messages: List<MessageDto>) {
        // An empty list skips the dispatcher switch and the DAO call entirely.
        if (messages.isEmpty()) return
        try {
            withContext(Dispatchers.Default) {
                // One timestamp is shared by the whole batch, so every row written together has
                // the same cachedAt.
                val now = System.currentTimeMillis()
                val entities = messages.map { dto ->
                    val toStore = if (dto.encrypted) dto.copy(text = "") else dto
                    MessageCacheEntity(
                        ownerUserId = ownerUserId,
                        id = dto.id,
                        chatId = chatId,
                        json = adapter.toJson(toStore),
                        cachedAt = now,
                    )
                }
                dao.upsertAll(entities)
            }
        } catch (e: Exception) {
            // Write failures are only logged; the caller cannot tell whether the batch was stored.
            Log.w(TAG, "MessageListCacheRepository.upsertAll failed: ${e.message}")
        }
    }

    /** Borra un mensaje del caché. */
    suspend fun remove(ownerUserId: String, messageId: String) {
        try {
            dao.deleteById(ownerUserId, messageId)
        } catch (e: Exception) {
            Log.w(TAG, "MessageListCacheRepository.remove failed: ${e.message}")
        }
    }

    /** Vacía un chat del caché. */
    suspend fun clearForChat(ownerUserId: String, chatId: String) {
        try {
            dao.clearForChat(ownerUserId, chatId)
        } catch (e: Exception) {
            Log.w(TAG, "MessageListCacheRepository.clearForChat failed: ${e.message}")
        }
    }

    /** Borra toda la caché de mensajes del usuario. */
    suspend fun clearAll(ownerUserId: String) {
        try {
            dao.clearAll(ownerUserId)
        } catch (e: Exception) {
            Log.w(TAG, "MessageListCacheRepository.clearAll failed: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "Talririx"
    }
}
