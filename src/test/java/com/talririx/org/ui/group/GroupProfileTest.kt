package com.talririx.org.ui.group

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelStore
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.CreateChatRequest
import com.talririx.org.data.socket.SocketManager
import com.talririx.org.di.NetworkModule
import com.talririx.org.ui.TestApp
import com.talririx.org.ui.theme.TalririxTheme
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Group profile jobs (job 14): the view models as their factories build them, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GroupProfileTest {
    @get:Rule val compose = createComposeRule()
    private val app = TestApp()
    private val models = ViewModelStore()
    private val bob = app.signIn("bob@example.test")
    private val carol = app.signIn("carol@example.test")
    private val alice = app.signIn("alice@example.test")

    @After fun tearDown() {
        models.clear()
        app.stop()
    }

    /** Alice's group "Команда" with Bob, its first key sealed for both. */
    private fun group(): ChatDto = runBlocking {
        app.api.createChat(
            CreateChatRequest("group", listOf(bob.id), "Команда", encryptedGroupKeys = app.keys.buildInitialGroupKeys(listOf(alice.id, bob.id))),
        ).chat
    }

    private fun profile(chatId: String) = GroupProfileViewModel(
        app.chats, app.api, app.tokens, app.contacts,
        NetworkModule.provideMoshi().let { moshi -> SocketManager(app.tokens, moshi) { NetworkModule.provideRetrofit(OkHttpClient(), moshi) } },
        app.keys, SavedStateHandle(mapOf("chatId" to chatId)),
    ).also { models.put("profile", it) }

    private fun show(chatId: String, onBack: () -> Unit = {}): GroupProfileViewModel {
        val vm = profile(chatId)
        compose.setContent { TalririxTheme(darkTheme = false) { GroupProfileScreen(onBack, {}, {}, {}, {}, viewModel = vm) } }
        waitFor { compose.onAllNodesWithText("Команда").fetchSemanticsNodes().isNotEmpty() }
        return vm
    }

    /** Runs the main looper (where the view models resume) and Compose's frames until [done]. */
    private fun waitFor(done: () -> Boolean) =
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    /** Types [text] into the open edit dialog and saves; the dialog closes once the server took it. */
    private fun edit(text: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        compose.onNodeWithText("Сохранить").performClick()
        waitFor { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
    }

    private fun serverChat(id: String) = runBlocking { app.chats.getChats().single { it.id == id } }

    @Test
    fun ownerRenamesTheGroupGivesItADescriptionAndMakesAMemberAdmin() {
        val chat = group()
        val vm = show(chat.id)

        compose.onNodeWithText("Команда").performClick()
        edit("Ребята")
        compose.onNodeWithText("Добавить описание").performClick()
        edit("Планы на выходные")
        compose.onNodeWithText("Ребята").assertExists()
        compose.onNodeWithText("Планы на выходные").assertExists()

        compose.onNode(hasScrollAction()).performScrollToNode(hasText("bob"))
        compose.onNodeWithText("bob").performSemanticsAction(SemanticsActions.OnLongClick)
        compose.onNodeWithText("Сделать админом").performClick()
        // The profile reloads (list back at the top) once the server took the role.
        waitFor { (vm.uiState.value as? GroupProfileUiState.Success)?.chat?.participants?.any { it.role == "admin" } == true }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Админ"))

        val saved = serverChat(chat.id)
        assertEquals("Ребята" to "Планы на выходные", saved.name to saved.description)
        assertEquals("admin", saved.participants.single { it.user?.id == bob.id }.role)
    }

    @Test
    fun addedMemberReadsNewMessagesUnderTheRotatedKeyAndIsThenRemoved() {
        val chat = group()
        runBlocking { app.chats.createPrivateChat(carol.id) }

        val add = AddParticipantsViewModel(app.chats, app.api, app.keys, SavedStateHandle(mapOf("chatId" to chat.id)))
            .also { models.put("add", it) }
        app.waitFor { !add.loading.value }
        add.toggle(carol.id)
        add.addSelected()
        app.waitFor { add.done.value }
        val grown = serverChat(chat.id)
        assertEquals(setOf(alice.id, bob.id, carol.id), grown.participants.mapNotNull { it.user?.id }.toSet())
        assertEquals(chat.groupKeyVersion + 1, grown.groupKeyVersion)
        runBlocking { app.messages.sendGroupTextMessage(chat.id, "добро пожаловать", grown, null) }
        val sent = runBlocking { app.messages.getMessages(chat.id).messages.last() }
        assertEquals("добро пожаловать", runBlocking { app.read(carol, grown, sent) })

        val vm = profile(chat.id)
        app.waitFor { vm.uiState.value is GroupProfileUiState.Success }
        vm.removeParticipant(carol.id)
        app.waitFor { (vm.uiState.value as? GroupProfileUiState.Success)?.chat?.participants?.none { it.user?.id == carol.id } == true }
        val shrunk = serverChat(chat.id)
        assertEquals(grown.groupKeyVersion + 1, shrunk.groupKeyVersion)
        assertTrue(shrunk.encryptedGroupKeys.none { it.version == shrunk.groupKeyVersion && it.deviceId == carol.deviceId })
    }

    @Test
    fun leavingTheGroupClosesTheProfileAndDropsItFromTheChatList() {
        val chat = group()
        var closed = false
        show(chat.id) { closed = true }

        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Покинуть группу"))
        compose.onNodeWithText("Покинуть группу").performClick()
        compose.onNodeWithText("Покинуть").performClick()
        waitFor { closed }

        assertTrue(runBlocking { app.chats.getChats() }.none { it.id == chat.id })
    }
}
