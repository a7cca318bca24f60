package com.talririx.org

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import com.talririx.org.crypto.GroupKeyManager
import com.talririx.org.crypto.KeyMaterial
import com.talririx.org.crypto.MediaCipher
import com.talririx.org.crypto.MessageCipher
import com.talririx.org.crypto.StoredKeys
import com.talririx.org.crypto.toBase64
import com.talririx.org.data.local.PrivateKeyStorage
import com.talririx.org.data.local.UserPreferences
import io.socket.client.IO
import java.net.URI
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * The server stand-in for a test class. It starts before the application does (the app's network
 * reads `talririx.baseUrl` when its graph is built): call [start] from `@BeforeClass`, [stop] from
 * `@AfterClass`.
 */
object Backend {
    /**
     * Reading this before start throws UninitializedPropertyAccessException.
     */
    lateinit var server: StubServer

    fun start() {
        server = StubServer.start()
        // This must be set before the application's graph is built, or the app talks to another
        // address.
        System.setProperty("talririx.baseUrl", server.baseUrl)
    }

    fun stop() {
        System.clearProperty("talririx.baseUrl")
        server.stop()
    }
}

/**
 * Both the encryption and the signing pair of an account use P-256.
 */
private fun ecPair(): KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

/** An account signed in by REST with the e-mailed code; [publish] registers a device with its keys, as another phone. */
class Account(val email: String) {
    val enc = ecPair()
    val sig = ecPair()
    /** This account's device; for the app's account, the app's own once it has registered. */
    var deviceId = UUID.randomUUID().toString()
    val id: String
    val token: String
    val events = CopyOnWriteArrayList<Pair<String, JSONObject>>()

    init {
        call("POST", "/api/auth/send-email-otp", JSONObject().put("email", email), auth = false)
        val r = call("POST", "/api/auth/verify-email-otp",
            JSONObject().put("email", email).put("code", Backend.server.mailbox.getValue(email).last()), auth = false)
        id = r.getJSONObject("user").getString("_id")
        token = r.getJSONObject("tokens").getString("access")
    }

    // These are Base64 of the JCA encodings: PKCS#8 for private keys, X.509 for public keys.
    val keys get() = StoredKeys(enc.private.encoded.toBase64(), enc.public.encoded.toBase64(), sig.private.encoded.toBase64(), sig.public.encoded.toBase64())

    // This returns the account itself, so it chains after the constructor.
    fun publish() = apply {
        call("POST", "/api/devices", JSONObject().put("deviceId", deviceId).put("encPublicKey", keys.encPub).put("sigPublicKey", keys.sigPub).put("platform", "android"))
    }

    /** Sends [method] [path]; the answer, which must be a success unless [check] is false. */
    fun call(method: String, path: String, body: JSONObject? = null, auth: Boolean = true, check: Boolean = true): JSONObject {
        // Paths start with '/', so a trailing slash on the base is trimmed to avoid "//".
        val request = Request.Builder().url(Backend.server.baseUrl.trimEnd('/') + path)
            .apply { if (auth) header("Authorization", "Bearer $token") }
            .method(method, body?.toString()?.toRequestBody("application/json".toMediaType()) ?: if (method == "GET") null else ByteArray(0).toRequestBody())
            .build()
        http.newCall(request).execute().use { r ->
            val answer = JSONObject(r.body!!.string().ifBlank { "{}" }).put("status", r.code)
            // On failure this throws IllegalStateException carrying the method, the path and the
            // answer.
            check(!check || r.isSuccessful) { "$method $path: $answer" }
            return answer
        }
    }

    fun chats(): List<JSONObject> = call("GET", "/api/chats").getJSONArray("chats").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    // This throws NoSuchElementException when the chat is not in this account's list.
    fun chat(chatId: String) = chats().first { it.getString("_id") == chatId }
    fun messages(chatId: String): List<JSONObject> =
        call("GET", "/api/chats/$chatId/messages").getJSONArray("messages").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** The private chat with [peer], created by this account. */
    fun privateChatWith(peer: Account): String = call("POST", "/api/chats", JSONObject().put("type", "private").put("participants", JSONArray().put(peer.id)))
        .getJSONObject("chat").getString("_id")

    private fun encPub(userId: String) = KeyMaterial.importPublicKey(call("GET", "/api/users/$userId/keys").getJSONObject("keys").getString("encPublicKey"))

    private fun devicePub(userId: String, deviceId: String): String {
        val devices = call("GET", "/api/users/$userId/keys").getJSONObject("keys").getJSONArray("devices")
        // This throws NoSuchElementException when that device has not registered its keys.
        return (0 until devices.length()).map { devices.getJSONObject(it) }.first { it.getString("deviceId") == deviceId }.getString("encPublicKey")
    }

    /** Sends [text] to the private chat [chatId] with [peer], encrypted for every device of both, as the app seals it. */
    fun sendEncrypted(chatId: String, peer: Account, text: String): JSONObject {
        // The blob carries no signature, so "sig" is JSON null.
        val blob = JSONObject().put("text", text).put("sig", JSONObject.NULL).toString()
        // The ciphertext uses the two accounts' keys, not per-device keys, so one ciphertext
        // serves every device below.
        val ciphertext = MessageCipher.encrypt(blob, enc.private, encPub(peer.id))
        // The sender's own devices are included so its other phones can read the message. distinct
        // drops a device listed twice.
        val devices = listOf(peer.id, id).flatMap { u ->
            call("GET", "/api/users/$u/keys").getJSONObject("keys").getJSONArray("devices").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("deviceId") } }
        }.distinct()
        val payloads = JSONArray(devices.map { JSONObject().put("deviceId", it).put("text", ciphertext) })
        return call("POST", "/api/messages", JSONObject().put("chatId", chatId).put("type", "text").put("text", ciphertext)
            .put("encrypted", true).put("encryptedPayloads", payloads)).getJSONObject("message")
    }

    /** Sends one file to [chatId] as a media message of [type], as the app's media upload does; sealed for [peer] when given. */
    fun sendMedia(chatId: String, type: String, name: String, mime: String, bytes: ByteArray, peer: Account? = null) {
        // Without a peer the file goes up as is, and "encrypted" is sent as false.
        val sent = peer?.let { MediaCipher.encrypt(bytes, MessageCipher.deriveSharedKey(enc.private, encPub(it.id))) } ?: bytes
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("chatId", chatId).addFormDataPart("type", type).addFormDataPart("encrypted", (peer != null).toString())
            .addFormDataPart("file", name, sent.toRequestBody(mime.toMediaType())).build()
        val request = Request.Builder().url(Backend.server.baseUrl.trimEnd('/') + "/api/messages/media")
            .header("Authorization", "Bearer $token").post(body).build()
        // A failed upload throws with the server's answer as the message.
        http.newCall(request).execute().use { r -> check(r.isSuccessful) { r.body!!.string() } }
    }

    /** The text of [message] as this account's device opens it, in the chat [chatId] (private or group). */
    fun read(chatId: String, message: JSONObject): String {
        val chat = chat(chatId)
        val blob = if (chat.getString("type") == "group") {
            val version = chat.getInt("groupKeyVersion")
            val keys = chat.getJSONArray("encryptedGroupKeys")
            val entry = (0 until keys.length()).map { keys.getJSONObject(it) }
                .first { it.getString("deviceId") == deviceId && it.optInt("version", version) == version }
            // The group key was wrapped by another device, so that device's public key is needed
            // to unwrap it.
            val wrapperPub = KeyMaterial.importPublicKey(devicePub(entry.getString("wrappedByUserId"), entry.getString("wrappedByDeviceId")))
            GroupKeyManager.decryptText(message.getString("text"), GroupKeyManager.unwrap(entry.getString("encryptedKey"), enc.private, wrapperPub))
        } else {
            val payloads = message.getJSONArray("encryptedPayloads")
            val payload = (0 until payloads.length()).map { payloads.getJSONObject(it) }.first { it.getString("deviceId") == deviceId }
            // A private message is opened with this account's key and the sender account's key.
            MessageCipher.decrypt(payload.getString("text"), enc.private, encPub(message.getJSONObject("sender").getString("_id")))
        }
        // Both branches yield the JSON blob, and only its text is returned.
        return MessageCipher.extractTextFromPayload(blob)
    }

    // The socket is built on first use and authenticates with this account's token, over websocket
    // only.
    private val socket by lazy {
        IO.socket(URI.create(Backend.server.baseUrl), IO.Options.builder().setTransports(arrayOf("websocket")).setAuth(mapOf("token" to token)).build())
    }

    /** Connects this account's socket, recording the events named. */
    fun listen(vararg names: String) {
        // Handlers are attached before connect, so early events are not missed. An argument that
        // is not a JSONObject is recorded as an empty one.
        names.forEach { name -> socket.on(name) { args -> events += name to (args.firstOrNull() as? JSONObject ?: JSONObject()) } }
        socket.connect()
    }

    fun close() {
        // If listen was never called, this builds the socket only to close it.
        socket.close()
    }

    private companion object {
        /**
         * A single client is shared by all accounts.
         */
        val http = OkHttpClient()
    }
}

/** The user leaves the app and comes back to it: the chat list reloads (on resume), with the chats made meanwhile. */
fun ActivityScenario<MainActivity>.comeBack() {
    // Dropping to STARTED pauses the activity, and going back to RESUMED runs onResume again.
    moveToState(Lifecycle.State.STARTED)
    moveToState(Lifecycle.State.RESUMED)
}

/** The views of [type] in the activity's window. */
fun <T : View> ActivityScenario<MainActivity>.views(type: Class<T>): List<T> {
    // This walks the tree depth-first, parent before children.
    fun all(v: View): Sequence<View> =
        sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { all(g.getChildAt(it)) } } ?: emptySequence())
    var found = emptyList<T>()
    // onActivity runs on the main thread and returns after the block, so found is set by then.
    onActivity { found = all(it.window.decorView).filterIsInstance(type).toList() }
    return found
}

/** The app from MainActivity, through the real TalririxApplication and its Hilt graph, driven on its screens. */
class AppDriver(private val compose: ComposeTestRule) {
    val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    init {
        // Compose hands state written off the main thread on through AndroidUiDispatcher.Main, started once
        // per process on the first test's main looper; Robolectric empties that looper between tests, so in
        // later tests such writes would never apply (and Compose never gets idle). Hand them on as it would.
        if (!handingOnWrites) {
            handingOnWrites = true
            // Each snapshot write posts the apply notifications to the current main looper.
            Snapshot.registerGlobalWriteObserver { Handler(Looper.getMainLooper()).post(Snapshot::sendApplyNotifications) }
        }
    }

    /** Runs the main looper until [done] holds. */
    fun await(done: () -> Boolean) = compose.waitUntil(20_000) {
        // Each poll idles the main looper, so posted work runs. After 20 s, waitUntil throws.
        shadowOf(Looper.getMainLooper()).idle()
        done()
    }

    fun shown(text: String, substring: Boolean = false) = compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    fun shownDescription(description: String) = compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    fun waitForText(text: String, substring: Boolean = false) = await { shown(text, substring) }

    /**
     * Launches MainActivity and signs [email] in on its screens with the mailed code. The device holds
     * the account's keys, as a restored account does (the app makes no keys of its own).
     */
    fun signIn(email: String): Pair<ActivityScenario<MainActivity>, Account> {
        // The app's DataStore outlives a test, so the last test's settings are cleared first.
        runBlocking { UserPreferences(app).clearAll() }  // one DataStore per process: the last test's settings
        Coil.reset()  // Coil keeps one image loader per process: the last test's application built it
        val me = Account(email)
        // The keys are stored before launch, so the app finds them once this user signs in.
        PrivateKeyStorage(app).saveKeys(me.id, me.keys)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("Получить код")
        compose.onNodeWithText("E-mail").performTextReplacement(email)
        compose.onNodeWithText("Получить код").performClick()
        // Creating the Account used one code already, so this waits for a second mail sent by the
        // app's own request.
        await { shown("Код") && Backend.server.mailbox.getValue(email).size > 1 }
        compose.onNodeWithText("Код").performTextInput(Backend.server.mailbox.getValue(email).last())
        compose.onNodeWithText("Подтвердить").performClick()
        waitForText("Чаты")
        // Signing in is done once the app has registered its device, the account's only one.
        await { me.call("GET", "/api/users/${me.id}/keys").getJSONObject("keys").getJSONArray("devices").length() == 1 }
        // The app's device id comes from the same DataStore, so this account reads sealed messages
        // as the app does.
        me.deviceId = runBlocking { UserPreferences(app).getOrCreateDeviceId() }
        return scenario to me
    }

    private companion object {
        var handingOnWrites = false
    }
}
