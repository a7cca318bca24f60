package com.talririx.org.ui.folders

import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.talririx.org.ui.chats.ChatListScreen
import com.talririx.org.ui.chats.SignedInGraph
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

/** Folders: created, renamed, given a chat, shown as a chat-list tab, deleted; against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FoldersScreenTest {

    @get:Rule val compose = createComposeRule()
    private val app = SignedInGraph()

    @After fun tearDown() = app.close()

    private fun await(done: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    private fun waitFor(text: String, present: Boolean = true) =
        await { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present }

    @Test
    fun folderIsCreatedRenamedGivenAChatShownAsATabAndDeleted() {
        val bob = app.signIn("bob@example.test")
        val carol = app.signIn("carol@example.test")
        app.signIn("alice@example.test")
        val bobChat = runBlocking { app.chats.createPrivateChat(bob).id }
        runBlocking { app.chats.createPrivateChat(carol) }
        var screen by mutableStateOf("folders")
        var folderId = ""
        compose.setContent {
            TalririxTheme(darkTheme = false) {
                when (screen) {
                    "folders" -> FoldersScreen(onBack = {}, onFolderClick = { folderId = it; screen = "items" }, viewModel = remember { app.foldersViewModel() })
                    "items" -> FolderItemsScreen(onBack = { screen = "list" }, viewModel = remember { app.folderItemsViewModel(folderId) })
                    else -> ChatListScreen({ _, _, _, _ -> }, { _, _, _ -> }, {}, {}, {}, {}, {}, viewModel = remember { app.chatListViewModel() }, updateViewModel = remember { app.updateViewModel() })
                }
            }
        }
        waitFor("Папок пока нет")

        compose.onNodeWithContentDescription("Новая папка").performClick()
        compose.onNodeWithText("Название").performTextInput("Работа")
        compose.onNodeWithText("Сохранить").performClick()
        waitFor("📁 Работа")
        compose.onNodeWithContentDescription("Переименовать").performClick()
        compose.onNodeWithText("Работа").performTextReplacement("Проекты")
        compose.onNodeWithText("Сохранить").performClick()
        waitFor("📁 Проекты")
        assertEquals(listOf("Проекты"), runBlocking { app.chats.getFolders() }.map { it.name })

        compose.onNodeWithText("📁 Проекты").performClick()
        waitFor("bob")
        compose.onNodeWithText("bob").performClick()
        await { runBlocking { app.chats.getFolders() }.single().items.map { it.id } == listOf(bobChat) }
        compose.onNodeWithContentDescription("В папке").assertExists()

        compose.runOnIdle { screen = "list" }
        waitFor("carol")
        compose.onNodeWithText("📁 Проекты").performClick()
        waitFor("carol", present = false)
        compose.onNodeWithText("bob").assertExists()

        compose.runOnIdle { screen = "folders" }
        waitFor("📁 Проекты")
        compose.onNodeWithContentDescription("Удалить").performClick()
        compose.onNodeWithText("Удалить").performClick()
        waitFor("Папок пока нет")
        assertEquals(emptyList<String>(), runBlocking { app.chats.getFolders() }.map { it.name })
    }
}
