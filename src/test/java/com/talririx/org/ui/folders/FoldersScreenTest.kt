/*
 * Walks one folder through its whole life on the screens reached from the profile's "Папки" entry:
 * created, renamed, given a chat, used as a chat-list tab and deleted. After each change the test
 * reads /api/folders through the folders helper, so the screen and the server are checked
 * together. The click and back helpers find nodes by text and by the "Назад" description.
 */
package com.talririx.org.ui.folders

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.talririx.org.Account
import com.talririx.org.AppDriver
import com.talririx.org.Backend
import com.talririx.org.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Folders from MainActivity: created, renamed, given a chat, shown as a chat-list tab, deleted; against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class FoldersScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun back() = compose.onNodeWithContentDescription("Назад").performClick()
    /**
     * Returns every folder object the server lists for [me], in the server's order.
     */
    private fun folders(me: Account) = me.call("GET", "/api/folders").getJSONArray("folders").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    @Test
    fun folderIsCreatedRenamedGivenAChatShownAsATabAndDeleted() {
        val (first, me) = driver.signIn("me@mail.test")
        // Two chats are made after sign-in, and only bob's id is kept to check folder membership.
        val bobChat = Account("bob@mail.test").privateChatWith(me)
        Account("carol@mail.test").privateChatWith(me)
        // Opened again, the app loads the chats made meanwhile.
        first.close()
        ActivityScenario.launch(MainActivity::class.java)
        driver.waitForText("carol")

        compose.onNodeWithContentDescription("Меню").performClick()
        click("Профиль")
        // Scrolled first, because "Папки" may be below the visible part of the profile.
        compose.onNodeWithText("Папки").performScrollTo().performClick()
        driver.waitForText("Папок пока нет")
        compose.onNodeWithContentDescription("Новая папка").performClick()
        compose.onNodeWithText("Название").performTextInput("Работа")
        click("Сохранить")
        // Folder rows are labelled with the folder emoji before the name.
        driver.waitForText("📁 Работа")
        compose.onNodeWithContentDescription("Переименовать").performClick()
        // The rename field is prefilled with the current name, so it is found by that text.
        compose.onNodeWithText("Работа").performTextReplacement("Проекты")
        click("Сохранить")
        driver.waitForText("📁 Проекты")
        // A rename must change the one folder on the server and not add a second.
        assertEquals(listOf("Проекты"), folders(me).map { it.getString("name") })

        click("📁 Проекты")
        driver.waitForText("bob")
        click("bob")
        // Tapping a chat inside the folder screen adds it, marked by the "В папке" description.
        driver.await { driver.shownDescription("В папке") }
        // The folder must hold one item, and its id must be bob's chat.
        driver.await { folders(me).single().getJSONArray("items").let { it.length() == 1 && it.getJSONObject(0).getString("id") == bobChat } }

        back()
        // One step back shows the folder row with its chat count.
        driver.waitForText("Чатов: 1")
        back()
        back()
        // Two more steps back return to the chat list, where every chat shows.
        driver.waitForText("carol")
        click("📁 Проекты")
        // On the folder tab, carol's chat must disappear while bob's stays.
        driver.await { !driver.shown("carol") }
        assertTrue(driver.shown("bob"))

        compose.onNodeWithContentDescription("Меню").performClick()
        click("Профиль")
        compose.onNodeWithText("Папки").performScrollTo().performClick()
        driver.waitForText("📁 Проекты")
        compose.onNodeWithContentDescription("Удалить").performClick()
        // The first "Удалить" is the row's icon and the second confirms the deletion.
        click("Удалить")
        driver.waitForText("Папок пока нет")
        assertEquals(0, folders(me).size)
    }

    companion object {
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
