package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.ui.contact.ContactProfileScreen

/**
 * Renders the contact profile route, turning its back-stack arguments into callbacks that navigate
 * or pop this destination.
 */
internal class ContactProfileDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // A missing user id becomes an empty string rather than null.
        val userId = it.arguments?.getString("userId").orEmpty()
        // A missing "fromChat" argument counts as true, so the profile assumes it was opened from
        // a chat unless told otherwise.
        val fromChat = it.arguments?.getBoolean("fromChat") ?: true
        // A blank chat id counts as absent, so the attachments action does nothing rather than
        // navigating with an empty id.
        val fallbackChatId = it.arguments?.getString("chatId")?.takeIf { value -> value.isNotBlank() }
        val handleBack: () -> Unit = { navController.popBackStack() }
        val openChat = { chatId: String, chatTitle: String, chatSubtitle: String?, peerUserId: String ->
            navController.navigate(Routes.Chat.createRoute(chatId, chatTitle, chatSubtitle, peerUserId)) {
                // Clears everything above Home but keeps Home, so back from the opened chat
                // returns to Home instead of this profile.
                popUpTo(Routes.Home.route) { inclusive = false }
            }
        }
        val closeProfile: () -> Unit = {
            navController.popBackStack()
        }
        ContactProfileScreen(
            userId = userId,
            fromChat = fromChat,
            onBack = handleBack,
            onOpenChat = openChat,
            onClose = closeProfile,
            onForward = { text -> navController.navigate(Routes.Forward.createShareRoute(text)) },
            onAttachments = {
                fallbackChatId?.let {
                    navController.navigate(Routes.Attachments.createRoute(it, userId))
                }
            },
            onAddContact = { uid, title, subtitle, extra ->
                navController.navigate(Routes.AddContact.createRoute(uid, title, subtitle, extra))
            },
        )
    }
}
