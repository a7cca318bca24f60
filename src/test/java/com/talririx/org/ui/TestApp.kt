package com.talririx.org.ui

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.talririx.org.core.AuthEventBus
import com.talririx.org.crypto.DecryptedCacheCipher
import com.talririx.org.crypto.GroupKeyManager
import com.talririx.org.crypto.MessageCipher
import com.talririx.org.crypto.MessageEncryptor
import com.talririx.org.crypto.MessageSealer
import com.talririx.org.crypto.StoredKeys
import com.talririx.org.crypto.toBase64
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.api.interceptors.AuthInterceptor
import com.talririx.org.data.api.interceptors.ClientInfoInterceptor
import com.talririx.org.data.api.interceptors.TokenAuthenticator
import com.talririx.org.data.local.PrivateKeyStorage
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.media.FileDownloader
import com.talririx.org.data.repository.AuthRepository
import com.talririx.org.data.repository.ChatRepository
import com.talririx.org.data.repository.ContactsRepository
import com.talririx.org.data.repository.DecryptedCacheRepository
import com.talririx.org.data.repository.KeysRepository
import com.talririx.org.data.repository.MessageRepository
import com.talririx.org.data.repository.UserRepository
import com.talririx.org.di.NetworkModule
import com.talririx.org.di.StorageModule
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StubServer

/**
 * The server stand-in and the app's data classes built as the Hilt graph builds them, pointed at
 * it. Each account signs in as a fresh device (its own device id and keys), as a new user would.
 */
class TestApp {
    class Account(val id: String, val keys: KeyPair, val deviceId: String)

    val context: Context = ApplicationProvider.getApplicationContext()
    val server: StubServer
    val tokens: TokenStorage
    val prefs: UserPreferences
    val keyStorage: PrivateKeyStorage
    val auth: AuthRepository
    val keys: KeysRepository
    val chats: ChatRepository
    val users: UserRepository
    val contacts: ContactsRepository
    val messages: MessageRepository
    val files: FileDownloader
    val api get() = apiService
    private val apiService: com.talririx.org.data.api.ApiService
    private val db = StorageModule.provideAppDatabase(context)

    init {
        AndroidKeyStoreStandIn.install()
        server = StubServer.start()
        System.setProperty("talririx.baseUrl", server.baseUrl)
        tokens = TokenStorage(context)
        prefs = UserPreferences(context)
        keyStorage = PrivateKeyStorage(context)
        val logging = NetworkModule.provideLoggingInterceptor()
        val moshi = NetworkModule.provideMoshi()
        val refresh = NetworkModule.provideRefreshRetrofit(NetworkModule.provideRefreshOkHttpClient(logging), moshi)
        val client = NetworkModule.provideOkHttpClient(
            logging, AuthInterceptor(tokens), ClientInfoInterceptor(prefs), TokenAuthenticator(tokens, AuthEventBus(), Provider { refresh }),
        )
        apiService = NetworkModule.provideApiService(NetworkModule.provideRetrofit(client, moshi))
        auth = AuthRepository(apiService, tokens, prefs)
        keys = KeysRepository(apiService, keyStorage, tokens, prefs)
        chats = ChatRepository(apiService)
        users = UserRepository(apiService)
        contacts = ContactsRepository(apiService)
        val cache = DecryptedCacheRepository(
            context, StorageModule.provideDecryptedMessageCacheDao(db), StorageModule.provideDecryptedMediaCacheDao(db),
            DecryptedCacheCipher(), prefs,
        )
        files = FileDownloader(context, client, keys, cache, prefs)
        messages = MessageRepository(
            apiService, MessageEncryptor(keys), MessageSealer(keys, tokens, prefs), tokens, prefs, keys, files, context,
        )
    }

    private fun ecPair(): KeyPair = KeyPairGenerator.getInstance("EC")
        .apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

    /** Signs [email] in on a new device, stores its keys and publishes the device. */
    fun signIn(email: String, enc: KeyPair = ecPair()): Account = runBlocking {
        auth.logout()
        prefs.clearAll()
        keys.clearCache()
        auth.sendOtp(email)
        val response = auth.verifyOtp(email, server.mailbox.getValue(email).last())
        auth.saveSession(response)
        val sig = ecPair()
        keyStorage.saveKeys(response.user.id, StoredKeys(
            enc.private.encoded.toBase64(), enc.public.encoded.toBase64(), sig.private.encoded.toBase64(), sig.public.encoded.toBase64(),
        ))
        assertTrue(keys.registerCurrentDevice())
        Account(response.user.id, enc, prefs.getOrCreateDeviceId())
    }

    /** The text of [message] in [chat] as [reader] opens it with its own keys. */
    suspend fun read(reader: Account, chat: ChatDto, message: MessageDto): String {
        keys.clearCache()
        val blob = if (chat.type == "group") {
            GroupKeyManager.decryptText(message.text, keys.getGroupKey(chat, reader.deviceId, reader.keys.private)!!)
        } else {
            val payload = message.encryptedPayloads!!.first { it.deviceId == reader.deviceId }
            MessageCipher.decrypt(payload.text, reader.keys.private, keys.getPeerEncPublicKey(message.sender!!.id)!!)
        }
        return MessageCipher.extractTextFromPayload(blob)
    }

    /** Runs the main looper (where view models work) until [done] holds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    fun stop() {
        // The preferences' DataStore is one per process and outlives the test: the next test would see this last e-mail.
        runBlocking { prefs.clearAll() }
        System.clearProperty("talririx.baseUrl")
        db.close()
        server.stop()
    }
}
