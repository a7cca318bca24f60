/*
 * Keeps an on-device cache of decrypted message text and media, re-encrypted with
 * DecryptedCacheCipher before storage and gated by a user preference that is read on each call.
 * Text ciphertext and its IV are stored in a database row keyed by message id. Media ciphertext
 * goes into a randomly named file under the app's files directory, and its row holds the file
 * name, IV and MIME type. Reads look up the row, then decrypt with the stored IV. The removal
 * methods ignore the preference, so cached data can still be purged after the setting is turned
 * off.
 */
package com.talririx.org.data.repository

import android.content.Context
import android.util.Log
import com.talririx.org.crypto.DecryptedCacheCipher
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.local.db.DecryptedMediaCacheDao
import com.talririx.org.data.local.db.DecryptedMediaCacheEntity
import com.talririx.org.data.local.db.DecryptedMessageCacheDao
import com.talririx.org.data.local.db.DecryptedMessageCacheEntity
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Local plaintext cache for decrypted message + media bytes (if enabled).
 *
 * Failure policy: any error is logged and treated as a cache miss (null).
 */
@Singleton
class DecryptedCacheRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val messageCacheDao: DecryptedMessageCacheDao,
    private val mediaCacheDao: DecryptedMediaCacheDao,
    private val cipher: DecryptedCacheCipher,
    private val userPreferences: UserPreferences
) {
    // Recreated on every access so a deleted directory comes back.
    private val mediaCacheDir: File
        get() = File(context.filesDir, "decrypted_media_cache").apply { mkdirs() }

    /**
     * Takes the first emitted value of the preference flow, so each cache call sees the current
     * setting rather than one captured at construction.
     */
    suspend fun isEnabled(): Boolean = userPreferences.cacheDecryptedContent.first()

    suspend fun cacheText(messageId: String, chatId: String, plaintext: String) {
        if (!isEnabled()) return
        try {
            // Text is stored as UTF-8 bytes, and getCachedText decodes with the same charset, so
            // the two must stay matched for the round trip to work.
            val blob = cipher.encrypt(plaintext.toByteArray(Charsets.UTF_8))
            messageCacheDao.upsert(
                DecryptedMessageCacheEntity(
                    messageId = messageId,
                    chatId = chatId,
                    cipherText = blob.cipherBytes,
                    iv = blob.iv,
                    cachedAt = System.currentTimeMillis()
                )
            )
        } catch (e: Exception) {
            Log.w("Talririx", "cacheText failed: ${e.message}")
        }
    }

    suspend fun getCachedText(messageId: String): String? {
        if (!isEnabled()) return null
        return try {
            // A missing row returns null directly, without logging through the catch.
            val e = messageCacheDao.get(messageId) ?: return null
            String(cipher.decrypt(e.cipherText, e.iv), Charsets.UTF_8)
        } catch (e: Exception) {
            Log.w("Talririx", "getCachedText failed: ${e.message}")
            null
        }
    }

    suspend fun cacheMediaBytes(
        mediaKey: String,
        chatId: String?,
        mimeType: String,
        plainBytes: ByteArray
    ) {
        if (!isEnabled()) return
        try {
            val blob = cipher.encrypt(plainBytes)
            // The random UUID name keeps file names unrelated to the media key, and the row is
            // what maps the key to its file.
            val fileName = UUID.randomUUID().toString()
            val out = File(mediaCacheDir, fileName)
            out.writeBytes(blob.cipherBytes)
            mediaCacheDao.upsert(
                DecryptedMediaCacheEntity(
                    mediaKey = mediaKey,
                    chatId = chatId,
                    fileName = fileName,
                    iv = blob.iv,
                    mimeType = mimeType,
                    cachedAt = System.currentTimeMillis()
                )
            )
        } catch (e: Exception) {
            Log.w("Talririx", "cacheMediaBytes failed: ${e.message}")
        }
    }

    suspend fun getCachedMediaPlainBytes(mediaKey: String): ByteArray? {
        if (!isEnabled()) return null
        return try {
            val e = mediaCacheDao.get(mediaKey) ?: return null
            val f = File(mediaCacheDir, e.fileName)
            // A row whose file has been removed is treated as a cache miss instead of failing on
            // read.
            if (!f.exists()) return null
            cipher.decrypt(f.readBytes(), e.iv)
        } catch (e: Exception) {
            Log.w("Talririx", "getCachedMediaPlainBytes failed: ${e.message}")
            null
        }
    }

    suspend fun forgetMessage(messageId: String, mediaKeys: List<String>) {
        try {
            messageCacheDao.deleteById(messageId)
            // Each key's row is read before it is deleted because the row holds the file name;
            // once the row is gone, the file could no longer be located.
            mediaKeys.forEach { key ->
                val e = mediaCacheDao.get(key)
                if (e != null) {
                    File(mediaCacheDir, e.fileName).delete()
                }
                mediaCacheDao.deleteByKey(key)
            }
        } catch (e: Exception) {
            Log.w("Talririx", "forgetMessage failed: ${e.message}")
        }
    }

    suspend fun clearAll() {
        try {
            messageCacheDao.clearAll()
            // Media rows are listed before they are cleared, since their file names are needed to
            // delete the files.
            mediaCacheDao.getAll().forEach { e ->
                File(mediaCacheDir, e.fileName).delete()
            }
            mediaCacheDao.clearAll()
        } catch (e: Exception) {
            Log.w("Talririx", "clearAll failed: ${e.message}")
        }
    }
}
