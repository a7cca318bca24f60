package com.talririx.org.ui.chat

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.talririx.org.core.AuthEventBus
import com.talririx.org.core.ChatReadBus
import com.talririx.org.core.messageDayLabel
import com.talririx.org.core.toFullUrl
import com.talririx.org.crypto.DecryptedCacheCipher
import com.talririx.org.crypto.MessageCipher
import com.talririx.org.crypto.MessageEncryptor
import com.talririx.org.crypto.MessageSealer
import com.talririx.org.crypto.StoredKeys
import com.talririx.org.crypto.toBase64
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.MarkAllAsReadRequest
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
import com.talririx.org.data.repository.ContactPromptDismissalRepository
import com.talririx.org.data.repository.ContactsRepository
import com.talririx.org.data.repository.DecryptedCacheRepository
import com.talririx.org.data.repository.KeysRepository
import com.talririx.org.data.repository.MessageListCacheRepository
import com.talririx.org.data.repository.MessageRepository
import com.talririx.org.data.repository.UserRepository
import com.talririx.org.data.socket.OnlineStatusManager
import com.talririx.org.data.socket.SocketConnectionState
import com.talririx.org.data.socket.SocketManager
import com.talririx.org.di.NetworkModule
import com.talririx.org.di.StorageModule
import com.talririx.org.ui.theme.TalririxTheme
import io.socket.client.IO
import java.io.File
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import javax.inject.Provider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StubServer

/**
 * The chat's jobs through ChatViewModel, built with the committed factory's constructor over the
 * repositories as the Hilt graph builds them, against the server stand-in: Alice has the chat
 * open, Bob is the peer (his own keys, his own session and socket).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChatViewModelTest {

    @get:Rule val compose = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer
    private val tokenStorage by lazy { TokenStorage(context) }
    private val prefs by lazy { UserPreferences(context) }
    private val keyStorage by lazy { PrivateKeyStorage(context) }
    private val moshi = NetworkModule.provideMoshi()
    private val client by lazy {
        val logging = NetworkModule.provideLoggingInterceptor()
        val refresh = NetworkModule.provideRefreshRetrofit(NetworkModule.provideRefreshOkHttpClient(logging), moshi)
        NetworkModule.provideOkHttpClient(
            logging, AuthInterceptor(tokenStorage), ClientInfoInterceptor(prefs),
            TokenAuthenticator(tokenStorage, AuthEventBus(), Provider { refresh }),
        )
    }
    private val retrofit by lazy { NetworkModule.provideRetrofit(client, moshi) }
    private val api by lazy { NetworkModule.provideApiService(retrofit) }
    private val keys by lazy { KeysRepository(api, keyStorage, tokenStorage, prefs) }
    private val db by lazy { StorageModule.provideAppDatabase(context) }
    private val cache by lazy {
        DecryptedCacheRepository(
            context, StorageModule.provideDecryptedMessageCacheDao(db), StorageModule.provideDecryptedMediaCacheDao(db),
            DecryptedCacheCipher(), prefs,
        )
    }
    private val downloader by lazy { FileDownloader(context, client, keys, cache, prefs) }
    private val messages by lazy {
        MessageRepository(
            api, MessageEncryptor(keys), MessageSealer(keys, tokenStorage, prefs), tokenStorage, prefs, keys,
            downloader, context,
        )
    }
    private val socket by lazy { SocketManager(tokenStorage, moshi, Provider { retrofit }) }

    private val alice = ecPair()
    private val bob = ecPair()
    private lateinit var aliceId: String
    private lateinit var bobId: String
    private lateinit var bobToken: String
    private lateinit var chatId: String

    private fun ecPair(): KeyPair = KeyPairGenerator.getInstance("EC")
        .apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

    @Before
    fun setUp() = runBlocking<Unit> {
        AndroidKeyStoreStandIn.install()
        server = StubServer.start()
        System.setProperty("talririx.baseUrl", server.baseUrl)
        val auth = AuthRepository(api, tokenStorage, prefs)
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
        aliceId = signIn("alice@example.test", alice)
        bobId = signIn("bob@example.test", bob)
        bobToken = tokenStorage.accessToken!!
        chatId = ChatRepository(api).createPrivateChat(aliceId).id
        messages.sendTextMessage(chatId, "привет из истории", aliceId, null)
        AuthRepository(api, tokenStorage, prefs).logout()
        signIn("alice@example.test", alice)
        socket.connect()
        withTimeout(20_000) { socket.connectionState.first { it == SocketConnectionState.CONNECTED } }
    }

    @After
    fun tearDown() {
        socket.disconnect()
        db.close()
        System.clearProperty("talririx.baseUrl")
        server.stop()
    }

    /** As ChatViewModel_Factory builds it, with the nav arguments the chat route gives. */
    private fun openChat(): ChatViewModel = ChatViewModel(
        SavedStateHandle(mapOf(
            "chatId" to chatId, "chatTitle" to "Bob", "chatAvatar" to "", "peerUserId" to bobId,
            "highlightMessageId" to "",
        )),
        messages, keys, socket, UserRepository(api), ChatRepository(api), downloader, ChatReadBus(),
        ContactsRepository(api), ContactPromptDismissalRepository(StorageModule.provideDismissedContactPromptDao(db)),
        OnlineStatusManager(socket), cache,
        MessageListCacheRepository(StorageModule.provideMessageCacheDao(db), moshi, cache),
        prefs, context, tokenStorage,
    )

    /** Runs the main looper (viewModelScope) until [done] holds. */
    private fun <T> awaitValue(what: String, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun ChatViewModel.shown(): List<MessageDto> =
        (uiState.value as? ChatUiState.Success)?.messages.orEmpty()

    private fun ChatViewModel.await(what: String, check: (List<MessageDto>) -> Boolean) =
        awaitValue(what) { shown().takeIf(check) }

    private fun stored(): List<MessageDto> = runBlocking { api.getMessages(chatId).messages }

    /** What Bob's device reads from the server's copy. */
    private fun bobReads(m: MessageDto): String = runBlocking {
        MessageCipher.extractTextFromPayload(MessageCipher.decrypt(m.text, bob.private, keys.getPeerEncPublicKey(aliceId)!!))
    }

    @Test
    fun historySendReplyEditReactPinDeleteAndEmptyNotSent() {
        val vm = openChat()
        val history = vm.await("decrypted history") { list -> list.any { it.text == "привет из истории" } }.single()

        vm.sendMessage("   ")
        vm.sendMessage("hello Bob")
        val sent = vm.await("sent text") { list -> list.any { it.text == "hello Bob" } }.last()
        val onServer = stored()
        assertEquals(2, onServer.size)
        val storedSent = onServer.single { it.id == sent.id }
        assertTrue(storedSent.encrypted)
        assertNotEquals("hello Bob", storedSent.text)
        assertEquals("hello Bob", bobReads(storedSent))

        vm.startReply(history)
        assertEquals(history.id, (vm.uiState.value as ChatUiState.Success).replyingTo?.id)
        vm.sendMessage("ответ")
        val reply = vm.await("reply") { list -> list.any { it.text == "ответ" } }.last()
        assertEquals(null, (vm.uiState.value as ChatUiState.Success).replyingTo)
        assertEquals(history.id, stored().single { it.id == reply.id }.replyTo?.id)

        vm.startEdit(sent)
        vm.saveEdit("hello again")
        vm.await("edited bubble") { list -> list.any { it.id == sent.id && it.text == "hello again" && it.isEdited } }
        val edited = stored().single { it.id == sent.id }
        assertTrue(edited.isEdited)
        assertEquals("hello again", bobReads(edited))

        vm.toggleReaction(history, "👍")
        vm.await("reaction") { list -> list.single { it.id == history.id }.reactions.any { it.emoji == "👍" } }
        assertEquals(aliceId, stored().single { it.id == history.id }.reactions.single().user)

        vm.pinMessage(history)
        assertEquals("привет из истории", awaitValue("pinned") { vm.pinnedMessages.value.singleOrNull() }.text)
        assertEquals(listOf(history.id), runBlocking { api.getPinnedMessages(chatId).pinnedMessages.map { it.id } })

        vm.deleteMessage(reply, forEveryone = true)
        vm.await("deleted bubble") { list -> list.none { it.id == reply.id } }
        assertFalse(stored().any { it.id == reply.id && !it.isDeleted })
    }

    /** ChatScreen over the view model: history decrypted under its day header; a typed text is sent, a blank one is not. */
    @Test
    fun chatScreenShowsHistoryAndSendsTypedText() {
        val vm = openChat()
        compose.setContent {
            TalririxTheme(darkTheme = false) {
                ChatScreen({}, { _, _ -> }, { _, _, _, _ -> }, { _, _, _ -> }, {}, {}, {}, { _, _, _ -> }, viewModel = vm)
            }
        }
        compose.waitUntil(20_000) { compose.onAllNodesWithText("привет из истории").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(messageDayLabel(stored().single().createdAt)).assertExists()

        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithContentDescription("Отправить").assertDoesNotExist()
        compose.onNode(hasSetTextAction()).performTextReplacement("hello Bob")
        compose.onNodeWithContentDescription("Отправить").performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithText("hello Bob").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf("привет из истории", "hello Bob"), vm.shown().map { it.text })
        assertEquals(2, stored().size)
    }

    @Test
    fun photoAndFileAreStoredEncryptedAndOpenDecrypted() {
        val vm = openChat()
        vm.await("history") { it.isNotEmpty() }
        val photoBytes = ByteArray(4096) { (it * 7).toByte() }
        val fileBytes = "отчёт за май".toByteArray()
        val photo = File(context.cacheDir, "photo.jpg").apply { writeBytes(photoBytes) }
        val doc = File(context.cacheDir, "report.txt").apply { writeBytes(fileBytes) }

        vm.sendImages(listOf(Uri.fromFile(photo)))
        val image = vm.await("photo") { list -> list.any { it.type == "image" } }.single { it.type == "image" }
        vm.sendFile(Uri.fromFile(doc))
        val file = vm.await("file") { list -> list.any { it.type == "file" } }.single { it.type == "file" }

        val raw = OkHttpClient()
        for ((message, plain) in listOf(image to photoBytes, file to fileBytes)) {
            val url = message.media!!.url.toFullUrl()!!
            assertTrue(message.media!!.encrypted)
            val onServer = raw.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
            assertFalse(onServer.contentEquals(plain))
            vm.openFile(message, context)
            val opened = awaitValue("opened ${message.type}") {
                shadowOf(context as android.app.Application).nextStartedActivity
            }
            // The FileProvider file behind the content:// URI handed to the viewer (Robolectric cannot close a
            // provider's descriptor on Java 17, so the file is read directly).
            val local = context.cacheDir.walk().single { it.isFile && it.name == opened.data!!.lastPathSegment }
            assertArrayEquals(plain, local.readBytes())
        }
    }

    @Test
    fun peerTypingAndReadShow() {
        val vm = openChat()
        vm.await("history") { it.isNotEmpty() }
        vm.sendMessage("прочти")
        val mine = vm.await("sent") { list -> list.any { it.text == "прочти" } }.last()

        val bobSocket = IO.socket(server.baseUrl, IO.Options.builder().setAuth(mapOf("token" to bobToken)).build())
        bobSocket.connect()
        try {
            awaitValue("bob connected") { bobSocket.connected().takeIf { it } }
            bobSocket.emit("chat:join", chatId)
            bobSocket.emit("typing:start", JSONObject().put("chatId", chatId))
            awaitValue("typing shown") { (vm.uiState.value as ChatUiState.Success).isPeerTyping.takeIf { it } }
            bobSocket.emit("typing:stop", JSONObject().put("chatId", chatId))
            awaitValue("typing gone") { (vm.uiState.value as ChatUiState.Success).isPeerTyping.takeIf { !it } }
        } finally {
            bobSocket.close()
        }

        val bobApi = NetworkModule.provideApiService(NetworkModule.provideRetrofit(
            OkHttpClient.Builder().addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $bobToken").build())
            }.build(), moshi,
        ))
        runBlocking { bobApi.markAllAsRead(MarkAllAsReadRequest(chatId)) }
        vm.await("read tick") { list -> list.single { it.id == mine.id }.readBy.any { it.user == bobId } }
    }
}
