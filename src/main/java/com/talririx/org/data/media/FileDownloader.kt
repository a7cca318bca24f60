/*
 * Downloads a media file over HTTP and decrypts it with either a key shared with one peer or a
 * group key, then writes the plaintext into the cache folder shared_files and returns a
 * FileProvider content URI to it. The two other public entry points both start from that download:
 * getVideoThumbnail reads a frame from the saved file, and saveToGallery copies it into
 * MediaStore. Cache names come from cacheFileNameFor, so a given URL always maps to the same base
 * name in every folder. forgetDecryptedFiles relies on that to delete a URL's files. Decrypted
 * bytes also go to DecryptedCacheRepository under the URL and serve as a fallback when decryption
 * later fails.
 */
package com.talririx.org.data.media

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import com.talririx.org.crypto.KeyMaterial
import com.talririx.org.crypto.MediaCipher
import com.talririx.org.crypto.MessageCipher
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.repository.DecryptedCacheRepository
import com.talririx.org.data.repository.KeysRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Скачивание и расшифровка медиа файлов по URL.
 * Файлы сохраняются во временную cache-папку, доступную через FileProvider.
 */
@Singleton
class FileDownloader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val httpClient: OkHttpClient,
    private val keysRepository: KeysRepository,
    private val decryptedCacheRepository: DecryptedCacheRepository,
    private val userPreferences: UserPreferences,
) {

    /**
     * Скачать и расшифровать файл по URL в cache.
     * @param peerUserId - userId того, кто отправил файл (для derive key).
     *   Для своих собственных файлов - тоже полезно (shared key симметричная).
     * @return Uri к локальному файлу, готовому к открытию через FileProvider
     */
    suspend fun downloadAndDecrypt(
        url: String,
        peerUserId: String?,
        originalName: String,
        groupChat: ChatDto? = null,
        groupKeyVersion: Int? = null,
    ): Uri = withContext(Dispatchers.IO) {
        // The call blocks while it runs, which is why the whole function runs on Dispatchers.IO.
        val request = Request.Builder().url(url).build()
        val response = httpClient.newCall(request).execute()
        // Any non-2xx status stops the method before decryption, so the caller gets no URI for it.
        if (!response.isSuccessful) {
            throw IllegalStateException("HTTP ${response.code} для $url")
        }
        // The whole body is read into memory, and a missing body is treated as an error.
        val encrypted = response.body?.bytes() ?: throw IllegalStateException("Пустой ответ для $url")

        // The branch is chosen in a fixed order. A non-null peerUserId wins even when groupChat is
        // also given. Bytes that MediaCipher.isPlainImage accepts are never decrypted. With
        // peerUserId and groupChat both null, the bytes are written unchanged.
        val plain = if (peerUserId != null && !MediaCipher.isPlainImage(encrypted)) {
            try {
                val myKeys = keysRepository.getMyKeys()
                    ?: throw IllegalStateException("Нет наших ключей для расшифровки файла")
                // Our stored private encryption key is imported once per call and used to derive
                // the key with the peer's public key.
                val ourEncPriv = KeyMaterial.importPrivateKey(myKeys.encPriv)
                val peerEncPub = keysRepository.getPeerEncPublicKey(peerUserId)
                    ?: throw IllegalStateException("Нет публичного ключа peer'а $peerUserId")
                val sharedKey = MessageCipher.deriveSharedKey(ourEncPriv, peerEncPub)
                // The plaintext is cached under the URL with a generic binary MIME type, so later
                // failures can fall back to it.
                MediaCipher.decrypt(encrypted, sharedKey).also { decryptedBytes ->
                    decryptedCacheRepository.cacheMediaBytes(url, null, "application/octet-stream", decryptedBytes)
                }
            } catch (error: Exception) {
                // Any exception, such as missing keys, a missing peer key or a failed decryption,
                // is replaced by earlier cached plaintext for this URL. If none exists, the
                // original error is rethrown.
                decryptedCacheRepository.getCachedMediaPlainBytes(url) ?: throw error
            }
        } else if (groupChat != null && !MediaCipher.isPlainImage(encrypted)) {
            try {
                val myKeys = keysRepository.getMyKeys()
                    ?: throw IllegalStateException("Нет наших ключей для расшифровки файла")
                val ourEncPriv = KeyMaterial.importPrivateKey(myKeys.encPriv)
                // The device id and the optional key version are both passed to getGroupKey. A
                // null version is handed over as is.
                val clientId = userPreferences.getOrCreateDeviceId()
                val groupKey = keysRepository.getGroupKey(groupChat, clientId, ourEncPriv, groupKeyVersion)
                    ?: throw IllegalStateException("Нет группового ключа для $url")
                MediaCipher.decrypt(encrypted, groupKey).also { decryptedBytes ->
                    decryptedCacheRepository.cacheMediaBytes(url, null, "application/octet-stream", decryptedBytes)
                }
            } catch (error: Exception) {
                // This uses the same fallback as the peer branch: cached plaintext if present,
                // otherwise the original error.
                decryptedCacheRepository.getCachedMediaPlainBytes(url) ?: throw error
            }
        } else {
            // Unencrypted or unkeyed content is saved exactly as downloaded.
            encrypted
        }

        // The folder is created on demand, and the result of mkdirs is ignored.
        val outDir = File(context.cacheDir, "shared_files").apply { mkdirs() }
        // The name depends only on the URL and the extension, so repeated downloads overwrite the
        // same file instead of adding new ones.
        val cacheName = cacheFileNameFor(url, originalName)
        val outFile = File(outDir, cacheName)
        outFile.writeBytes(plain)

        // Возвращаем content:// URI через FileProvider
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", outFile)
    }

    /**
     * Извлечь первый кадр видео как Bitmap (для thumbnail в bubble).
     * Скачивает и расшифровывает видео в temp file, потом читает кадр через
     * MediaMetadataRetriever. Thumbnail кэшируется в video_thumbs/ чтобы не перечитывать.
     *
     * Thread: IO.
     */
    suspend fun getVideoThumbnail(
        url: String,
        peerUserId: String?,
        originalName: String,
        groupChat: ChatDto? = null,
        groupKeyVersion: Int? = null,
    ): Bitmap? = withContext(Dispatchers.IO) {
        try {
            // Thumbnails live in their own folder but share the base name with shared_files, which
            // lets forgetDecryptedFiles find both.
            val thumbsDir = File(context.cacheDir, "video_thumbs").apply { mkdirs() }
            // For example, a file named clip.mp4 gives "<md5 of url>.mp4.jpg".
            val thumbFile = File(thumbsDir, "${cacheFileNameFor(url, originalName)}.jpg")
            // A zero-length file counts as a miss, so a thumbnail write that failed half-way is
            // rebuilt.
            if (thumbFile.exists() && thumbFile.length() > 0) {
                // A cache hit skips the download completely. decodeFile may still return null for
                // an unreadable file.
                return@withContext BitmapFactory.decodeFile(thumbFile.absolutePath)
            }

            // Скачиваем и расшифровываем в shared_files/
            val contentUri = downloadAndDecrypt(url, peerUserId, originalName, groupChat, groupKeyVersion)

            val retriever = MediaMetadataRetriever()
            // The retriever reads the decrypted copy through the content URI that
            // downloadAndDecrypt returned.
            retriever.setDataSource(context, contentUri)
            // Ближайший keyframe к отметке 1 секунда
            val frame = retriever.getFrameAtTime(1_000_000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            retriever.release()

            // A null frame is not cached, so the next call downloads and tries again.
            if (frame != null) {
                // A failure to write the thumbnail is only logged, and the extracted frame is
                // still returned.
                try {
                    thumbFile.outputStream().use { out ->
                        frame.compress(Bitmap.CompressFormat.JPEG, 80, out)
                    }
                } catch (e: Exception) {
                    Log.w("Talririx", "🎬 Thumb cache failed: ${e.message}")
                }
            }
            frame
        } catch (e: Exception) {
            // Every failure, including download or decryption errors, ends as a logged warning and
            // a null result instead of an exception.
            Log.w("Talririx", "🎬 getVideoThumbnail failed: ${e.message}")
            null
        }
    }

    /**
     * Сохранить расшифрованный файл в "Медиа" (MediaStore) для photo/video.
     * На Android 10+ файлы сохраняются без WRITE_EXTERNAL_STORAGE в Pictures/Movies/Talririx/.
     * На Android 9 и ниже нужен WRITE_EXTERNAL_STORAGE.
     *
     * Возвращает true если успешно.
     *
     * Thread: IO.
     */
    suspend fun saveToGallery(
        url: String,
        peerUserId: String?,
        originalName: String,
        mimeType: String,
        isVideo: Boolean,
        groupChat: ChatDto? = null,
        groupKeyVersion: Int? = null,
    ): Boolean = withContext(Dispatchers.IO) {
        // Exceptions from the download, MediaStore or the copy all turn into false.
        try {
            // 1. Скачиваем и расшифровываем файл во cache
            val sourceUri = downloadAndDecrypt(url, peerUserId, originalName, groupChat, groupKeyVersion)

            // 2. Вставляем в MediaStore - получаем URI через ContentResolver
            val resolver = context.contentResolver
            // From Android Q on, the primary external volume is targeted explicitly. Older
            // versions use the legacy external content URI.
            val collection = if (isVideo) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                } else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                } else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, originalName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                // RELATIVE_PATH exists only from Q on. Older versions leave the location to
                // MediaStore's default.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        if (isVideo) Environment.DIRECTORY_MOVIES + "/Talririx"
                        else Environment.DIRECTORY_PICTURES + "/Talririx",
                    )
                }
            }
            // If MediaStore refuses the insert, false is returned before any bytes are written.
            val insertedUri = resolver.insert(collection, values) ?: return@withContext false

            // 3. Копируем байты
            resolver.openOutputStream(insertedUri)?.use { out ->
                resolver.openInputStream(sourceUri)?.use { input ->
                    input.copyTo(out)
                }
            } ?: return@withContext false

            // true is reached only when the output stream opened, whether or not an input stream
            // was available to copy from.
            true
        } catch (e: Exception) {
            Log.e("Talririx", "saveToGallery failed: ${e.message}", e)
            false
        }
    }

    /**
     * Removes the decrypted copy and the thumbnail for a URL from both cache folders. Entries in
     * DecryptedCacheRepository are left in place.
     */
    fun forgetDecryptedFiles(url: String) {
        // An empty name produces just the digest, so the prefix "digest." matches every extension,
        // such as "digest.mp4" and "digest.mp4.jpg".
        val cacheName = cacheFileNameFor(url, "")
        listOf(
            File(context.cacheDir, "shared_files"),
            File(context.cacheDir, "video_thumbs"),
        ).forEach { dir ->
            dir.listFiles()
                ?.filter { file -> file.name == cacheName || file.name.startsWith("$cacheName.") }
                ?.forEach { file -> file.delete() }
        }
    }

    /**
     * Builds a name of 32 lowercase hex characters from the MD5 of the UTF-8 URL, plus the
     * original extension when one exists.
     */
    private fun cacheFileNameFor(url: String, originalName: String): String {
        // If there is no dot, the result is "". For "archive.tar.gz" it is "gz", and anything
        // longer than 10 characters is cut to 10.
        val extension = originalName.substringAfterLast('.', "").take(10)
        val digest = java.security.MessageDigest.getInstance("MD5")
            .digest(url.toByteArray(Charsets.UTF_8))
            .joinToString(separator = "") { byte -> "%02x".format(byte) }
        // Without an extension the bare digest is returned, which is the same form that
        // forgetDecryptedFiles matches against.
        return if (extension.isNotEmpty()) "$digest.$extension" else digest
    }
}
