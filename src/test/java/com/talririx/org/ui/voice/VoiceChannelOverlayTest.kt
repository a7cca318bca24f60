package com.talririx.org.ui.voice

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/** A community's voice channel from MainActivity signed in against the server stand-in: the overlay over the community screen. */
@RunWith(RobolectricTestRunner::class)
class VoiceChannelOverlayTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)

    @Test
    fun joiningShowsTheMembersTheServerReportsAndLeavingClearsIt() {
        // bob owns the community, alice is a member, and there is one channel, "Голос", of type
        // voice.
        val communityId = Backend.server.addCommunity("Клуб", "bob@mail.test", listOf("alice@mail.test"), channels = listOf("Голос" to "voice"))
        driver.signIn("alice@mail.test")
        val bob = Account("bob@mail.test")
        // Index 0 is the only channel seeded.
        val channelId = bob.call("GET", "/api/communities/$communityId").getJSONArray("channels").getJSONObject(0).getString("_id")
        val join = "/api/communities/$communityId/channels/$channelId/voice/join"
        // bob joins before the app opens the channel, so the overlay has another member to show.
        bob.call("POST", join)

        driver.waitForText("Клуб")
        compose.onNodeWithText("Клуб").performClick()
        driver.waitForText("Голос")
        compose.onNodeWithText("Голос").performClick()
        // Two members are the app's user and bob.
        driver.waitForText("2 участника")
        compose.onNodeWithText("🔊 Голос").assertIsDisplayed()
        compose.onNodeWithText("bob").assertIsDisplayed()

        compose.onNodeWithContentDescription("Выйти").performClick()
        driver.await { !driver.shown("🔊 Голос") }
        // Joining again returns the channel, which is how its voiceMembers are read. One member
        // left, bob, means the app's leave reached the server and bob's second join did not add a
        // duplicate.
        val members = bob.call("POST", join).getJSONObject("channel").getJSONArray("voiceMembers")
        assertEquals(1, members.length()) // the app left the channel on the server, bob stays
    }

    companion object {
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
