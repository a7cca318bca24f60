/*
 * Drives MainActivity through AppDriver while Backend runs, started once for the class by the
 * companion and stopped after it. Each test seeds users and chats with Account calls, opens the
 * app, waits with waitForText or await, and then checks both the screen and the server state that
 * Account reads back. The first test covers unread counts, pin and mute, and a restart with the
 * server down. The second covers user search and opening a chat from a result.
 */
package com.talririx.org.ui.chats

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.talririx.org.Account
import com.talririx.org.AppDriver
import com.talririx.org.Backend
import com.talririx.org.MainActivity
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat list, its search and its long-press actions, from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatListScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)

    /**
     * Counts every node whose text is exactly [text], so unread badges can be checked by their
     * number; any other node with the same text is counted too.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun seededChatsShowDecryptedANewMessageRaisesTheUnreadCountPinAndMuteReachTheServerAndARestartOfflineShowsTheCache() {
        // signIn returns the open ActivityScenario with the signed-in Account; the scenario is
        // closed below so the chats seeded after this point get loaded.
        val (first, me) = driver.signIn("alice@mail.test")
        val bob = Account("bob@mail.test").publish()
        val carol = Account("carol@mail.test").publish()
        val bobChat = bob.privateChatWith(me)
        bob.sendEncrypted(bobChat, me, "Привет от Боба")
        carol.sendEncrypted(carol.privateChatWith(me), me, "Кэрол на связи")
        // Opened again, the app loads the chats seeded meanwhile.
        first.close()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        driver.waitForText("Привет от Боба")
        driver.waitForText("Кэрол на связи")
        // Each seeded chat has one unread message, so two nodes read "1".
        driver.await { count("1") == 2 }

        bob.sendEncrypted(bobChat, me, "Ты тут?")
        driver.waitForText("Ты тут?")
        // A second message in bob's chat raises its badge to 2, while carol's badge stays at 1.
        driver.await { count("2") == 1 && count("1") == 1 }

        // A long press on the row named "bob" opens the menu that holds "Закрепить" and "Без
        // звука".
        compose.onNodeWithText("bob").performTouchInput { longClick() }
        compose.onNodeWithText("Закрепить").performClick()
        driver.await { driver.shownDescription("Закреплён") }
        compose.onNodeWithText("bob").performTouchInput { longClick() }
        compose.onNodeWithText("Без звука").performClick()
        driver.await { driver.shownDescription("Без звука") }
        // Polled, because the server may record pin and mute after the icons already show.
        driver.await { me.chat(bobChat).let { it.getBoolean("isPinned") && it.getBoolean("isMuted") } }
        // single fails unless exactly one chat besides bob's exists.
        val carolChat = me.chats().single { it.getString("_id") != bobChat }
        // Pin and mute on bob's chat must leave carol's chat untouched.
        assertEquals(false to false, carolChat.getBoolean("isPinned") to carolChat.getBoolean("isMuted"))

        // Started again with the server gone, the app shows the list the last load saved.
        scenario.close()
        // Stopped before the launch, so the names awaited next can only come from what the earlier
        // load saved.
        Backend.stop()
        ActivityScenario.launch(MainActivity::class.java)
        driver.waitForText("bob")
        driver.waitForText("carol")
        Backend.start()  // for the next test
    }

    @Test
    fun searchFindsAUserByNameSaysWhenNothingIsFoundAndOpensAChatWithTheUserFound() {
        val dave = Account("dave@mail.test").publish()
        // The name is set after publish, so the search has to match the updated name.
        dave.call("PUT", "/api/users/me", JSONObject().put("name", "Давид Смирнов"))
        val (_, me) = driver.signIn("eve@mail.test")
        // eve has no chats yet, and the empty state must show before the search starts.
        driver.waitForText("Чатов пока нет")

        compose.onNodeWithContentDescription("Поиск").performClick()
        // The field opened by the "Поиск" icon is found by its own "Поиск" text; the lowercase
        // fragment must still match "Давид Смирнов".
        compose.onNodeWithText("Поиск").performTextInput("смирн")
        driver.waitForText("Давид Смирнов")
        // The field now carries the typed text, so it is found by "смирн"; "смирнова" is longer
        // than the name's last part and matches nothing.
        compose.onNodeWithText("смирн").performTextReplacement("смирнова")
        // Both conditions sit in one await, so the empty message and the removed result must hold
        // at the same moment.
        driver.await { driver.shown("Ничего не найдено") && !driver.shown("Давид Смирнов") }
        compose.onNodeWithText("смирнова").performTextReplacement("смирн")
        driver.waitForText("Давид Смирнов")
        compose.onNodeWithText("Давид Смирнов").performClick()
        driver.waitForText("Сообщение")
        driver.waitForText("Давид Смирнов")
        // Opening the result must create exactly one private chat whose other user is dave.
        val chat = me.chats().single()
        assertEquals("private", chat.getString("type"))
        assertEquals(dave.id, chat.getString("otherUserId"))
    }

    companion object {
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
