/*
 * Signs the app in through AppDriver, has a peer Account write into a private chat and opens that
 * chat. It then exercises the call overlay against Backend and LiveKit rooms that the test joins
 * on the peers' behalf. Peers subscribe to the socket events named at creation, and the assertions
 * read those payloads. Rooms and peers are collected so that tearDown releases them after every
 * test.
 */
package com.talririx.org.ui.call

import android.Manifest
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.talririx.org.Account
import com.talririx.org.AppDriver
import com.talririx.org.Backend
import com.talririx.org.MainActivity
import com.talririx.org.comeBack
import com.talririx.org.views
import io.livekit.android.LiveKit
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Calls from MainActivity signed in against the server stand-in: the call overlay drawn above the
 * navigation graph. The peers are other clients of the server (REST, socket) and of the LiveKit
 * stand-in's rooms.
 */
@RunWith(RobolectricTestRunner::class)
class CallOverlayTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)
    /**
     * Every room joined and every peer created is kept here so tearDown can disconnect and close
     * them after each test, including one that failed.
     */
    private val rooms = mutableListOf<Room>()
    private val peers = mutableListOf<Account>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun tearDown() {
        rooms.forEach { it.disconnect() }
        peers.forEach { it.close() }
    }

    /** Signs the app in and opens the private chat [peer] has written to (microphone allowed); the chat's id. */
    private fun inChatWith(email: String, peer: Account): Pair<Account, String> {
        val me = driver.signIn(email).let { (s, me) -> scenario = s; me }
        shadowOf(driver.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chatId = peer.privateChatWith(me)
        peer.sendEncrypted(chatId, me, "Созвонимся?")
        // Coming back reloads the chat list, so the chat the peer just created appears.
        scenario.comeBack()
        driver.waitForText("Созвонимся?")
        compose.onNodeWithText("Созвонимся?").performClick()
        // The audio-call button in the header shows that the chat screen is open.
        driver.await { driver.shownDescription("Аудиозвонок") }
        return me to chatId
    }

    /**
     * listen is called with the named events right after publish, before the test places any call,
     * and the peer is registered for closing.
     */
    private fun peer(email: String, vararg events: String) = Account(email).publish().also { peers += it; it.listen(*events) }

    /** [peer] joins the call's LiveKit room, as its app does. */
    private fun joinRoom(peer: Account, chatId: String): Room {
        // Asks the server for the peer's room credentials, then connects with the returned url and
        // token, blocking until connect returns.
        val token = peer.call("GET", "/api/calls/$chatId/token")
        return LiveKit.create(driver.app).also { rooms += it; runBlocking { it.connect(token.getString("url"), token.getString("token")) } }
    }

    /**
     * Payloads of every recorded event with that name, in recorded order; the single() calls below
     * also check that it arrived only once.
     */
    private fun Account.got(event: String) = events.filter { it.first == event }.map { it.second }

    @Test
    fun callFromTheChatHeaderRingsConnectsWithTheAnswererMutesAndHangsUpOnTheServer() {
        val bob = peer("bob@mail.test", "call:incoming", "call:ended")
        val (me, chatId) = inChatWith("alice@mail.test", bob)
        compose.onNodeWithContentDescription("Аудиозвонок").performClick()
        driver.await { bob.got("call:incoming").isNotEmpty() }
        assertEquals(chatId to me.id, bob.got("call:incoming").single().let { it.getString("chatId") to it.getString("callerId") })

        // The peer accepts over REST first and only then joins the room.
        bob.call("POST", "/api/calls/$chatId/accept")
        val bobRoom = joinRoom(bob, chatId)
        driver.waitForText("Микрофон")
        // Re-evaluated on each poll: the app user's microphone publication as the peer's room sees
        // it, looked up by identity me.id. It is null once the track is unpublished.
        val mic = { bobRoom.remoteParticipants[Participant.Identity(me.id)]?.getTrackPublication(Track.Source.MICROPHONE) }
        driver.await { mic() != null }
        compose.onNodeWithContentDescription("Микрофон").performClick()
        driver.waitForText("Микрофон выкл.")
        driver.await { mic() == null } // bob no longer hears the app's microphone

        // Both cameras on: the peer's video on the stage and the app's own self-view tile.
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA)
        // The camera permission has only just been granted, so everything before this ran with
        // audio only.
        compose.onNodeWithContentDescription("Камера выкл.").performClick()
        driver.await { bobRoom.remoteParticipants[Participant.Identity(me.id)]?.getTrackPublication(Track.Source.CAMERA) != null }
        runBlocking { bobRoom.localParticipant.setCameraEnabled(true) }
        // Two SurfaceViewRenderer views, the peer's stage video and the self-view, plus the
        // flip-camera button, show that both cameras are live.
        driver.await { driver.shownDescription("Перевернуть камеру") && scenario.views(SurfaceViewRenderer::class.java).size == 2 }

        compose.onNodeWithContentDescription("Завершить").performClick()
        driver.await { bob.got("call:ended").isNotEmpty() }
        // The mute label disappearing means the overlay closed in the app.
        driver.await { !driver.shown("Микрофон выкл.") }
        assertEquals(404, bob.call("POST", "/api/calls/$chatId/accept", check = false).getInt("status")) // no call left on the server
    }

    @Test
    fun incomingCallDeclinedThenOneAcceptedAndCarolAddedFromTheSheet() {
        val bob = peer("bob2@mail.test", "call:ended")
        val carol = peer("carol@mail.test", "call:incoming")
        val (me, chatId) = inChatWith("alice2@mail.test", bob)
        // Gives the app user a chat with the third account before the add sheet is opened.
        carol.privateChatWith(me)

        bob.call("POST", "/api/calls/$chatId/invite")
        driver.waitForText("Входящий звонок")
        compose.onNodeWithContentDescription("Отклонить").performClick()
        driver.await { bob.got("call:ended").isNotEmpty() }
        // Declining reaches the caller as call:ended with missed set to true.
        assertTrue(bob.got("call:ended").single().getBoolean("missed"))
        driver.await { !driver.shown("Входящий звонок") }

        // This time the peer is already in the room when it invites, so accepting joins a call
        // that has someone in it.
        joinRoom(bob, chatId)
        bob.call("POST", "/api/calls/$chatId/invite")
        driver.waitForText("Принять")
        compose.onNodeWithContentDescription("Принять").performClick()
        driver.await { driver.shownDescription("Добавить") } // the call's button (the chat offers a contact's "Добавить" too)
        val bobShown = compose.onAllNodesWithText("bob2").fetchSemanticsNodes().size // the chat's and the call's titles
        compose.onNodeWithContentDescription("Добавить").performClick()
        driver.waitForText("carol")
        compose.onAllNodesWithText("bob2").assertCountEquals(bobShown) // bob, in the call, is no candidate
        compose.onNodeWithText("carol").performClick()
        driver.await { carol.got("call:incoming").isNotEmpty() }
        // isAddToCall marks this invite as an addition to a running call rather than a new call.
        assertTrue(carol.got("call:incoming").single().getBoolean("isAddToCall"))
        // The third account's row in the call shows that it is being rung.
        driver.waitForText("carol · вызов…")
    }

    companion object {
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
