/*
 * Drives CallManager through its public entry points: an incoming call accepted and then ended by
 * the peer, an incoming call declined, an own hang-up, and an outgoing call left unanswered. A JDK
 * HttpServer plays the call endpoints and records each request as "action chatId body". Assertions
 * poll callState and the recorded requests while advancing Robolectric's main looper, so posted
 * work and timers inside CallManager can run. The token endpoint answers with a JWT from token()
 * whose room is the chat id, so the app and the peer joined in each test meet in the same room.
 */
package com.talririx.org.data.call

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.repository.CallRepository
import com.talririx.org.data.socket.SocketManager
import com.talririx.org.di.NetworkModule
import io.livekit.android.LiveKit
import io.livekit.android.room.Room
import java.net.InetSocketAddress
import java.util.Base64
import java.util.Collections
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn

/**
 * Incoming calls through CallManager, built as the Hilt graph builds it, against a small call
 * REST server on 127.0.0.1 (tokens minted per chat room for the signed-in user "alice") and the
 * LiveKit stand-in of stubs/livekit, where the caller "bob" waits in the room.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CallManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val requests = Collections.synchronizedList(mutableListOf<String>())
    private lateinit var server: HttpServer
    private lateinit var callManager: CallManager

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/calls/") { ex ->
            val (chatId, action) = ex.requestURI.path.removePrefix("/api/calls/").split('/')
            val body = ex.requestBody.readBytes().decodeToString()
            // With an empty body, trim drops the trailing space, so tests can match exact entries
            // such as "accept chat1".
            requests += "$action $chatId $body".trim()
            // Only the token action returns connection details; every other action gets a bare
            // success.
            val reply = if (action == "token") JSONObject()
                .put("success", true).put("url", "ws://127.0.0.1/livekit")
                .put("token", token("alice", "Alice", chatId)).put("roomName", chatId)
            else JSONObject().put("success", true)
            val bytes = reply.toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        // Set after start, so the bound port is known, and before the NetworkModule providers
        // below read it.
        System.setProperty("talririx.baseUrl", "http://127.0.0.1:${server.address.port}")
        AndroidKeyStoreStandIn.install()

        val moshi = NetworkModule.provideMoshi()
        // A plain OkHttpClient with no auth interceptors; the handler above ignores headers.
        val retrofit = NetworkModule.provideRetrofit(OkHttpClient(), moshi)
        val api = NetworkModule.provideApiService(retrofit)
        // The Retrofit instance is passed as a lambda, so it is resolved only when the socket
        // manager asks for it.
        val socketManager = SocketManager(TokenStorage(context), moshi) { retrofit }
        callManager = CallManager_Factory.newInstance(context, CallRepository(api), socketManager, api)
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.clearProperty("talririx.baseUrl")
    }

    @Test
    fun incomingCallAcceptedThenEndedAndAnotherDeclined() {
        val bob = LiveKit.create(context)
        // Bob connects first, so he is already in chat1 when the accepted call joins it and is
        // listed as a remote participant.
        runBlocking { bob.connect("ws://127.0.0.1/livekit", token("bob", "Bob", "chat1")) }

        callManager.onIncomingCall("chat1", "bob", "Bob", null)
        // onIncomingCall sets the Incoming state at once, with no looper run needed.
        assertEquals(CallState.Incoming("chat1", "bob", "Bob"), callManager.callState.value)

        callManager.acceptIncomingCall()
        awaitState { it is CallState.Active }
        val active = callManager.callState.value as CallState.Active
        assertEquals("chat1" to "bob", active.chatId to active.peerId)
        assertEquals(listOf("bob"), callManager.remoteParticipants.value.map { it.identity })
        // The accept request can arrive after the state turns Active, so it is awaited separately.
        await { "accept chat1" in requests }

        // Bob hangs up: his leaving the room ends the 1:1 call, which then falls back to Idle.
        bob.disconnect()
        awaitState { it is CallState.Ended }
        assertEquals("chat1", (callManager.callState.value as CallState.Ended).chatId)
        awaitState { it is CallState.Idle }

        callManager.onIncomingCall("chat2", "bob", "Bob", null)
        callManager.rejectIncomingCall()
        // Declining is reported through the end endpoint, and its JSON body is checked for missed
        // = true.
        awaitState { it is CallState.Idle && requests.any { r -> r.startsWith("end chat2") } }
        val end = JSONObject(requests.first { it.startsWith("end chat2") }.removePrefix("end chat2 "))
        assertTrue(end.getBoolean("missed"))
    }

    @Test
    fun ownHangUpEndsTheCallOnTheServer() {
        val bob = LiveKit.create(context)
        runBlocking { bob.connect("ws://127.0.0.1/livekit", token("bob", "Bob", "chat3")) }
        callManager.onIncomingCall("chat3", "bob", "Bob", null)
        callManager.acceptIncomingCall()
        awaitState { it is CallState.Active }

        callManager.endCall()
        // endCall moves to Ended right away; the return to Idle and the end request come later.
        assertTrue(callManager.callState.value is CallState.Ended)
        awaitState { it is CallState.Idle && requests.any { r -> r.startsWith("end chat3") } }
        // Leaving the room clears the participant list.
        assertEquals(emptyList<String>(), callManager.remoteParticipants.value.map { it.identity })
        bob.disconnect()
    }

    @Test
    fun unansweredOutgoingCallRingsUntilItsTimeoutAndAnotherChatsEndLeavesIt() {
        callManager.startOutgoingCall("chat5", "bob", "Bob", null)
        await { "invite chat5" in requests }
        // An end for a different chat must not touch the outgoing call on chat5.
        callManager.onRemoteCallEnded("chat6", cancelled = true)
        assertEquals(CallState.Outgoing("chat5", "bob", "Bob"), callManager.callState.value)

        // Advances the looper clock by 50 seconds at once, which in this test is enough for the
        // outgoing call's ring timeout to fire.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(50))
        awaitState { it is CallState.Idle && requests.any { r -> r.startsWith("end chat5") } }
    }

    private fun awaitState(condition: (CallState) -> Boolean) {
        // The deadline is wall-clock time, so a condition that never holds fails after about 10 s
        // with the state and the requests in the message.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition(callManager.callState.value)) {
            check(System.currentTimeMillis() < deadline) { "state stayed ${callManager.callState.value}; requests $requests" }
            // Each round advances looper time by 100 ms and sleeps 20 ms of real time, so HTTP and
            // LiveKit threads can progress. Every round takes at least 20 ms, so the 10 s deadline
            // allows at most about 500 rounds, which is up to about 50 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * The same polling as awaitState for conditions that ignore the call state, such as the
     * recorded requests.
     */
    private fun await(condition: () -> Boolean) = awaitState { _ -> condition() }

    /** A LiveKit access token (HS256 JWT) for [identity] in [room], as a LiveKit server mints it. */
    private fun token(identity: String, name: String, room: String): String {
        // JWT parts are base64url without padding.
        val enc = Base64.getUrlEncoder().withoutPadding()
        val head = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = JSONObject().put("sub", identity).put("name", name)
            .put("video", JSONObject().put("room", room).put("roomJoin", true))
        val body = enc.encodeToString(claims.toString().toByteArray())
        // The signature is HMAC-SHA256 over "header.claims" with the key given here, appended as
        // the third dot-separated part.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("secret".toByteArray(), "HmacSHA256")) }
        return "$head.$body." + enc.encodeToString(mac.doFinal("$head.$body".toByteArray()))
    }
}
