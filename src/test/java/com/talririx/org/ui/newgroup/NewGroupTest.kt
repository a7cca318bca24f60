package com.talririx.org.ui.newgroup

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import com.talririx.org.crypto.GroupKeyManager
import com.talririx.org.ui.TestApp
import com.talririx.org.ui.theme.TalririxTheme
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NewGroupTest {
    @get:Rule val compose = createComposeRule()
    private val app = TestApp()

    @After fun tearDown() = app.stop()

    @Test
    fun groupWithTwoParticipantsHasAKeyForEachMemberAndAnEmptyNameIsRefused() {
        val bob = app.signIn("bob@example.test")
        val carol = app.signIn("carol@example.test")
        val alice = app.signIn("alice@example.test")
        val vm = NewGroupSettingsViewModel(app.api, app.keys, app.tokens, SavedStateHandle(mapOf("participantIds" to "${bob.id},${carol.id}")))
        val opened = mutableListOf<String>()
        compose.setContent {
            TalririxTheme(darkTheme = false) { NewGroupSettingsScreen(onBack = {}, onNavigateToChat = { id, _, _ -> opened += id }, viewModel = vm) }
        }

        compose.onNodeWithText("Создать").performClick()
        compose.onNodeWithText("Введите название").assertIsDisplayed()
        assertTrue(runBlocking { app.chats.getChats() }.none { it.type == "group" })

        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Команда")
        compose.onNodeWithText("Создать").performClick()
        app.waitFor { vm.state.value is NewGroupCreationState.Success }
        compose.waitUntil { opened.isNotEmpty() }

        val chat = runBlocking { app.chats.getChats() }.single { it.id == opened.single() }
        assertEquals("Команда", chat.name)
        assertEquals(setOf(alice.id, bob.id, carol.id), chat.participants.map { it.user?.id }.toSet())
        // Each member's device unwraps the same group key, wrapped by the creator's device.
        val unwrapped = listOf(alice, bob, carol).map { member ->
            val entry = chat.encryptedGroupKeys.single { it.deviceId == member.deviceId }
            GroupKeyManager.unwrap(entry.encryptedKey, member.keys.private, alice.keys.public).encoded.toList()
        }
        assertEquals(1, unwrapped.distinct().size)
    }

    @Test
    fun scheduledCallCreatedThenEditedShowsItsNewTimeOnTheServer() {
        val bob = app.signIn("bob@example.test")
        app.signIn("alice@example.test")
        val create = ScheduleCallSettingsViewModel(app.api, SavedStateHandle(mapOf("participantIds" to bob.id)))
        val start = Instant.parse("2030-01-02T10:00:00Z")
        create.create("Планёрка", start.toString(), 30, true, "weekly", emptyList())
        assertEquals(ScheduleCallCreationState.Error("Выберите хотя бы один день недели"), create.state.value)
        create.create("Планёрка", start.toString(), 30, true, "weekly", listOf(1, 3))
        app.waitFor { create.state.value is ScheduleCallCreationState.Success }
        val chatId = (create.state.value as ScheduleCallCreationState.Success).chat.id

        val edit = EditScheduledCallViewModel(app.api, app.chats, SavedStateHandle(mapOf("chatId" to chatId)))
        app.waitFor { !edit.loading.value }
        assertEquals(start.toString(), edit.call.value?.startAt)
        val later = start.plusSeconds(3 * 3600).toString()
        var saved = false
        edit.save("Планёрка", later, 45, true, "weekly", listOf(1, 3)) { saved = true }
        app.waitFor { saved }

        val call = runBlocking { app.chats.getChats() }.single { it.id == chatId }.scheduledCall!!
        assertEquals(Triple(later, 45, listOf(1, 3)), Triple(call.startAt, call.durationMinutes, call.repeat.weekdays))
    }
}
