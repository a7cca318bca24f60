package com.talririx.org.data.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import coil.ImageLoader
import coil.fetch.SourceResult
import coil.request.Options
import com.talririx.org.core.AuthEventBus
import com.talririx.org.core.toFullUrl
import com.talririx.org.crypto.DecryptedCacheCipher
import com.talririx.org.crypto.MediaCipher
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
import com.talririx.org.data.repository.AuthRepository
import com.talririx.org.data.repository.ChatRepository
import com.talririx.org.data.repository.DecryptedCacheRepository
import com.talririx.org.data.repository.KeysRepository
import com.talririx.org.data.repository.MessageRepository
import com.talririx.org.di.NetworkModule
import com.talririx.org.di.StorageModule
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StubServer

/**
 * Alice sends Bob a photo through MessageRepository (sealed with their shared key, uploaded to the
 * server stand-in); on Bob's side Coil's EncryptedMediaFetcher downloads the blob and decrypts it.
 * The classes are built as the Hilt graph builds them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EncryptedMediaFetcherTest {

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
    fun photoSentEncryptedIsFetchedAndDecryptedForThePeer() = runBlocking {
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
        val api = NetworkModule.provideApiService(NetworkModule.provideRetrofit(client, moshi))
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

        suspend fun signIn(email: String): String {
            auth.sendOtp(email)
            val response = auth.verifyOtp(email, server.mailbox.getValue(email).last())
            auth.saveSession(response)
            return response.user.id
        }
        suspend fun signUp(email: String): String = signIn(email).also { id ->
            val enc = ecPair()
            val sig = ecPair()
            keyStorage.saveKeys(id, StoredKeys(
                enc.private.encoded.toBase64(), enc.public.encoded.toBase64(),
                sig.private.encoded.toBase64(), sig.public.encoded.toBase64(),
            ))
            assertTrue(keys.registerCurrentDevice())
            auth.logout()
        }

        val bobId = signUp("bob@example.test")
        val aliceId = signUp("alice@example.test")
        val photo = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val file = File(context.cacheDir, "photo.png").apply { writeBytes(photo) }
        signIn("alice@example.test")
        val chat = ChatRepository(api).createPrivateChat(bobId)
        val sent = messages.sendImageMessage(chat.id, Uri.fromFile(file), bobId, null, null)
        auth.logout()

        signIn("bob@example.test")
        val url = sent.media!!.url.toFullUrl()!!
        val stored = client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
        assertFalse(MediaCipher.isPlainImage(stored))
        val fetcher = EncryptedMediaFetcher.Factory(client, keys, cache, prefs)
            .create(EncryptedMedia(url, aliceId, "image/png"), Options(context), ImageLoader(context))
        val result = fetcher.fetch() as SourceResult

        assertEquals("image/png", result.mimeType)
        assertArrayEquals(photo, result.source.source().readByteArray())
        db.close()
    }
}
