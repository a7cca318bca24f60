package com.talririx.org.ui.community

import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelStore
import com.talririx.org.ui.TestApp
import com.talririx.org.ui.theme.TalririxTheme
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Community jobs (job 15): the view models as their factories build them, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommunityTest {
    @get:Rule val compose = createComposeRule()
    private val app = TestApp()
    private val models = ViewModelStore()
    private val communityId = app.server.addCommunity(
        "Клуб", "owner@example.test", listOf("alice@example.test"), listOf("общий" to "text", "Голосовая" to "voice"),
    )

    @After fun tearDown() {
        models.clear()
        app.stop()
    }

    private fun community() = runBlocking { app.api.getCommunity(communityId) }

    /** Runs the main looper (where the view models resume) and Compose's frames until [done]. */
    private fun waitFor(done: () -> Boolean) =
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    @Test
    fun seededCommunityShowsItsChannelsOpensAChannelAndOffersItsInvite() {
        app.signIn("alice@example.test")
        val detail = community()
        val vm = CommunityViewModel(app.api, SavedStateHandle(mapOf("communityId" to communityId))).also { models.put("community", it) }
        val opened = mutableListOf<Pair<String, String>>()
        val invites = mutableListOf<List<String?>>()
        compose.setContent {
            TalririxTheme(darkTheme = false) {
                CommunityScreen(
                    "Клуб", null, {}, { id, name -> opened += id to name }, { _, _ -> },
                    { id, name, avatar, code -> invites += listOf(id, name, avatar, code) }, viewModel = vm,
                )
            }
        }

        waitFor { compose.onAllNodesWithText("общий").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Голосовая").assertExists()
        compose.onNodeWithText("общий").performClick()
        compose.onNodeWithContentDescription("Пригласить").performClick()

        assertEquals(listOf(detail.channels.single { it.type == "text" }.id to "общий"), opened)
        assertTrue(!detail.community.inviteCode.isNullOrBlank())
        assertEquals(listOf(listOf(communityId, "Клуб", null, detail.community.inviteCode)), invites)
    }

    @Test
    fun channelMessageSentShowsInTheChannelAndOnTheServer() {
        val alice = app.signIn("alice@example.test")
        val channelId = community().channels.single { it.type == "text" }.id
        val vm = ChannelChatViewModel(app.api, app.tokens, SavedStateHandle(mapOf("communityId" to communityId, "channelId" to channelId)))
            .also { models.put("channel", it) }
        app.waitFor { vm.uiState.value is ChannelChatUiState.Success }

        vm.sendMessage("  всем привет ")
        app.waitFor { (vm.uiState.value as ChannelChatUiState.Success).messages.isNotEmpty() }
        assertEquals("всем привет", (vm.uiState.value as ChannelChatUiState.Success).messages.single().text)

        app.signIn("owner@example.test")
        val seen = runBlocking { app.api.getChannelMessages(communityId, channelId) }.messages.single()
        assertEquals("всем привет" to alice.id, seen.text to seen.sender?.id)
    }

    @Test
    fun inviteSentToAChatArrivesThereAsAMessageWithTheInviteLink() {
        val bob = app.signIn("bob@example.test")
        app.signIn("alice@example.test")
        val code = community().community.inviteCode!!
        val chat = runBlocking { app.chats.createPrivateChat(bob.id).id.let { id -> app.chats.getChats().single { it.id == id } } }
        val vm = InviteToCommunityViewModel(
            app.chats, app.api, SavedStateHandle(mapOf("communityId" to communityId, "communityName" to "Клуб", "inviteCode" to code)),
        ).also { models.put("invite", it) }
        var closed = false
        compose.setContent { TalririxTheme(darkTheme = false) { InviteToCommunityScreen(onBack = { closed = true }, model = vm) } }

        val title = chat.displayName ?: chat.name!!
        waitFor { compose.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(title).performClick()
        compose.onNodeWithText("Отправить (1)").performClick()
        waitFor { closed }

        app.signIn("bob@example.test")
        val invite = runBlocking { app.messages.getMessages(chat.id) }.messages.last()
        assertEquals("community_invite", invite.type)
        assertTrue(invite.text, invite.text.contains("\"link\":\"${vm.link}\"") && vm.link.endsWith("/join/$code"))
    }
}
