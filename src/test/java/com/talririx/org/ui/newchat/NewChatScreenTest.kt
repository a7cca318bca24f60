/*
 * Starts a private chat from the "Создать" menu by typing "dor" and tapping the result. It then
 * checks that the server holds a private chat whose otherUserId is the found user's id, and that a
 * message sent from the open screen decrypts for that user.
 */
package com.talririx.org.ui.newchat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.talririx.org.Account
import com.talririx.org.AppDriver
import com.talririx.org.Backend
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewChatScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)

    @Test
    fun userFoundByNameOpensThePrivateChatCreatedOnTheServer() {
        // Only the account is used; the scenario is discarded.
        val (_, me) = driver.signIn("newchat@mail.test")
        val dora = Account("dora@mail.test").publish()
        compose.onNodeWithContentDescription("Создать").performClick()
        compose.onNodeWithText("Новый чат").performClick()
        driver.waitForText("Имя или @username")
        // Only a prefix is typed, so the result must come from a partial-name search.
        compose.onNode(hasSetTextAction()).performTextInput("dor")
        driver.waitForText("dora")
        compose.onNodeWithText("dora").performClick()

        // The chat opened is the one made on the server: what is sent there reaches dora.
        driver.await { driver.shownDescription("Прикрепить файл") }
        // single requires exactly one such chat. optString yields "" when otherUserId is absent,
        // so those chats cannot match.
        val chat = me.chats().single { it.optString("otherUserId") == dora.id }
        assertEquals("private", chat.getString("type"))
        compose.onNode(hasSetTextAction()).performTextInput("Привет, Дора")
        compose.onNodeWithContentDescription("Отправить").performClick()
        // Polling stops once the message reaches dora, and the next line decrypts that single
        // message.
        driver.await { dora.messages(chat.getString("_id")).isNotEmpty() }
        assertEquals("Привет, Дора", dora.read(chat.getString("_id"), dora.messages(chat.getString("_id")).single()))
    }

    companion object {
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
