package com.talririx.org.ui.newchat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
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
class NewChatScreenTest {
    @get:Rule val compose = createComposeRule()
    private val app = TestApp()

    @After fun tearDown() = app.stop()

    @Test
    fun userFoundByNameOpensThePrivateChatCreatedOnTheServer() {
        val bob = app.signIn("bob@example.test")
        app.signIn("alice@example.test")
        val vm = NewChatViewModel(app.users, app.chats)
        val opened = mutableListOf<Triple<String, String, String?>>()
        compose.setContent {
            TalririxTheme(darkTheme = false) {
                NewChatScreen(onBack = {}, onNavigateToChat = { id, title, _, peer -> opened += Triple(id, title, peer) }, viewModel = vm)
            }
        }
        compose.onNode(hasSetTextAction()).performTextInput("bo")
        app.waitFor { vm.results.value.isNotEmpty() }
        compose.onNodeWithText("bob").performClick()
        app.waitFor { opened.isNotEmpty() }

        val (chatId, title, peer) = opened.single()
        assertEquals("bob" to bob.id, title to peer)
        val chat = runBlocking { app.chats.getChats() }.single { it.id == chatId }
        assertEquals("private" to bob.id, chat.type to chat.otherUserId)
    }
}
