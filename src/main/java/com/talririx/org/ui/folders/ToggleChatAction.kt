/*
 * Binds one chat to onToggle, giving that row a click callback that takes no arguments.
 */
package com.talririx.org.ui.folders

import com.talririx.org.data.api.dto.ChatDto

internal class ToggleChatAction(
    private val onToggle: (ChatDto) -> Unit,
    private val chat: ChatDto,
) : () -> Unit {

    override fun invoke() {
        onToggle(chat)
    }
}
