package com.talririx.org.ui.chats

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.talririx.org.core.AuthEventBus
import com.talririx.org.core.ChatReadBus
import com.talririx.org.core.FoldersChangedBus
import com.talririx.org.crypto.DecryptedCacheCipher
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
import com.talririx.org.data.repository.BlockedUsersRepository
import com.talririx.org.data.repository.ChatListCacheRepository
import com.talririx.org.data.repository.ChatRepository
import com.talririx.org.data.repository.ContactsRepository
import com.talririx.org.data.repository.DecryptedCacheRepository
import com.talririx.org.data.repository.KeysRepository
import com.talririx.org.data.repository.MessageRepository
import com.talririx.org.data.repository.RecentSearchRepository
import com.talririx.org.data.repository.UpdateRepository
import com.talririx.org.data.repository.UserRepository
import com.talririx.org.data.update.UpdateManager
import com.talririx.org.data.socket.OnlineStatusManager
import com.talririx.org.data.socket.SocketConnectionState
import com.talririx.org.data.socket.SocketManager
import com.talririx.org.di.NetworkModule
import com.talririx.org.di.StorageModule
import com.talririx.org.ui.folders.FolderItemsViewModel
import com.talririx.org.ui.folders.FoldersViewModel
import com.talririx.org.ui.update.UpdateViewModel
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import javax.inject.Provider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StubServer

/**
 * The app's singletons wired as the Hilt component wires them, against the server stand-in (set
 * by `talririx.baseUrl`), and the view models of the chat list and folders built as their
 * factories build them. Accounts sign in with the e-mailed code and publish their device keys.
 */
class SignedInGraph {
    val server: StubServer = StubServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    val tokens: TokenStorage
    private val prefs: UserPreferences
    private val keyStorage: PrivateKeyStorage
    private val auth: AuthRepository
    val keys: KeysRepository
    val chats: ChatRepository
    val messages: MessageRepository
    private val api: com.talririx.org.data.api.ApiService
    private val moshi = NetworkModule.provideMoshi()
    private val db: com.talririx.org.data.local.db.AppDatabase
    val socket: SocketManager
    val foldersBus = FoldersChangedBus()
    private val accessTokens = mutableMapOf<String, String>()

    init {
        System.setProperty("talririx.baseUrl", server.baseUrl)
        AndroidKeyStoreStandIn.install()
        tokens = TokenStorage(context)
        prefs = UserPreferences(context)
        keyStorage = PrivateKeyStorage(context)
        val logging = NetworkModule.provideLoggingInterceptor()
        val refresh = NetworkModule.provideRefreshRetrofit(NetworkModule.provideRefreshOkHttpClient(logging), moshi)
        val client = NetworkModule.provideOkHttpClient(
            logging, AuthInterceptor(tokens), ClientInfoInterceptor(prefs), TokenAuthenticator(tokens, AuthEventBus()) { refresh },
        )
        val retrofit = NetworkModule.provideRetrofit(client, moshi)
        api = NetworkModule.provideApiService(retrofit)
        auth = AuthRepository(api, tokens, prefs)
        keys = KeysRepository(api, keyStorage, tokens, prefs)
        db = StorageModule.provideAppDatabase(context)
        val cache = DecryptedCacheRepository(
            context, StorageModule.provideDecryptedMessageCacheDao(db), StorageModule.provideDecryptedMediaCacheDao(db),
            DecryptedCacheCipher(), prefs,
        )
        messages = MessageRepository(
            api, MessageEncryptor(keys), MessageSealer(keys, tokens, prefs), tokens, prefs, keys,
            FileDownloader(context, client, keys, cache, prefs), context,
        )
        chats = ChatRepository(api)
        socket = SocketManager(tokens, moshi, Provider { retrofit })
    }

    /** Signs [email] in on this device (first time: with new device keys); returns the user id. */
    fun signIn(email: String): String = runBlocking {
        auth.sendOtp(email)
        val response = auth.verifyOtp(email, server.mailbox.getValue(email).last())
        auth.saveSession(response)
        accessTokens[response.user.id] = response.tokens.access
        if (!keyStorage.hasKeys(response.user.id)) {
            fun ec() = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
            val enc = ec()
            val sig = ec()
            keyStorage.saveKeys(response.user.id, StoredKeys(
                enc.private.encoded.toBase64(), enc.public.encoded.toBase64(),
                sig.private.encoded.toBase64(), sig.public.encoded.toBase64(),
            ))
            check(keys.registerCurrentDevice())
        }
        response.user.id
    }

    /** The signed-in user opens a private chat with [peerId] and sends it [text], encrypted. */
    fun sendEncrypted(peerId: String, text: String): String = runBlocking {
        val chat = chats.createPrivateChat(peerId)
        messages.sendTextMessage(chat.id, text, peerId, null)
        chat.id
    }

    /** [userId] (signed in earlier) sends a plain text to [chatId] from another device, by REST. */
    fun sendFrom(userId: String, chatId: String, text: String) {
        val body = JSONObject().put("chatId", chatId).put("type", "text").put("text", text).toString()
        OkHttpClient().newCall(
            Request.Builder().url(server.baseUrl + "/api/messages")
                .header("Authorization", "Bearer " + accessTokens.getValue(userId))
                .post(body.toRequestBody("application/json".toMediaType())).build(),
        ).execute().use { check(it.isSuccessful) { it.code } }
    }

    fun connectSocket() = runBlocking {
        socket.connect()
        withTimeout(20_000) { socket.connectionState.first { it == SocketConnectionState.CONNECTED } }
    }

    fun chatListViewModel() = ChatListViewModel(
        chats, UserRepository(api), socket, foldersBus, ChatReadBus(), BlockedUsersRepository(api),
        RecentSearchRepository(StorageModule.provideRecentSearchDao(db)), ContactsRepository(api), keys,
        ChatListCacheRepository(StorageModule.provideChatListCacheDao(db), moshi), OnlineStatusManager(socket), tokens,
    )

    fun updateViewModel() = UpdateViewModel(UpdateManager(context, UpdateRepository(api), prefs))

    fun foldersViewModel() = FoldersViewModel(chats, foldersBus)

    fun folderItemsViewModel(folderId: String) = FolderItemsViewModel(chats, foldersBus, SavedStateHandle(mapOf("folderId" to folderId)))

    fun close() {
        socket.disconnect()
        db.close()
        System.clearProperty("talririx.baseUrl")
        server.stop()
    }
}
