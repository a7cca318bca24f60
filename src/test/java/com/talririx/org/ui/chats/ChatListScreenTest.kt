package com.talririx.org.ui.chats

import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.talririx.org.ui.theme.TalririxTheme
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The chat list, its search and its long-press actions, signed in against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChatListScreenTest {

    @get:Rule val compose = createComposeRule()
    private val app = SignedInGraph()
    private val opened = mutableListOf<List<String?>>()
    private var viewModel by mutableStateOf<ChatListViewModel?>(null)

    @After fun tearDown() = app.close()

    private fun show(vm: ChatListViewModel) {
        viewModel = vm
        compose.setContent {
            TalririxTheme(darkTheme = false) {
                key(viewModel) {
                    ChatListScreen(
                        onOpenChat = { id, title, avatar, peer -> opened += listOf(id, title, avatar, peer) },
                        onOpenCommunity = { _, _, _ -> }, onOpenProfile = {}, onNewChat = {}, onNewGroup = {},
                        onScheduleCall = {}, onLogout = {}, viewModel = viewModel!!, updateViewModel = remember { app.updateViewModel() },
                    )
                }
            }
        }
    }

    // The main looper's clock is moved on too, for the view model's delays (the search debounce).
    private fun await(done: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    private fun waitFor(text: String) = await { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** alice, with a chat from bob and one from carol, each holding one encrypted message to her. */
    private fun seedTwoChats(): Map<String, String> {
        val alice = app.signIn("alice@example.test")
        val bob = app.signIn("bob@example.test")
        val bobChat = app.sendEncrypted(alice, "Привет от Боба")
        app.signIn("carol@example.test")
        app.sendEncrypted(alice, "Кэрол на связи")
        app.signIn("alice@example.test")
        return mapOf("alice" to alice, "bob" to bob, "bobChat" to bobChat)
    }

    @Test
    fun showsSeededChatsDecryptedRaisesUnreadLiveAndKeepsTheCachedListWhenOffline() {
        val ids = seedTwoChats()
        app.connectSocket()
        show(app.chatListViewModel())
        waitFor("Привет от Боба")
        waitFor("Кэрол на связи")
        assertEquals(2, compose.onAllNodesWithText("1").fetchSemanticsNodes().size)

        app.sendFrom(ids.getValue("bob"), ids.getValue("bobChat"), "Ты тут?")
        waitFor("Ты тут?")
        compose.onNodeWithText("2").assertExists()

        // A new start with the server gone shows the list saved by the last load.
        app.server.stop()
        compose.runOnIdle { viewModel = app.chatListViewModel() }
        waitFor("bob")
        compose.onNodeWithText("carol").assertExists()
    }

    @Test
    fun searchFindsAUserByNameAndOpensAChatAndSaysWhenNothingIsFound() {
        app.signIn("dave@example.test")
        val alice = app.signIn("alice@example.test")
        show(app.chatListViewModel())
        waitFor("Чатов пока нет")

        compose.onNodeWithContentDescription("Поиск").performClick()
        compose.onNodeWithText("Поиск").performTextInput("dav")
        waitFor("dave")
        compose.onNodeWithText("dave").performClick()
        await { opened.isNotEmpty() }
        val chat = runBlocking { app.chats.getChats() }.single()
        assertEquals(listOf(chat.id, "dave", null, chat.otherUserId), opened.single())
        assertEquals(listOf(alice, chat.otherUserId).toSet(), chat.participants.mapNotNull { it.user?.id }.toSet())

        compose.onNodeWithText("dav").performTextReplacement("zzzz")
        waitFor("Ничего не найдено")
    }

    @Test
    fun pinAndMuteChangeTheRowAndTheServer() {
        seedTwoChats()
        show(app.chatListViewModel())
        waitFor("Привет от Боба")

        compose.onNodeWithText("bob").performTouchInput { longClick() }
        compose.onNodeWithText("Закрепить").performClick()
        compose.onNodeWithContentDescription("Закреплён").assertExists()
        compose.onNodeWithText("bob").performTouchInput { longClick() }
        compose.onNodeWithText("Без звука").performClick()
        compose.onNodeWithContentDescription("Без звука").assertExists()

        await {
            runBlocking { app.chats.getChats() }.single { it.displayName == "bob" }.let { it.isPinned && it.isMuted }
        }
        val carol = runBlocking { app.chats.getChats() }.single { it.displayName == "carol" }
        assertEquals(false to false, carol.isPinned to carol.isMuted)
    }
}
