package com.talririx.org.data.fcm

import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.app.RemoteInput
import androidx.test.core.app.ActivityScenario
import com.talririx.org.Account
import com.talririx.org.AppDriver
import com.talririx.org.Backend
import com.talririx.org.MainActivity
import com.talririx.org.core.TalririxApplication
import com.talririx.org.data.local.TokenStorage
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Push registration, the notification actions, the update banner and the incoming-call intent, through the
 * real TalririxApplication (its Dagger component) and MainActivity against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PushAndActionsTest {
    /**
     * An empty compose rule, because the tests launch MainActivity themselves through AppDriver,
     * ActivityScenario or Robolectric.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)
    /**
     * The cast is needed to reach fcmTokenManager on the application.
     */
    private val app get() = driver.app as TalririxApplication

    /**
     * The devices registered under the user's keys, as the server lists them.
     */
    private fun Account.devices() = call("GET", "/api/users/$id/keys").getJSONObject("keys").getJSONArray("devices")

    @Test
    fun signInRegistersTheDeviceWithItsKeysWhileFcmOfflineRegistersNothingAndLogOutUnregistersNothing() {
        // signIn returns only after exactly one device is registered, so index 0 is the app's own
        // device.
        val (scenario, me) = driver.signIn("dana@example.test")
        val device = me.devices().getJSONObject(0)
        assertEquals(listOf(me.deviceId, me.keys.encPub, me.keys.sigPub),
            listOf("deviceId", "encPublicKey", "sigPublicKey").map { device.getString(it) })

        // Firebase is offline here: FcmTokenManager gets no token, logs it and registers nothing.
        runBlocking { app.fcmTokenManager.registerCurrentToken() }
        // No token came back, so nothing was stored under "registered_token".
        assertNull(app.getSharedPreferences("fcm", 0).getString("registered_token", null))

        compose.onNodeWithContentDescription("Меню").performClick()
        compose.onNodeWithText("Выйти").performClick()
        driver.waitForText("Получить код")
        assertFalse(TokenStorage(app).isLoggedIn())
        // Nothing calls FcmTokenManager.unregisterCurrentToken on log out, and it holds no token to send:
        // the registration (KeysRepository's, fcmToken "nopush_<deviceId>") stays.
        assertEquals(1, me.devices().length())
        scenario.close()
    }

    /**
     * Builds the intent as a notification action would, with the chat id and a notification id as
     * extras for the receiver.
     */
    private fun broadcast(action: String, chatId: String, reply: String? = null) {
        val intent = Intent(app, MessageActionReceiver::class.java).setAction(action)
            .putExtra(MessageActionReceiver.EXTRA_CHAT_ID, chatId).putExtra(MessageActionReceiver.EXTRA_NOTIFICATION_ID, 7)
        // RemoteInput.addResultsToIntent packs the typed reply the way the system does for an
        // inline notification reply.
        if (reply != null) RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder(MessageActionReceiver.KEY_REPLY_TEXT).build()), intent,
            Bundle().apply { putCharSequence(MessageActionReceiver.KEY_REPLY_TEXT, reply) })
        // The receiver does its work asynchronously, so callers await the server's state
        // afterwards.
        app.sendBroadcast(intent)
    }

    @Test
    fun notificationReplyReachesTheChatAndMarkReadClearsItsUnreadCount() {
        val (scenario, erin) = driver.signIn("erin@example.test")
        val frank = Account("frank@example.test")
        val chatId = frank.privateChatWith(erin)
        // Frank sends a plain message, leaving one unread message for Erin.
        frank.call("POST", "/api/messages", JSONObject().put("chatId", chatId).put("type", "text").put("text", "Ты где?"))
        assertEquals(1, erin.chat(chatId).getInt("unreadCount"))

        broadcast(MessageActionReceiver.ACTION_REPLY, chatId, "Уже иду")
        // Frank's message is first, so the reply is the second message in the list.
        driver.await { frank.messages(chatId).size == 2 }
        val reply = frank.messages(chatId)[1]
        assertEquals(erin.id to "Уже иду", reply.getJSONObject("sender").getString("_id") to reply.getString("text"))
        // The receiver sends the quick reply as plain text (encrypted = false), not sealed.
        assertFalse(reply.getBoolean("encrypted"))

        broadcast(MessageActionReceiver.ACTION_MARK_READ, chatId)
        // Polled, because marking the chat read finishes only after the broadcast returns.
        driver.await { erin.chat(chatId).getInt("unreadCount") == 0 }
        scenario.close()
    }

    @Test
    fun offeredUpdateShowsTheBannerSnoozeHidesItMandatoryOneCannotBeSnoozed() {
        // Above any version another test snoozes (the preferences outlive a test).
        Backend.server.publishUpdate("2.0", 20, "apk".toByteArray(), notes = "Исправления")
        val (first, _) = driver.signIn("gina@example.test")
        driver.waitForText("Доступна версия 2.0")
        // "Позже" snoozes the offered version, and the banner disappears.
        compose.onNodeWithText("Позже").performClick()
        driver.await { !driver.shown("Доступна версия 2.0") }
        first.close()

        // A newer, mandatory version. The next launch shows the mandatory banner without a snooze
        // button, even though 2.0 was snoozed.
        Backend.server.publishUpdate("2.1", 21, "apk".toByteArray(), mandatory = true)
        ActivityScenario.launch(MainActivity::class.java).use {
            driver.waitForText("Обязательное обновление 2.1")
            assertFalse(driver.shown("Позже"))
            compose.onNodeWithText("Обновить").assertExists()
        }
    }

    /**
     * The extras a call push would put on the launch intent; caller id and chat id are derived
     * from the caller's name.
     */
    private fun callIntent(caller: String) = Intent(app, MainActivity::class.java).putExtra("call_action", "incoming")
        .putExtra("chatId", "chat-$caller").putExtra("callerId", "id-$caller").putExtra("callerName", caller)

    @Test
    fun incomingCallIntentShowsTheOverlayOnColdStartAndThroughOnNewIntentAndDeclineActionEndsIt() {
        // setup runs create, start and resume with the call intent, which plays a cold start.
        val activity = Robolectric.buildActivity(MainActivity::class.java, callIntent("Фрэнк")).setup()
        driver.await { driver.shown("Входящий звонок") && driver.shown("Фрэнк") }
        assertTrue(shadowOf(activity.get()).showWhenLocked) // only a call shows over the lock screen

        // The decline action is sent the way the call notification's button would send it.
        app.sendBroadcast(Intent(app, CallActionReceiver::class.java).setAction(CallActionReceiver.ACTION_DECLINE))
        driver.await { !driver.shown("Входящий звонок") && !shadowOf(activity.get()).showWhenLocked }

        activity.recreate() // a rotation does not ring the declined call again
        compose.waitForIdle()
        assertFalse(driver.shown("Входящий звонок"))

        // newIntent delivers the second call to the running activity through onNewIntent.
        activity.newIntent(callIntent("Гина"))
        driver.await { driver.shown("Входящий звонок") && driver.shown("Гина") }
        // A Robolectric activity controller is not closed like a scenario, so its lifecycle is
        // ended by hand.
        activity.pause().stop().destroy()
    }

    companion object {
        /**
         * Runs before any test launches the application, whose network reads the base URL when its
         * graph is built.
         */
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
