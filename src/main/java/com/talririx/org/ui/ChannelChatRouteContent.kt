package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.ui.community.ChannelChatScreen

import java.net.URLDecoder

/**
 * Community channel chat route content: decodes the channel name from the route arguments
 * and shows the channel chat screen.
 */
@Composable
internal fun ChannelChatRouteContent(
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // A missing channel name shows as an empty string; decoding reverses the URL encoding the
    // route applied.
    val channelName =
        URLDecoder.decode(entry.arguments?.getString("channelName") ?: "", "UTF-8")
    ChannelChatScreen(
        channelName = channelName,
        onBack = remember(navController) { { navController.popBackStack() } },
    )
}
