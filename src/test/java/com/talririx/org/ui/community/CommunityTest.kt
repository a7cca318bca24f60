/*
 * Tests community screens for a member signed in to MainActivity. openCommunity seeds a community
 * on Backend.server with an owner, the member and a text channel plus a voice channel. It then
 * signs the member in, opens the community from the chat list and keeps the scenario so that close
 * can shut it after each test. The tests act in the UI and check the result on the server through
 * Account calls.
 */
package com.talririx.org.ui.community

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.talririx.org.Account
import com.talririx.org.AppDriver
import com.talririx.org.Backend
import com.talririx.org.MainActivity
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

/** Community jobs (job 15), from MainActivity signed in against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)
    /**
     * Null until openCommunity runs, which is why close uses a safe call.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /** An activity left open keeps Compose busy in the next test. */
    @After fun close() {
        scenario?.close()
    }

    /** Signs [email] in, a member of the community [name] seeded on the server, and opens it from the chat list. */
    private fun openCommunity(email: String, name: String): Pair<Account, String> {
        // The returned id goes into the /api/communities URLs used later.
        val id = Backend.server.addCommunity(name, "owner@mail.test", listOf(email), listOf("общий" to "text", "Голосовая" to "voice"))
        val (app, me) = driver.signIn(email)
        scenario = app
        driver.waitForText(name)
        compose.onNodeWithText(name).performClick()
        // The text channel's name showing means the community screen has loaded.
        driver.waitForText("общий")
        return me to id
    }

    @Test
    fun seededCommunityShowsItsChannelsAndAChannelMessageReachesTheServer() {
        val (me, id) = openCommunity("member@mail.test", "Клуб")
        // Checked without waiting, because openCommunity has already waited for the channel list.
        assertTrue(driver.shown("Голосовая"))

        compose.onNodeWithText("общий").performClick()
        // The "#"-prefixed name is the open channel's header.
        driver.waitForText("# общий")
        compose.onNodeWithText("Сообщение").performTextInput("всем привет")
        compose.onNodeWithContentDescription("Отправить").performClick()
        driver.waitForText("всем привет")

        val owner = Account("owner@mail.test")
        // Takes index 0 as "общий", which relies on the server listing channels in their seeded
        // order.
        val channel = owner.call("GET", "/api/communities/$id").getJSONArray("channels").getJSONObject(0).getString("_id")
        val sent = owner.call("GET", "/api/communities/$id/channels/$channel/messages").getJSONArray("messages").getJSONObject(0)
        // Pairs the text with the sender id, so one assertion checks both.
        assertEquals("всем привет" to me.id, sent.getString("text") to sent.getJSONObject("sender").getString("_id"))
    }

    @Test
    fun inviteSentToAChatArrivesThereAsAMessageWithTheInviteLink() {
        val (me, id) = openCommunity("inviter@mail.test", "Кружок")
        val bob = Account("bob@mail.test")
        val chat = bob.privateChatWith(me)
        // Reads the invite code from the server, so the link in the message can be matched against
        // it.
        val code = me.call("GET", "/api/communities/$id").getJSONObject("community").getString("inviteCode")

        compose.onNodeWithContentDescription("Пригласить").performClick()
        // The picker labels the chat with the displayName that me sees, so that name is read from
        // the server before it is tapped.
        val title = me.chat(chat).getString("displayName")
        driver.waitForText(title)
        compose.onNodeWithText(title).performClick()
        // The count in the button label reflects the one chat chosen.
        compose.onNodeWithText("Отправить (1)").performClick()
        driver.waitForText("общий")  // back on the community once sent

        val invite = bob.messages(chat).single()
        assertEquals("community_invite", invite.getString("type"))
        // The message text is JSON holding a link; the raw text is the failure message, so a
        // mismatch shows what arrived.
        assertTrue(invite.getString("text"), JSONObject(invite.getString("text")).getString("link").endsWith("/join/$code"))
    }

    companion object {
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
