/*
 * Turns an EncryptedMedia model into image bytes for Coil by downloading its blob and decrypting
 * it when needed. The singleton Factory holds the HTTP client, the two repositories and the
 * preferences, and passes them to a new fetcher for each request. The downloaded bytes decide the
 * path: bytes that already look like an image skip every key lookup, while other bytes need our
 * own identity keys plus a peer key or a group key. The decrypted cache, keyed by the blob URL, is
 * written after a successful decrypt and read back when decryption fails.
 */
package com.talririx.org.data.media

import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import com.talririx.org.crypto.KeyMaterial
import com.talririx.org.crypto.MediaCipher
import com.talririx.org.crypto.MessageCipher
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.repository.DecryptedCacheRepository
import com.talririx.org.data.repository.KeysRepository
import javax.inject.Inject
import javax.inject.Singleton
import javax.crypto.SecretKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer

/**
 * Кастомный Coil-fetcher, который умеет расшифровывать зашифрованные медиа-блобы
 * от нашего бэка. По содержимому скачанного блоба решает, нужно ли расшифровывать:
 *
 *  1. Загружаем bytes по URL через [OkHttpClient].
 *  2. Если [MediaCipher.isPlainImage] — возвращаем bytes как есть.
 *  3. Иначе — ECDH-расшифровка с peer или расшифровка групповым ключом.
 *  4. На ошибке расшифровки пытаемся отдать закэшированный plain.
 *  5. Возвращаем [SourceResult] с mime из модели.
 *
 * Конструируется через [Factory].
 */
class EncryptedMediaFetcher(
    private val model: EncryptedMedia,
    private val options: Options,
    private val httpClient: OkHttpClient,
    private val keysRepository: KeysRepository,
    private val decryptedCacheRepository: DecryptedCacheRepository,
    private val userPreferences: UserPreferences,
) : Fetcher {

    override suspend fun fetch(): FetchResult = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(model.url).build()
        // execute() blocks the calling thread, which is why the whole body runs inside
        // Dispatchers.IO.
        val response = httpClient.newCall(request).execute()
        // This check sits outside the try below, so an HTTP failure never falls back to cached
        // plain bytes and reaches Coil as an IllegalStateException.
        if (!response.isSuccessful) {
            error("HTTP ${response.code} для ${model.url}")
        }
        // The whole body is read into memory, because both the plain-image check and
        // MediaCipher.decrypt take a complete ByteArray.
        val rawBytes = response.body?.bytes()
            ?: error("Пустой ответ для ${model.url}")

        val plainBytes: ByteArray = if (MediaCipher.isPlainImage(rawBytes)) {
            rawBytes
        } else {
            // Зашифрованный блоб: выбираем AES-ключ по режиму чата.
            // — DM/self: ECDH(me.enc, peer.enc).
            // — группа: групповой ключ для ChatDto, получаем через myEncPriv.
            try {
                // Any exception from here through the decrypt, including the error() calls for
                // missing keys, is caught below and answered from the plain cache for this URL;
                // only when the cache has nothing is the original exception rethrown.
                val myIdentity = keysRepository.getMyKeys()
                    ?: error("Нет наших ключей для расшифровки media")
                val myPriv = KeyMaterial.importPrivateKey(myIdentity.encPriv)
                val aesKey: SecretKey = when {
                    // peerUserId is tested first, so a model that carries both a peer and a group
                    // chat is decrypted with the ECDH key, and its groupChat is ignored.
                    model.peerUserId != null -> {
                        val peerPub = keysRepository.getPeerEncPublicKey(model.peerUserId)
                            ?: error("Не найден публичный ключ peer'а ${model.peerUserId}")
                        MessageCipher.deriveSharedKey(myPriv, peerPub)
                    }
                    model.groupChat != null -> {
                        val myDeviceId = userPreferences.getOrCreateDeviceId()
                        keysRepository.getGroupKey(
                            model.groupChat, myDeviceId, myPriv, model.groupKeyVersion,
                        )
                            ?: error("Нет группового ключа для ${model.url}")
                    }
                    else -> error("Нет ни peerUserId, ни groupChat для расшифровки")
                }
                // Only a successful decrypt reaches the cache write. It stores the bytes under the
                // URL with no chat id, which is the same key the catch block reads back.
                val decrypted = MediaCipher.decrypt(rawBytes, aesKey)
                // Кэшируем расшифрованные байты.
                decryptedCacheRepository.cacheMediaBytes(
                    mediaKey = model.url,
                    chatId = null,
                    mimeType = model.mimeType,
                    plainBytes = decrypted,
                )
                decrypted
            } catch (e: Exception) {
                // Расшифровка не удалась — пробуем отдать plain из кэша.
                decryptedCacheRepository.getCachedMediaPlainBytes(model.url)
                    ?: throw e
            }
        }

        // Байты → okio Buffer → ImageSource.
        val buffer = Buffer().apply { write(plainBytes) }
        val imageSource: ImageSource = buffer.let { ImageSource(it, options.context) }
        // The mime type comes from the model rather than from the bytes, and the result is marked
        // NETWORK on every path, including the cache fallback.
        SourceResult(
            source = imageSource,
            mimeType = model.mimeType,
            dataSource = DataSource.NETWORK,
        )
    }

    /**
     * Hilt-инжектируемая фабрика, создающая [EncryptedMediaFetcher] для [EncryptedMedia].
     */
    @Singleton
    class Factory @Inject constructor(
        private val httpClient: OkHttpClient,
        private val keysRepository: KeysRepository,
        private val decryptedCacheRepository: DecryptedCacheRepository,
        private val userPreferences: UserPreferences,
    ) : Fetcher.Factory<EncryptedMedia> {
        /**
         * Coil calls this for each EncryptedMedia request, and every fetcher it returns shares
         * this factory's singleton dependencies.
         */
        override fun create(
            data: EncryptedMedia,
            options: Options,
            imageLoader: ImageLoader,
        ): Fetcher = EncryptedMediaFetcher(
            model = data,
            options = options,
            httpClient = httpClient,
            keysRepository = keysRepository,
            decryptedCacheRepository = decryptedCacheRepository,
            userPreferences = userPreferences,
        )
    }
}
