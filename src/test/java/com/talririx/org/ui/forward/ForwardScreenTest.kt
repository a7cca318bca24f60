package com.talririx.org.ui.forward

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import com.talririx.org.data.api.dto.CreateChatRequest
import com.talririx.org.ui.TestApp
import com.talririx.org.ui.theme.TalririxTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ForwardScreenTest {
    @get:Rule val compose = createComposeRule()
    private val app = TestApp()

    @After fun tearDown() = app.stop()

    @Test
    fun messageForwardedToTwoChatsArrivesInBothReadableByTheirMembers() {
        val bob = app.signIn("bob@example.test")
        val carol = app.signIn("carol@example.test")
        val alice = app.signIn("alice@example.test")
        val (source, toCarol, group) = runBlocking {
            val source = app.chats.createPrivateChat(bob.id)
            val toCarol = app.chats.createPrivateChat(carol.id)
            val keys = app.keys.buildInitialGroupKeys(listOf(alice.id, bob.id, carol.id))
            val group = app.api.createChat(CreateChatRequest("group", listOf(bob.id, carol.id), "Друзья", null, keys)).chat
            Triple(source, toCarol, group)
        }
        val original = runBlocking { app.messages.sendTextMessage(source.id, "встреча в 7", bob.id, null) }
        val vm = ForwardViewModel(
            SavedStateHandle(mapOf("messageId" to original.id, "text" to "встреча в 7", "originalChatId" to source.id)),
            app.chats, app.messages,
        )
        var forwarded = false
        compose.setContent { TalririxTheme(darkTheme = false) { ForwardScreen(onBack = {}, onForwarded = { forwarded = true }, viewModel = vm) } }
        app.waitFor { vm.uiState.value is ForwardUiState.Success }
        compose.onNodeWithText("carol").performClick()
        compose.onNodeWithText("Друзья").performClick()
        compose.onNodeWithText("Отправить").performClick()
        app.waitFor { (vm.uiState.value as ForwardUiState.Success).isDone }
        compose.waitUntil { forwarded }

        runBlocking {
            val chats = app.chats.getChats().associateBy { it.id }
            val inCarol = app.messages.getMessages(toCarol.id).messages.single()
            val inGroup = app.messages.getMessages(group.id).messages.single()
            assertEquals(listOf(source.id to alice.id, source.id to alice.id), listOf(inCarol, inGroup).map { it.forwardedFrom?.chat to it.forwardedFrom?.user?.id })
            assertEquals("встреча в 7", app.read(carol, chats.getValue(toCarol.id), inCarol))
            assertEquals(
                listOf("встреча в 7", "встреча в 7"),
                listOf(bob, carol).map { app.read(it, chats.getValue(group.id), inGroup) },
            )
        }
    }
}
