package com.talririx.org.ui

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.talririx.org.core.AuthEventBus
import com.talririx.org.data.api.interceptors.AuthInterceptor
import com.talririx.org.data.api.interceptors.ClientInfoInterceptor
import com.talririx.org.data.api.interceptors.TokenAuthenticator
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.repository.AuthRepository
import com.talririx.org.data.repository.ChatRepository
import com.talririx.org.data.socket.SocketManager
import com.talririx.org.di.NetworkModule
import io.socket.client.IO
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StubServer

/**
 * The server stand-in with the app's network built as the Hilt graph builds it (NetworkModule,
 * TokenStorage, the interceptors), for the UI tests; other accounts act as [Peer]s.
 */
class StandIn {
    val context: Context = ApplicationProvider.getApplicationContext()
    val server: StubServer = StubServer.start().also { System.setProperty("talririx.baseUrl", it.baseUrl) }
    val tokens: TokenStorage
    val moshi = NetworkModule.provideMoshi()
    val retrofit: retrofit2.Retrofit
    val api get() = NetworkModule.provideApiService(retrofit)
    private val auth: AuthRepository

    init {
        AndroidKeyStoreStandIn.install()
        tokens = TokenStorage(context)
        val prefs = UserPreferences(context)
        val logging = NetworkModule.provideLoggingInterceptor()
        val refresh = NetworkModule.provideRefreshRetrofit(NetworkModule.provideRefreshOkHttpClient(logging), moshi)
        val client = NetworkModule.provideOkHttpClient(
            logging, AuthInterceptor(tokens), ClientInfoInterceptor(prefs), TokenAuthenticator(tokens, AuthEventBus()) { refresh },
        )
        retrofit = NetworkModule.provideRetrofit(client, moshi)
        auth = AuthRepository(api, tokens, prefs)
    }

    val chats get() = ChatRepository(api)
    fun socketManager() = SocketManager(tokens, moshi) { retrofit }

    /** Signs [email] in with the e-mailed code; the app's session when [asApp], else a [Peer]. */
    fun signIn(email: String, asApp: Boolean = false): Peer = runBlocking {
        auth.sendOtp(email)
        val response = auth.verifyOtp(email, server.mailbox.getValue(email).last())
        if (asApp) auth.saveSession(response)
        Peer(server.baseUrl, response.user.id, response.tokens.access)
    }

    fun stop() {
        System.clearProperty("talririx.baseUrl")
        server.stop()
    }
}

/** Another account's client: REST calls with its token, and the events its socket receives. */
class Peer(private val baseUrl: String, val id: String, private val token: String) {
    val events = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    private val http = OkHttpClient()
    private val socket by lazy {
        IO.socket(URI.create(baseUrl), IO.Options.builder().setTransports(arrayOf("websocket")).setAuth(mapOf("token" to token)).build())
    }

    fun listen(vararg names: String) {
        names.forEach { name -> socket.on(name) { args -> events += name to (args.firstOrNull() as? JSONObject ?: JSONObject()) } }
        socket.connect()
    }

    fun close() = socket.close()

    /** Sends [method] [path] with a JSON body; returns the status and the answer. */
    fun call(method: String, path: String, body: JSONObject? = null): Pair<Int, JSONObject> {
        val request = Request.Builder().url(baseUrl.trimEnd('/') + path).header("Authorization", "Bearer $token")
            .method(method, body?.toString()?.toRequestBody() ?: if (method == "GET") null else ByteArray(0).toRequestBody())
            .build()
        http.newCall(request).execute().use { r -> return r.code to JSONObject(r.body!!.string().ifBlank { "{}" }) }
    }
}
