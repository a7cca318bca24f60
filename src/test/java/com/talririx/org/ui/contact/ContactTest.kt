package com.talririx.org.ui.contact

import androidx.lifecycle.SavedStateHandle
import com.talririx.org.ui.TestApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContactTest {
    private val app = TestApp()

    @After fun tearDown() = app.stop()

    @Test
    fun contactAddedWithAFirstNameShowsInContactsAndABlankOneIsNotSent() {
        val bob = app.signIn("bob@example.test")
        app.signIn("alice@example.test")
        val vm = AddContactViewModel(SavedStateHandle(mapOf("userId" to bob.id, "name" to "bob")), app.contacts)
        vm.addContact("  ", "")
        assertEquals(AddContactState.Idle, vm.state.value)
        vm.addContact("Роберт", " ")
        app.waitFor { vm.state.value == AddContactState.Success }

        val expected = listOf(Triple(bob.id, "Роберт", null as String?))
        assertEquals(expected, app.contacts.contacts.value.map { Triple(it.id, it.firstName, it.lastName) })
        assertEquals(expected, runBlocking { app.api.getContacts() }.contacts.map { Triple(it.id, it.firstName, it.lastName) })
    }

    @Test
    fun contactProfileBlocksAndUnblocks() {
        val bob = app.signIn("bob@example.test")
        app.signIn("alice@example.test")
        val vm = ContactProfileViewModel(app.users, app.chats, app.contacts)
        vm.load(bob.id)
        app.waitFor { vm.uiState.value is ContactProfileUiState.Success }
        fun blockedOnServer() = runBlocking { app.api.getBlockedUsers() }.blockedUsers.map { it.id }
        fun shown() = (vm.uiState.value as ContactProfileUiState.Success).user.iBlockedThem

        vm.toggleBlock(bob.id) { throw AssertionError(it) }
        app.waitFor { shown() && blockedOnServer() == listOf(bob.id) }
        vm.toggleBlock(bob.id) { throw AssertionError(it) }
        app.waitFor { !shown() && blockedOnServer().isEmpty() }
    }
}
