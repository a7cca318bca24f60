/*
 * Shows the add-contact banner in an animated-visibility scope. On add it passes the peer id, the
 * current title and the chat avatar; on dismiss it tells the view model to drop the prompt.
 */
package com.talririx.org.ui.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class AddContactBannerContent(private val viewModel: ChatViewModel, private val onAddContact: (String, String, String?) -> Unit, private val displayTitle: State<String>) {
    @Composable
    fun AnimatedVisibilityScope.invoke() {
        AddContactBanner(
            onAdd = { onAddContact(
                viewModel.peerUserId ?: return@AddContactBanner,
                chatScreenTitle(displayTitle),
                viewModel.chatAvatar,
            ) },
            onDismiss = { viewModel.dismissAddContactPrompt() },
        )
    }

}
