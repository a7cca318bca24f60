package com.talririx.org.ui.call

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.talririx.org.data.call.CallManager_Factory
import com.talririx.org.data.repository.CallRepository
import com.talririx.org.data.socket.SocketConnectionState
import com.talririx.org.ui.Peer
import com.talririx.org.ui.StandIn
import com.talririx.org.ui.theme.TalririxTheme
import io.livekit.android.LiveKit
import io.livekit.android.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The call overlay over CallViewModel and CallManager built as the graph builds them, signed in as
 * alice against the server stand-in; bob and carol are other clients of it (REST, socket, LiveKit
 * stand-in room).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w411dp-h891dp") // a phone: the active call's six buttons need more than the default 320dp
class CallOverlayTest {
    @get:Rule val compose = createComposeRule()

    private lateinit var standIn: StandIn
    private lateinit var bob: Peer
    private lateinit var carol: Peer
    private lateinit var chatId: String
    private lateinit var viewModel: CallViewModel
    private val rooms = mutableListOf<Room>()

    @Before
    fun setUp() {
        standIn = StandIn()
        bob = standIn.signIn("bob@example.test").apply { listen("call:incoming", "call:ended") }
        carol = standIn.signIn("carol@example.test").apply { listen("call:incoming") }
        standIn.signIn("alice@example.test", asApp = true)
        chatId = runBlocking { standIn.chats.createPrivateChat(bob.id).id.also { standIn.chats.createPrivateChat(carol.id) } }
        val socket = standIn.socketManager().apply { connect() }
        compose.waitUntil(20_000) { socket.connectionState.value == SocketConnectionState.CONNECTED }
        val api = standIn.api
        viewModel = CallViewModel_Factory.newInstance(CallManager_Factory.newInstance(standIn.context, CallRepository(api), socket, api), api)
        // The sheet's view model as the graph builds it, in the store its hiltViewModel() reads.
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        ViewModelProvider(owner, viewModelFactory { initializer { AddToCallSheetViewModel_Factory.newInstance(standIn.chats) } })
            .get(AddToCallSheetViewModel::class.java)
        compose.setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { TalririxTheme(darkTheme = true) { CallOverlay(viewModel) } }
        }
    }

    @After
    fun tearDown() {
        rooms.forEach { it.disconnect() }
        bob.close(); carol.close()
        standIn.stop()
    }

    /** Bob joins the call's LiveKit room as his app does. */
    private fun bobJoinsRoom() {
        val (_, token) = bob.call("GET", "/api/calls/$chatId/token")
        rooms += LiveKit.create(standIn.context).also { runBlocking { it.connect(token.getString("url"), token.getString("token")) } }
    }

    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /** Waits for what the peers see, running the app's main thread meanwhile. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    private fun bobGot(event: String) = bob.events.count { it.first == event }

    /** The caller is Active once it has joined the LiveKit room with its microphone on; bob joins it there. */
    @Test
    fun outgoingCallConnectsMutesAndHangsUp() {
        compose.runOnUiThread { viewModel.startOutgoing(chatId, bob.id, "bob", null) }
        compose.onNodeWithText("Вызов…").assertIsDisplayed()
        until { bobGot("call:incoming") == 1 }
        bobJoinsRoom()
        waitFor("Микрофон")
        compose.onNodeWithContentDescription("Микрофон").performClick()
        waitFor("Микрофон выкл.")

        compose.onNodeWithContentDescription("Завершить").performClick()
        until { bobGot("call:ended") == 1 }
        assertEquals(404, bob.call("POST", "/api/calls/$chatId/accept").first)
    }

    @Test
    fun incomingCallDeclinedThenOneAcceptedAndCarolAddedFromTheSheet() {
        bobJoinsRoom()
        assertEquals(200, bob.call("POST", "/api/calls/$chatId/invite").first)
        waitFor("Входящий звонок")
        compose.onNodeWithContentDescription("Отклонить").performClick()
        until { bobGot("call:ended") == 1 }
        assertTrue(bob.events.last().second.getBoolean("missed"))
        compose.onNodeWithText("Входящий звонок").assertDoesNotExist()

        shadowOf(standIn.context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertEquals(200, bob.call("POST", "/api/calls/$chatId/invite").first)
        waitFor("Принять")
        compose.onNodeWithContentDescription("Принять").performClick()
        waitFor("Добавить")
        compose.onNodeWithContentDescription("Добавить").performClick()
        waitFor("carol")
        compose.onAllNodesWithText("bob").assertCountEquals(1) // the call's title; bob, in the call, is no candidate
        compose.onNodeWithText("carol").performClick()
        until { carol.events.any { it.first == "call:incoming" } }
        assertTrue(carol.events.single().second.getBoolean("isAddToCall"))
        waitFor("carol · вызов…")
    }
}
