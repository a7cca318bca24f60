package com.talririx.org.ui.voice

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performClick
import com.talririx.org.data.voice.VoiceChannelManager
import com.talririx.org.ui.StandIn
import com.talririx.org.ui.theme.TalririxTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The voice channel overlay over VoiceChannelViewModel/VoiceChannelManager as the graph builds them, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VoiceChannelOverlayTest {
    @get:Rule val compose = createComposeRule()
    private val standIn = StandIn()

    @After
    fun tearDown() = standIn.stop()

    @Test
    fun joiningShowsTheMembersTheServerReportsAndLeavingClearsIt() {
        val bob = standIn.signIn("bob@example.test")
        standIn.signIn("alice@example.test", asApp = true)
        val communityId = standIn.server.addCommunity("Club", "bob@example.test", listOf("alice@example.test"), listOf("Voice" to "voice"))
        val channelId = bob.call("GET", "/api/communities/$communityId").second.getJSONArray("channels").getJSONObject(0).getString("_id")
        val join = "/api/communities/$communityId/channels/$channelId/voice/join"
        assertEquals(200, bob.call("POST", join).first)
        val model = VoiceChannelViewModel_Factory.newInstance(VoiceChannelManager(standIn.context, standIn.api, standIn.tokens))
        compose.setContent { TalririxTheme(darkTheme = true) { VoiceChannelOverlay(model) } }

        compose.runOnUiThread { model.join(communityId, channelId, "Voice") }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("2 участника").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("🔊 Voice").assertIsDisplayed()
        compose.onNodeWithText("bob").assertIsDisplayed()

        compose.onNodeWithContentDescription("Выйти").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("🔊 Voice").fetchSemanticsNodes().isEmpty() }
        val members = bob.call("POST", join).second.getJSONObject("channel").getJSONArray("voiceMembers")
        assertEquals(1, members.length()) // alice left the channel on the server, bob stays
    }
}
