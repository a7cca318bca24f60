/*
 * Covers the two flows behind the "Создать" menu that pick people: a new group and a scheduled
 * call. pick opens a menu item, waits for and taps each name, then presses "Далее". group() reads
 * the result back from the server. The first test checks that an empty name is refused, that the
 * created group holds a key copy for each of three devices, and that a message decrypts for both
 * members. The second test needs at least one weekday for a repeating call, creates one, then
 * edits its start time from the group profile and checks the weekdays survive.
 */
package com.talririx.org.ui.newgroup

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.talririx.org.Account
import com.talririx.org.AppDriver
import com.talririx.org.Backend
import java.time.LocalDateTime
import java.time.ZoneId
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewGroupTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)

    /** Picks [names] among the people the user has private chats with, from the "new" menu's [item]. */
    private fun pick(item: String, vararg names: String) {
        compose.onNodeWithContentDescription("Создать").performClick()
        compose.onNodeWithText(item).performClick()
        // Each name is awaited before it is tapped, since the list of people may not be loaded
        // yet.
        names.forEach { driver.waitForText(it); compose.onNodeWithText(it).performClick() }
        compose.onNodeWithText("Далее").performClick()
    }

    /**
     * singleOrNull gives null when there is no group chat, and also when there is more than one.
     */
    private fun group(me: Account) = me.chats().singleOrNull { it.getString("type") == "group" }

    @Test
    fun groupWithTwoParticipantsHasAKeyForEachMemberAndAnEmptyNameIsRefused() {
        val (_, me) = driver.signIn("newgroup@mail.test")
        // A private chat with the user makes bob pickable, as pick's KDoc requires.
        val bob = Account("bob@mail.test").publish().also { it.privateChatWith(me) }
        val carol = Account("carol@mail.test").publish().also { it.privateChatWith(me) }
        pick("Новая группа", "bob", "carol")

        driver.waitForText("Название группы")
        // Pressing create with the name left empty must be refused.
        compose.onNodeWithText("Создать").performClick()
        driver.waitForText("Введите название")
        // The refusal is checked on the server too: no group exists yet.
        assertEquals(null, group(me))

        compose.onNodeWithText("Название группы").performTextInput("Команда")
        compose.onNodeWithText("Создать").performClick()
        driver.await { driver.shownDescription("Прикрепить файл") }
        val chat = group(me)!!
        assertEquals("Команда", chat.getString("name"))
        val keys = chat.getJSONArray("encryptedGroupKeys")
        // Compared as a set, so a duplicate deviceId collapses and would not be caught. The test
        // requires exactly the three accounts' deviceIds.
        assertEquals(setOf(me.deviceId, bob.deviceId, carol.deviceId), (0 until keys.length()).map { keys.getJSONObject(it).getString("deviceId") }.toSet())

        // What the app sends in the group opens for both members.
        compose.onNode(hasSetTextAction()).performTextInput("Всем привет")
        compose.onNodeWithContentDescription("Отправить").performClick()
        val id = chat.getString("_id")
        // Only bob's copy is awaited; carol's read on the next line relies on the same message.
        driver.await { bob.messages(id).isNotEmpty() }
        assertEquals(listOf("Всем привет", "Всем привет"), listOf(bob, carol).map { it.read(id, it.messages(id).single()) })
    }

    @Test
    fun scheduledCallCreatedThenEditedShowsItsNewTimeOnTheServer() {
        val (_, me) = driver.signIn("schedule@mail.test")
        Account("dave@mail.test").publish().also { it.privateChatWith(me) }
        // Parses a "dd.MM.yyyy HH:mm" time in the JVM's default zone and returns Instant.toString.
        // With the zone set to UTC, "02.01.2030 10:00" gives "2030-01-02T10:00:00Z", which is
        // compared with startAt.
        fun at(text: String) = LocalDateTime.parse(text, java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
            .atZone(ZoneId.systemDefault()).toInstant().toString()
        // Null when there is no group or the group has no scheduledCall.
        fun call(): JSONObject? = group(me)?.optJSONObject("scheduledCall")
        pick("Запланировать звонок", "dave")

        driver.waitForText("Название")
        compose.onNodeWithText("Название").performTextInput("Планёрка")
        // Replacement, not input, so any preset text in the start field is overwritten.
        compose.onNodeWithText("Начало (ДД.ММ.ГГГГ ЧЧ:ММ)").performTextReplacement("02.01.2030 10:00")
        compose.onNode(isToggleable()).performClick()  // "Повторять", by weekdays
        // Scrolls first, since the button may sit below the visible part of the form.
        fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
        tap("Запланировать")
        // Submitting a repeating call with no weekday must show this error and stay on the form.
        driver.waitForText("Выберите хотя бы один день недели")
        // Mon and Wed are stored as [1,3], then the form is submitted again.
        listOf("Пн", "Ср", "Запланировать").forEach(::tap)
        driver.await { driver.shownDescription("Прикрепить файл") }
        // startAt and the weekdays' JSON text are checked as one pair.
        assertEquals(at("02.01.2030 10:00") to "[1,3]", call()!!.let { it.getString("startAt") to it.getJSONObject("repeat").getJSONArray("weekdays").toString() })

        // The chat's header opens the group profile; its call card opens the editor.
        compose.onNodeWithText("Планёрка").performClick()
        // The call card's text is the call name prefixed with the calendar emoji.
        driver.waitForText("📅 Планёрка")
        compose.onNodeWithText("📅 Планёрка").performClick()
        driver.await { driver.shown("Изменить звонок") && driver.shown("Сохранить") }
        compose.onNodeWithText("Начало (ДД.ММ.ГГГГ ЧЧ:ММ)").performTextReplacement("02.01.2030 13:30")
        tap("Сохранить")
        // Polls until the server's startAt equals the edited time.
        driver.await { call()!!.getString("startAt") == at("02.01.2030 13:30") }
        // Editing the time must keep the weekdays.
        assertEquals("[1,3]", call()!!.getJSONObject("repeat").getJSONArray("weekdays").toString())
        driver.await { !driver.shown("Изменить звонок") }  // saved, the editor closes
    }

    companion object {
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
