/*
 * Exercises the group profile screen from a signed-in MainActivity. Each test starts with
 * openGroup, which creates the group "Команда" over REST with the signed-in user as owner, calls
 * comeBack, opens the chat and taps its title to reach the profile. The tests act through the
 * profile, then read the chat back from the server through the owner's account. They check three
 * things: rename, description and promotion; key rotation when a member is added and then removed;
 * and leaving. scenario is kept so that close() and back() can reach the activity.
 */
package com.talririx.org.ui.group

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.talririx.org.Account
import com.talririx.org.AppDriver
import com.talririx.org.Backend
import com.talririx.org.MainActivity
import com.talririx.org.comeBack
import com.talririx.org.crypto.GroupKeyManager
import com.talririx.org.crypto.KeyMaterial
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Group profile jobs (job 14), from MainActivity signed in against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class GroupProfileTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)
    /**
     * openGroup sets this. back() dereferences it with !!, so it must only be called after
     * openGroup.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /** An activity left open keeps Compose busy in the next test. */
    @After fun close() {
        scenario?.close()
    }

    /** The group "Команда" of [owner] with [members], created by REST as the app creates one: its key wrapped for every device. */
    private fun group(owner: Account, vararg members: Account): String {
        // Unlike the group in ForwardScreenTest, each wrapped copy here is tagged as version 1.
        val key = GroupKeyManager.exportRawHex(GroupKeyManager.generateGroupKey())
        // One WrapTarget is made per device, for the owner and for every member.
        val targets = (listOf(owner) + members).flatMap { u ->
            val devices = owner.call("GET", "/api/users/${u.id}/keys").getJSONObject("keys").getJSONArray("devices")
            (0 until devices.length()).map { devices.getJSONObject(it) }
                .map { GroupKeyManager.WrapTarget(it.getString("deviceId"), KeyMaterial.importPublicKey(it.getString("encPublicKey"))) }
        }
        // Every copy is version 1. Later checks still read the server's groupKeyVersion as a
        // baseline instead of assuming it.
        val keys = GroupKeyManager.wrapForDevices(key, owner.enc.private, owner.id, owner.deviceId, targets).map {
            JSONObject().put("deviceId", it.deviceId).put("version", 1).put("wrappedByUserId", it.wrappedByUserId)
                .put("wrappedByDeviceId", it.wrappedByDeviceId).put("encryptedKey", it.encryptedKey)
        }
        // Returns the new chat's _id from the response's chat object.
        return owner.call("POST", "/api/chats", JSONObject().put("type", "group").put("name", "Команда")
            .put("participants", JSONArray(members.map { it.id })).put("encryptedGroupKeys", JSONArray(keys))).getJSONObject("chat").getString("_id")
    }

    /** Signs [email] in, owner of the group "Команда" with [members], and opens the group's profile from the chat list. */
    private fun openGroup(email: String, vararg members: Account): Pair<Account, String> {
        // The scenario is stored so that close() shuts it after the test and back() can press back
        // in it.
        val (app, me) = driver.signIn(email)
        scenario = app
        // The group is made over REST after sign-in, and comeBack follows before its name is
        // awaited in the list.
        val chat = group(me, *members)
        app.comeBack()
        driver.waitForText("Команда")
        compose.onNodeWithText("Команда").performClick()
        openProfile()
        return me to chat
    }

    /** From the group's chat, a tap on its title opens the profile. */
    private fun openProfile() {
        // Exactly one "Команда" node means the list row is gone and only the chat title remains,
        // so the click below hits the title.
        driver.await { driver.shown("Сообщение") && compose.onAllNodesWithText("Команда").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("Команда").performClick()
        // The profile has replaced the chat when "Название" is shown and the message field is not.
        driver.await { driver.shown("Название") && !driver.shown("Сообщение") }
    }

    /** Types [text] into the open edit dialog and saves; the dialog closes once the server took it. */
    private fun edit(text: String) {
        // Assumes exactly one text field on screen; onNode fails when there is none or more than
        // one.
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        compose.onNodeWithText("Сохранить").performClick()
        // The dialog's field has gone when no set-text node is left. The KDoc says this happens
        // only after the server took the value, so the checks that follow read saved state.
        driver.await { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
    }

    private fun member(name: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(name))

    /** The system back button (the profile's own arrow has no label). */
    private fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun ownerRenamesTheGroupGivesItADescriptionAndMakesAMemberAdmin() {
        val bob = Account("bob@mail.test").publish()
        val (me, chat) = openGroup("owner@mail.test", bob)

        // Tapping the current name opens the edit dialog that edit() fills.
        compose.onNodeWithText("Команда").performClick()
        edit("Ребята")
        // The group has no description yet, so it is added through "Добавить описание".
        compose.onNodeWithText("Добавить описание").performClick()
        edit("Планы на выходные")
        assertTrue(driver.shown("Ребята") && driver.shown("Планы на выходные"))

        member("bob")
        // The long click is sent as a semantics action, not as touch input, on the row the scroll
        // brought into view.
        compose.onNodeWithText("bob").performSemanticsAction(SemanticsActions.OnLongClick)
        compose.onNodeWithText("Сделать админом").performClick()
        driver.await { runCatching { member("Админ") }.isSuccess }  // the profile reloads once the server took the role

        val saved = me.chat(chat)
        // Name and description are compared together as one pair.
        assertEquals("Ребята" to "Планы на выходные", saved.getString("name") to saved.getString("description"))
        val participants = saved.getJSONArray("participants").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        // single throws if bob's entry is missing or appears twice.
        assertEquals("admin", participants.single { it.getJSONObject("user").getString("_id") == bob.id }.getString("role"))
    }

    @Test
    fun addedMemberReadsNewMessagesUnderTheRotatedKeyAndIsThenRemoved() {
        val bob = Account("bob2@mail.test").publish()
        val carol = Account("carol@mail.test").publish()
        val (me, chat) = openGroup("adder@mail.test", bob)
        carol.privateChatWith(me)
        // This is the baseline version; both rotations below are counted from it.
        val version = me.chat(chat).getInt("groupKeyVersion")

        compose.onNodeWithText("Добавить").performClick()
        driver.waitForText("carol")
        compose.onNodeWithText("carol").performClick()
        // After one person is picked, the confirm control is the clickable node whose text is
        // exactly "1" (hasText matches the whole text by default).
        compose.onNode(hasText("1") and hasClickAction()).performClick()
        // Three participants means owner, bob and carol.
        driver.await { me.chat(chat).getJSONArray("participants").length() == 3 }
        // Adding a member raises the key version by exactly one.
        assertEquals(version + 1, me.chat(chat).getInt("groupKeyVersion"))

        // The chat screen under the profile keeps the key it opened with: the chat is opened anew from the list.
        back()
        // Back from the profile lands in the chat: the message field is shown and "Группа" is
        // gone.
        driver.await { driver.shown("Сообщение") && !driver.shown("Группа") }
        compose.onNodeWithContentDescription("Назад").performClick()
        driver.await { driver.shown("Чаты") && compose.onAllNodesWithText("Команда").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("Команда").performClick()
        driver.await { driver.shown("Сообщение") && !driver.shown("Чаты") }
        // The message is sent from the freshly opened chat, so carol being able to read it shows
        // that chat uses the rotated key.
        compose.onNode(hasSetTextAction()).performTextInput("добро пожаловать")
        compose.onNodeWithContentDescription("Отправить").performClick()
        // The poll goes through the owner's view of the chat, and then carol reads it.
        driver.await { me.messages(chat).isNotEmpty() }
        // single() also checks that carol's view holds exactly one message.
        assertEquals("добро пожаловать", carol.read(chat, carol.messages(chat).single()))

        openProfile()
        member("carol")
        compose.onNodeWithText("carol").performSemanticsAction(SemanticsActions.OnLongClick)
        compose.onNodeWithText("Удалить из группы").performClick()
        // Two participants remain: the owner and bob.
        driver.await { me.chat(chat).getJSONArray("participants").length() == 2 }
        val shrunk = me.chat(chat)
        // Removal rotates again, for two bumps over the baseline.
        assertEquals(version + 2, shrunk.getInt("groupKeyVersion"))
        val keys = shrunk.getJSONArray("encryptedGroupKeys").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        // Only copies under the new version are checked; older-version entries are not examined,
        // so a copy for carol may still exist among them.
        assertTrue(keys.none { it.getInt("version") == version + 2 && it.getString("deviceId") == carol.deviceId })
        // bob's device must still receive the new key.
        assertTrue(keys.any { it.getInt("version") == version + 2 && it.getString("deviceId") == bob.deviceId })
    }

    @Test
    fun leavingTheGroupRemovesItFromTheChatList() {
        val (me, chat) = openGroup("leaver@mail.test", Account("bob3@mail.test").publish())

        // The leave button sits in the same scrollable list, so member() scrolls it into view.
        member("Покинуть группу")
        compose.onNodeWithText("Покинуть группу").performClick()
        // This confirms the leave in the follow-up prompt.
        compose.onNodeWithText("Покинуть").performClick()
        driver.waitForText("Сообщение")  // back in the chat
        compose.onNodeWithContentDescription("Назад").performClick()
        driver.await { driver.shown("Чаты") && !driver.shown("Команда") }
        // The server no longer lists the chat among the owner's chats.
        assertTrue(me.chats().none { it.getString("_id") == chat })
    }

    companion object {
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
