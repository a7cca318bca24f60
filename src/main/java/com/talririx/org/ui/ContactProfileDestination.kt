/*
 * Shows a contact's profile using the user id, the fromChat flag and an optional chat id read from
 * the entry's arguments. Its callbacks lead to the chat, share, attachments and add-contact
 * routes, or start a call. A call first has ContactProfileViewModel open the private chat. Only
 * when that succeeds does CallViewModel start an outgoing call with the chat and peer ids it
 * returns.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.core.toFullUrl
import com.talririx.org.ui.call.CallViewModel
import com.talririx.org.ui.contact.ContactProfileScreen
import com.talririx.org.ui.contact.ContactProfileViewModel

internal class ContactProfileDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        val userId = it.arguments?.getString("userId").orEmpty()
        // Bundle.getBoolean gives false for a missing key, so the true default applies only when
        // the entry has no arguments at all.
        val fromChat = it.arguments?.getBoolean("fromChat") ?: true
        // A blank or missing chat id becomes null, so the attachments action then does nothing.
        val fallbackChatId = it.arguments?.getString("chatId")?.takeIf { value -> value.isNotBlank() }
        val handleBack: () -> Unit = { navController.popBackStack() }
        val openChat = { chatId: String, chatTitle: String, chatSubtitle: String?, peerUserId: String? ->
            navController.navigate(Routes.Chat.createRoute(chatId, chatTitle, chatSubtitle, peerUserId)) {
                // Entries above Home, this profile among them, are removed but Home stays. Back
                // from the opened chat therefore returns to Home.
                popUpTo(Routes.Home.route) { inclusive = false }
            }
        }
        // The screen's view model (the same instance, scoped to this entry) opens the private chat
        // with the user, and the call starts in it as from a chat's header.
        val profileVm = hiltViewModel<ContactProfileViewModel>()
        // Obtained in the same composition as profileVm, so the success callback below can reach
        // it.
        val callVm = hiltViewModel<CallViewModel>()
        // The call cannot start before the chat exists, since startOutgoing needs the chat id and
        // peer id delivered by onSuccess. The avatar URL goes through toFullUrl first.
        val startCall: () -> Unit = {
            profileVm.openChatWith(
                userId,
                onSuccess = { chatId, title, avatarUrl, peerId -> callVm.startOutgoing(chatId, peerId, title, avatarUrl.toFullUrl()) },
                onError = {},
            )
        }
        ContactProfileScreen(
            userId = userId,
            fromChat = fromChat,
            onBack = handleBack,
            onOpenChat = openChat,
            onCall = startCall,
            onShareContact = { text -> navController.navigate(Routes.Forward.createShareRoute(text)) },
            onOpenAttachments = {
                fallbackChatId?.let {
                    // Here it is the non-blank chat id, which shadows the back-stack entry
                    // parameter.
                    navController.navigate(Routes.Attachments.createRoute(it, userId))
                }
            },
            onCreateChat = { uid, title, subtitle, extra ->
                navController.navigate(Routes.AddContact.createRoute(uid, title, subtitle, extra))
            },
        )
    }
}
