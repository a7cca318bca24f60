/*
 * Hosts the attachments screen as a navigation destination and turns its three callbacks into
 * navigation. Back pops the current entry. Forwarding pushes the route that forwardRouteFor builds
 * from the message and its plain text. Going to a message opens that chat at the message's id.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.ui.attachments.AttachmentsScreen

/** Destination content for the chat attachments screen. */
internal class AttachmentsRoute(private val navController: NavHostController) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
  ) {
    AttachmentsScreen(
            onBack = { navController.popBackStack() },
            onForwardMessage = { message, plainText ->
                navController.navigate(forwardRouteFor(message, plainText))
            },
            onGoToMessage = { ev ->
                // Open the target chat at the message, popping back to
                // Home (kept on the stack) first.
                navController.navigate(
                    Routes.Chat.createRoute(
                        ev.chatId,
                        ev.chatTitle,
                        ev.chatAvatar,
                        ev.peerUserId,
                        ev.messageId,
                    ),
                ) {
                    // Because of this, back from the opened chat returns to Home rather than to
                    // these attachments.
                    popUpTo(Routes.Home.route) { inclusive = false }
                }
            },
        )
  }
}
