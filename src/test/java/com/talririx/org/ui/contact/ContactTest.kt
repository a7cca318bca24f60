/*
 * Drives another user's profile: adding him as a contact, blocking and unblocking him, and sharing
 * him as a contact. menu opens the "Ещё" overflow, waits for the wanted item, runs an optional
 * check while the menu is open and then taps the item. After each action the test polls the server
 * through me.call or bob's Account until the change shows there.
 */
package com.talririx.org.ui.contact

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.talririx.org.Account
import com.talririx.org.AppDriver
import com.talririx.org.Backend
import com.talririx.org.comeBack
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)

    /** Opens the profile's menu and picks [item], once [check] has looked at the open menu. */
    private fun menu(item: String, check: () -> Unit = {}) {
        compose.onNodeWithContentDescription("Ещё").performClick()
        driver.waitForText(item)
        // Runs before the click, while the menu's other items are still on screen.
        check()
        compose.onNodeWithText(item).performClick()
    }

    @Test
    fun contactAddedWithAFirstNameShowsInContactsAndTheProfileBlocksAndUnblocks() {
        val (scenario, me) = driver.signIn("contact@mail.test")
        val bob = Account("bob@mail.test").publish()
        // The chat is made after sign-in, and the list is awaited only after comeBack.
        val chat = bob.privateChatWith(me)
        // The chat's header opens bob's profile.
        scenario.comeBack()
        driver.waitForText("bob")
        // The first tap on "bob" opens the chat, confirmed by the attach button. The second tap,
        // on the header name, opens the profile, confirmed by "Ещё".
        compose.onNodeWithText("bob").performClick()
        driver.await { driver.shownDescription("Прикрепить файл") }
        compose.onNodeWithText("bob").performClick()
        driver.await { driver.shownDescription("Ещё") }

        menu("Добавить в контакты")
        driver.waitForText("Новый контакт")
        // A name made only of a space must leave "Добавить" disabled.
        compose.onNodeWithText("Имя").performTextReplacement(" ")
        compose.onNodeWithText("Добавить").assertIsNotEnabled()
        compose.onNodeWithText("Имя").performTextReplacement("Роберт")
        compose.onNodeWithText("Добавить").performClick()
        // Back on the profile, which now names bob as the contact.
        driver.await { !driver.shown("Новый контакт") && driver.shown("Роберт") }
        val contacts = me.call("GET", "/api/contacts").getJSONArray("contacts")
        // The server must hold exactly one contact, bob, under the first name given.
        assertEquals(listOf(bob.id to "Роберт"), (0 until contacts.length()).map { contacts.getJSONObject(it).let { c -> c.getString("_id") to c.getString("firstName") } })

        // Maps the server's blocked list to user ids.
        fun blocked() = me.call("GET", "/api/users/me/blocked").getJSONArray("blockedUsers").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("_id") } }
        // The check waits for "Удалить из контактов" in the open menu, showing that the menu
        // reflects the added contact.
        menu("Заблокировать") { driver.waitForText("Удалить из контактов") }
        driver.await { blocked() == listOf(bob.id) }
        // Once bob is blocked, the same menu offers "Разблокировать".
        menu("Разблокировать")
        driver.await { blocked().isEmpty() }

        // Sharing the contact goes through the forward screen as text shared into the app.
        menu("Поделиться контактом")
        // The forward screen must be open and the profile's menu button gone.
        driver.await { driver.shown("Переслать") && !driver.shownDescription("Ещё") }
        driver.waitForText("bob")
        compose.onNodeWithText("bob").performClick()
        compose.onNodeWithText("Отправить").performClick()
        driver.await { bob.messages(chat).isNotEmpty() }
        // Reading the single shared message as bob must yield bob's own id.
        assertEquals(bob.id, bob.read(chat, bob.messages(chat).single()))
    }

    companion object {
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
