/*
 * Reads the community's name, avatar and id from the back stack entry, then stacks the community
 * screen and the voice overlay in one full-size box. A single voice view model is shared between
 * the join action and the overlay, so joining from the screen is shown by the overlay.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.ui.community.CommunityScreen
import com.talririx.org.ui.voice.VoiceChannelOverlay
import com.talririx.org.ui.voice.VoiceChannelViewModel

import java.net.URLDecoder

/**
 * Community detail route content: decodes the route arguments and shows the community screen
 * with the voice channel overlay drawn on top of it.
 */
@Composable
internal fun CommunityRouteContent(
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // A missing name becomes an empty string before decoding, so decode is never given null.
    val communityName = URLDecoder.decode(entry.arguments?.getString("communityName") ?: "", "UTF-8")
    // A blank or missing avatar becomes null rather than an empty decoded string.
    val communityAvatar = entry.arguments?.getString("communityAvatar")?.takeIf { it.isNotBlank() }
        ?.let { URLDecoder.decode(it, "UTF-8") }
    // The id is used without decoding, and a missing id stays an empty string that is still passed
    // to channel routes and voice joins.
    val communityId = entry.arguments?.getString("communityId") ?: ""
    // hiltViewModel scopes this instance to the current back stack entry by default, so it lives
    // as long as this route does.
    val voiceVm: VoiceChannelViewModel =
        hiltViewModel()
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    CommunityScreen(
        communityName = communityName,
        communityAvatar = communityAvatar,
        onBack = remember(navController) { { navController.popBackStack() } },
        onOpenChannel = remember(navController, communityId) { { channelId, channelName ->
            navController.navigate(Routes.CommunityChannel.createRoute(communityId, channelId, channelName))
        } },
        onJoinChannel = remember(voiceVm, communityId) { { channelId, channelName ->
            voiceVm.join(communityId, channelId, channelName)
        } },
        onInvite = remember(navController) { { cid, cname, avatar, code ->
            navController.navigate(Routes.InviteToCommunity.createRoute(cid, cname, avatar, code))
        } }
    )
    // Drawn after the screen in the same Box, so it is layered above it. It reads the same voiceVm
    // that onJoinChannel calls join on.
    VoiceChannelOverlay(voiceVm)
    }
}
