package com.talririx.org.ui.attachments

import android.net.Uri
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import com.talririx.org.ui.TestApp
import com.talririx.org.ui.theme.TalririxTheme
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** A chat's attachments screen over AttachmentsViewModel as its factory builds it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AttachmentsScreenTest {
    @get:Rule val compose = createComposeRule()
    private val app = TestApp()

    @After
    fun tearDown() = app.stop()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun photoShown() = compose.onAllNodesWithContentDescription("photo.jpg", substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun listsPhotosAndFilesByTabAndGoesToTheFilesMessage() {
        val bob = app.signIn("bob@example.test")
        app.signIn("alice@example.test")
        val chatId = runBlocking { app.chats.createPrivateChat(bob.id).id }
        val photo = File(app.context.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val doc = File(app.context.cacheDir, "report.txt").apply { writeText("отчёт") }
        val fileMessage = runBlocking {
            app.messages.sendImageMessage(chatId, Uri.fromFile(photo), bob.id, null, null)
            app.messages.sendFileMessage(chatId, Uri.fromFile(doc), bob.id, null)
        }
        val vm = AttachmentsViewModel_Factory.newInstance(
            app.api, app.files, app.chats, app.tokens, SavedStateHandle(mapOf("chatId" to chatId, "peerUserId" to bob.id)),
        )
        val events = mutableListOf<GoToMessageEvent>()
        compose.setContent { TalririxTheme(darkTheme = false) { AttachmentsScreen({}, { _, _ -> }, { events += it }, vm) } }

        compose.waitUntil(10_000) { photoShown() }
        assertEquals(false, shown("report.txt"))
        compose.onNodeWithText("Файлы").performClick()
        compose.waitUntil(10_000) { shown("report.txt") }
        assertEquals(false, photoShown())

        compose.onNodeWithText("report.txt").performClick()
        compose.onNodeWithText("Перейти к сообщению").performClick()
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); events.isNotEmpty() }
        assertEquals(chatId to fileMessage.id, events.single().let { it.chatId to it.messageId })
    }
}
