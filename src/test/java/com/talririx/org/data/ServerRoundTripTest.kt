package com.talririx.org.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.talririx.org.core.AuthEventBus
import com.talririx.org.crypto.DecryptedCacheCipher
import com.talririx.org.crypto.MessageCipher
import com.talririx.org.crypto.MessageEncryptor
import com.talririx.org.crypto.MessageSealer
import com.talririx.org.crypto.StoredKeys
import com.talririx.org.crypto.toBase64
import com.talririx.org.data.api.interceptors.AuthInterceptor
import com.talririx.org.data.api.interceptors.ClientInfoInterceptor
import com.talririx.org.data.api.interceptors.TokenAuthenticator
import com.talririx.org.data.local.PrivateKeyStorage
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.media.FileDownloader
import com.talririx.org.data.repository.AuthRepository
import com.talririx.org.data.repository.ChatRepository
import com.talririx.org.data.repository.DecryptedCacheRepository
import com.talririx.org.data.repository.KeysRepository
import com.talririx.org.data.repository.MessageRepository
import com.talririx.org.data.socket.SocketConnectionState
import com.talririx.org.data.socket.SocketEvent
import com.talririx.org.data.socket.SocketManager
import com.talririx.org.di.NetworkModule
import com.talririx.org.di.StorageModule
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import javax.inject.Provider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StubServer

/**
 * The data layer against the server stand-in, pointed at it by the base-URL setting: two accounts
 * sign in with the e-mailed code and publish their device keys, one opens a chat with the other,
 * lists it, sends an end-to-end encrypted message and reads it back, and its socket delivers it.
 * The classes are built as the Hilt graph builds them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ServerRoundTripTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer

    private fun ecPair(): KeyPair = KeyPairGenerator.getInstance("EC")
        .apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        server = StubServer.start()
        System.setProperty("talririx.baseUrl", server.baseUrl)
    }

    @After
    fun tearDown() {
        System.clearProperty("talririx.baseUrl")
        server.stop()
    }

    @Test
    fun signInListChatsSendAndReadAMessageThatTheSocketDelivers() = runBlocking {
        val tokenStorage = TokenStorage(context)
        val prefs = UserPreferences(context)
        val keyStorage = PrivateKeyStorage(context)
        val logging = NetworkModule.provideLoggingInterceptor()
        val moshi = NetworkModule.provideMoshi()
        val refreshRetrofit = NetworkModule.provideRefreshRetrofit(NetworkModule.provideRefreshOkHttpClient(logging), moshi)
        val client = NetworkModule.provideOkHttpClient(
            logging, AuthInterceptor(tokenStorage), ClientInfoInterceptor(prefs),
            TokenAuthenticator(tokenStorage, AuthEventBus(), Provider { refreshRetrofit }),
        )
        val retrofit = NetworkModule.provideRetrofit(client, moshi)
        val api = NetworkModule.provideApiService(retrofit)
        val auth = AuthRepository(api, tokenStorage, prefs)
        val keys = KeysRepository(api, keyStorage, tokenStorage, prefs)
        val db = StorageModule.provideAppDatabase(context)
        val cache = DecryptedCacheRepository(
            context, StorageModule.provideDecryptedMessageCacheDao(db), StorageModule.provideDecryptedMediaCacheDao(db),
            DecryptedCacheCipher(), prefs,
        )
        val messages = MessageRepository(
            api, MessageEncryptor(keys), MessageSealer(keys, tokenStorage, prefs), tokenStorage, prefs, keys,
            FileDownloader(context, client, keys, cache, prefs), context,
        )
        val chats = ChatRepository(api)
        val socket = SocketManager(tokenStorage, moshi, Provider { retrofit })

        suspend fun signIn(email: String, enc: KeyPair): String {
            auth.sendOtp(email)
            val response = auth.verifyOtp(email, server.mailbox.getValue(email).last())
            auth.saveSession(response)
            val sig = ecPair()
            keyStorage.saveKeys(response.user.id, StoredKeys(
                enc.private.encoded.toBase64(), enc.public.encoded.toBase64(),
                sig.private.encoded.toBase64(), sig.public.encoded.toBase64(),
            ))
            assertTrue(keys.registerCurrentDevice())
            return response.user.id
        }

        val bob = ecPair()
        val bobId = signIn("bob@example.test", bob)
        auth.logout()
        val alice = ecPair()
        signIn("alice@example.test", alice)
        val chat = chats.createPrivateChat(bobId)
        assertEquals(listOf(chat.id), chats.getChats().map { it.id })

        socket.connect()
        withTimeout(20_000) { socket.connectionState.first { it == SocketConnectionState.CONNECTED } }
        val delivered = async(start = CoroutineStart.UNDISPATCHED) {
            socket.events.filterIsInstance<SocketEvent.NewMessage>().first()
        }
        val sent = messages.sendTextMessage(chat.id, "привет", bobId, null)
        val event = withTimeout(20_000) { delivered.await() }
        socket.disconnect()

        assertEquals(chat.id to sent.id, event.chatId to event.message.id)
        assertEquals(sent.id, chats.getChats().single().lastMessage?.id)
        val stored = messages.getMessages(chat.id).messages.single()
        assertNotEquals("привет", stored.text)
        val payload = stored.encryptedPayloads!!.single { it.deviceId == prefs.getOrCreateDeviceId() }
        val opened = MessageCipher.decrypt(payload.text, alice.private, keys.getPeerEncPublicKey(bobId)!!)
        assertEquals("привет", MessageCipher.extractTextFromPayload(opened))
        db.close()
    }
}
