/*
 * Forwards whichever chat it receives to viewModel.toggleChat, serving as the toggle callback for
 * each chat.
 */
package com.talririx.org.ui.folders

import com.talririx.org.data.api.dto.ChatDto

internal class ToggleChatHandler(
    private val viewModel: FolderItemsViewModel,
) : (ChatDto) -> Unit {

    override fun invoke(it: ChatDto) {
        viewModel.toggleChat(
            it,
        )
    }
}
