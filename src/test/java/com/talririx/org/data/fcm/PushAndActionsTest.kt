package com.talririx.org.data.fcm

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.RemoteInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talririx.org.MainActivity
import com.talririx.org.core.TalririxApplication
import com.talririx.org.crypto.StoredKeys
import com.talririx.org.crypto.toBase64
import com.talririx.org.data.local.PrivateKeyStorage
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.UserPreferences
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * Push registration, the notification actions and the update banner, through the real
 * TalririxApplication (its Dagger component) and MainActivity against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PushAndActionsTest {

    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<TalririxApplication>()

    private fun await(done: () -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        done()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Another client of [email]: signed in by REST with the e-mailed code. */
    private class User(val id: String, val token: String)

    private fun call(token: String?, method: String, path: String, body: JSONObject? = null): JSONObject {
        val request = Request.Builder().url(server.baseUrl.trimEnd('/') + path).apply { token?.let { header("Authorization", "Bearer $it") } }
            .method(method, body?.toString()?.toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().use { r -> return JSONObject(r.body!!.string()).also { check(r.isSuccessful) { it } } }
    }

    private fun User.call(method: String, path: String, body: JSONObject? = null) = call(token, method, path, body)

    private fun peer(email: String): User {
        call(null, "POST", "/api/auth/send-email-otp", JSONObject().put("email", email))
        val r = call(null, "POST", "/api/auth/verify-email-otp", JSONObject().put("email", email).put("code", server.mailbox.getValue(email).last()))
        return User(r.getJSONObject("user").getString("_id"), r.getJSONObject("tokens").getString("access"))
    }

    /** Signs [email] in on the app's sign-in screens (the device holds its keys, as a restored account does). */
    private fun signIn(email: String): Pair<ActivityScenario<MainActivity>, User> {
        val user = peer(email)
        fun ec() = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val (enc, sig) = ec() to ec()
        PrivateKeyStorage(app).saveKeys(user.id, StoredKeys(enc.private.encoded.toBase64(), enc.public.encoded.toBase64(),
            sig.private.encoded.toBase64(), sig.public.encoded.toBase64()))
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        await { shown("Получить код") }
        compose.onNodeWithText("E-mail").performTextReplacement(email)  // the last e-mail may be prefilled
        compose.onNodeWithText("Получить код").performClick()
        await { shown("Код") && server.mailbox.getValue(email).size > 1 }
        compose.onNodeWithText("Код").performTextInput(server.mailbox.getValue(email).last())
        compose.onNodeWithText("Подтвердить").performClick()
        await { shown("Чаты") }
        return scenario to user
    }

    private fun devices(user: User) = user.call("GET", "/api/users/${user.id}/keys").getJSONObject("keys").getJSONArray("devices")

    @Test
    fun signInRegistersTheDeviceWithItsKeysWhileFcmOfflineRegistersNothingAndLogOutUnregistersNothing() {
        val (scenario, user) = signIn("dana@example.test")
        val keys = PrivateKeyStorage(app).loadKeys(user.id)!!
        await { devices(user).length() == 1 }
        val device = devices(user).getJSONObject(0)
        assertEquals(runBlocking { UserPreferences(app).getOrCreateDeviceId() }, device.getString("deviceId"))
        assertEquals(keys.encPub to keys.sigPub, device.getString("encPublicKey") to device.getString("sigPublicKey"))

        // Firebase is offline here: FcmTokenManager gets no token, logs it and registers nothing.
        runBlocking { app.fcmTokenManager.registerCurrentToken() }
        assertNull(app.getSharedPreferences("fcm", 0).getString("registered_token", null))

        compose.onNodeWithContentDescription("Меню").performClick()
        compose.onNodeWithText("Выйти").performClick()
        await { shown("Получить код") }
        assertFalse(TokenStorage(app).isLoggedIn())
        // Nothing calls FcmTokenManager.unregisterCurrentToken on log out: the registration stays.
        assertEquals(1, devices(user).length())
        scenario.close()
    }

    private fun chatOf(user: User, chatId: String) = user.call("GET", "/api/chats").getJSONArray("chats").let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.first { it.getString("_id") == chatId }
    }

    private fun broadcast(action: String, chatId: String, reply: String? = null) {
        val intent = Intent(app, MessageActionReceiver::class.java).setAction(action)
            .putExtra(MessageActionReceiver.EXTRA_CHAT_ID, chatId).putExtra(MessageActionReceiver.EXTRA_NOTIFICATION_ID, 7)
        if (reply != null) RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder(MessageActionReceiver.KEY_REPLY_TEXT).build()), intent,
            Bundle().apply { putCharSequence(MessageActionReceiver.KEY_REPLY_TEXT, reply) })
        app.sendBroadcast(intent)
    }

    @Test
    fun notificationReplyReachesTheChatAndMarkReadClearsItsUnreadCount() {
        val (scenario, erin) = signIn("erin@example.test")
        val frank = peer("frank@example.test")
        val chatId = frank.call("POST", "/api/chats", JSONObject().put("type", "private").put("participants", JSONArray().put(erin.id)))
            .getJSONObject("chat").getString("_id")
        frank.call("POST", "/api/messages", JSONObject().put("chatId", chatId).put("type", "text").put("text", "Ты где?"))
        assertEquals(1, chatOf(erin, chatId).getInt("unreadCount"))

        broadcast(MessageActionReceiver.ACTION_REPLY, chatId, "Уже иду")
        val messages = { frank.call("GET", "/api/chats/$chatId/messages").getJSONArray("messages") }
        await { messages().length() == 2 }
        val reply = messages().getJSONObject(1)
        assertEquals(erin.id to "Уже иду", reply.getJSONObject("sender").getString("_id") to reply.getString("text"))
        // The receiver sends the quick reply as plain text (encrypted = false), not sealed.
        assertFalse(reply.getBoolean("encrypted"))

        broadcast(MessageActionReceiver.ACTION_MARK_READ, chatId)
        await { chatOf(erin, chatId).getInt("unreadCount") == 0 }
        scenario.close()
    }

    @Test
    fun offeredUpdateShowsTheBannerSnoozeHidesItMandatoryOneCannotBeSnoozed() {
        // Above any version another test snoozes (the preferences outlive a test).
        server.publishUpdate("2.0", 20, "apk".toByteArray(), notes = "Исправления")
        val (first, _) = signIn("gina@example.test")
        await { shown("Доступна версия 2.0") }
        compose.onNodeWithText("Позже").performClick()
        await { !shown("Доступна версия 2.0") }
        first.close()

        server.publishUpdate("2.1", 21, "apk".toByteArray(), mandatory = true)
        ActivityScenario.launch(MainActivity::class.java).use {
            await { shown("Обязательное обновление 2.1") }
            assertFalse(shown("Позже"))
            compose.onNodeWithText("Обновить").assertExists()
        }
    }

    private fun callIntent(caller: String) = Intent(app, MainActivity::class.java).putExtra("call_action", "incoming")
        .putExtra("chatId", "chat-$caller").putExtra("callerId", "id-$caller").putExtra("callerName", caller)

    @Test
    fun incomingCallIntentShowsTheOverlayOnColdStartAndThroughOnNewIntentAndDeclineActionEndsIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java, callIntent("Фрэнк")).setup()
        await { shown("Входящий звонок") && shown("Фрэнк") }

        app.sendBroadcast(Intent(app, CallActionReceiver::class.java).setAction(CallActionReceiver.ACTION_DECLINE))
        await { !shown("Входящий звонок") }

        activity.newIntent(callIntent("Гина"))
        await { shown("Входящий звонок") && shown("Гина") }
        activity.pause().stop().destroy()
    }

    companion object {
        private lateinit var server: StubServer

        // Before the application starts: its network reads talririx.baseUrl when the graph is built.
        @JvmStatic @BeforeClass fun startServer() {
            server = StubServer.start()
            System.setProperty("talririx.baseUrl", server.baseUrl)
        }

        @JvmStatic @AfterClass fun stopServer() {
            System.clearProperty("talririx.baseUrl")
            server.stop()
        }
    }
}
