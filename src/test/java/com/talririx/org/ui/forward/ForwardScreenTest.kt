/*
 * Drives the signed-in app under Robolectric to forward one received message into two chats at
 * once, then checks through REST that every reader can decrypt it. The group helper builds a group
 * chat over REST the way a phone would: it fetches each member's device keys, wraps one fresh
 * group key for every device and posts the chat with those wrapped copies. The test seeds chats
 * and an encrypted message over REST, brings the scenario back, long-presses the message, selects
 * a private chat and the group in the forward picker, and sends.
 */
package com.talririx.org.ui.forward

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.talririx.org.Account
import com.talririx.org.AppDriver
import com.talririx.org.Backend
import com.talririx.org.comeBack
import com.talririx.org.crypto.GroupKeyManager
import com.talririx.org.crypto.KeyMaterial
import org.json.JSONArray
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForwardScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)

    /** A group [name] made by [owner] on its phone with [others], its key wrapped for every device of each member. */
    private fun group(owner: Account, name: String, vararg others: Account): String {
        // The owner is included among the targets, so its own devices also get a copy. There is
        // one WrapTarget per device, so a member with two devices adds two entries.
        val targets = (listOf(owner) + others).flatMap { member ->
            val devices = owner.call("GET", "/api/users/${member.id}/keys").getJSONObject("keys").getJSONArray("devices")
            (0 until devices.length()).map { devices.getJSONObject(it) }
                .map { GroupKeyManager.WrapTarget(it.getString("deviceId"), KeyMaterial.importPublicKey(it.getString("encPublicKey"))) }
        }
        // The key is passed on in its raw hex export, and that is the form wrapForDevices takes.
        val key = GroupKeyManager.exportRawHex(GroupKeyManager.generateGroupKey())
        // Wrapping uses the owner's private encryption key and ids. The wrappedBy fields are
        // copied into each request entry, so the server stores who wrapped each copy.
        val wrapped = GroupKeyManager.wrapForDevices(key, owner.enc.private, owner.id, owner.deviceId, targets).map {
            JSONObject().put("deviceId", it.deviceId).put("wrappedByUserId", it.wrappedByUserId)
                .put("wrappedByDeviceId", it.wrappedByDeviceId).put("encryptedKey", it.encryptedKey)
        }
        // participants lists only the others; the owner is the caller. The chat's _id is read from
        // the response's chat object.
        return owner.call("POST", "/api/chats", JSONObject().put("type", "group").put("name", name)
            .put("participants", JSONArray(others.map { it.id })).put("encryptedGroupKeys", JSONArray(wrapped)))
            .getJSONObject("chat").getString("_id")
    }

    @Test
    fun messageForwardedToTwoChatsArrivesInBothReadableByTheirMembers() {
        val (scenario, me) = driver.signIn("forward@mail.test")
        val bob = Account("bob@mail.test").publish()
        val carol = Account("carol@mail.test").publish()
        val source = bob.privateChatWith(me)
        val toCarol = carol.privateChatWith(me)
        val friends = group(bob, "Друзья", me, carol)
        bob.sendEncrypted(source, me, "встреча в 7")

        // The chats and the message were made over REST after sign-in, and comeBack runs before
        // the list is read.
        scenario.comeBack()
        driver.waitForText("bob")
        compose.onNodeWithText("bob").performClick()
        // Only the open chat shows the message (the list's preview has gone).
        driver.await { compose.onAllNodesWithText("встреча в 7").fetchSemanticsNodes().size == 1 && driver.shownDescription("Прикрепить файл") }
        // A long press opens the message's actions, which include forward.
        compose.onNodeWithText("встреча в 7").performTouchInput { longClick() }
        driver.waitForText("Переслать")
        compose.onNodeWithText("Переслать").performClick()
        driver.waitForText("Друзья")
        // Both carol's private chat and the group are selected before one send, so a single
        // forward goes to two chats.
        compose.onNodeWithText("carol").performClick()
        compose.onNodeWithText("Друзья").performClick()
        compose.onNodeWithText("Отправить").performClick()

        // Both chats are polled, because the assertions below call single() and would fail on a
        // chat that is still empty.
        driver.await { carol.messages(toCarol).isNotEmpty() && carol.messages(friends).isNotEmpty() }
        // single() also checks that exactly one copy landed in carol's private chat.
        assertEquals("встреча в 7", carol.read(toCarol, carol.messages(toCarol).single()))
        // bob and carol each decrypt the group copy, which shows it was encrypted under the group
        // key wrapped for both.
        assertEquals(listOf("встреча в 7", "встреча в 7"), listOf(bob, carol).map { it.read(friends, it.messages(friends).single()) })
        // Done, the picker closes back to the chat.
        driver.await { driver.shownDescription("Прикрепить файл") }
    }

    companion object {
        /**
         * One server is shared by every test of the class.
         */
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
