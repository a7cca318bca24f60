/*
 * Renders a lazy-list item for the chat's scheduled call, which opens by chat id only for editors.
 */
package com.talririx.org.ui.group

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talririx.org.data.api.dto.ChatDto

private class ScheduledCallItem(
    private val chat: ChatDto,
    private val viewModel: GroupProfileViewModel,
    private val onOpenScheduledCall: (String) -> Unit
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // Precondition: the chat must have a scheduled call, or this assertion throws during
        // composition.
        val scheduled = chat.scheduledCall!!

        ScheduledCallCard(
            call = scheduled,
            canEdit = viewModel.canEdit,
            onClick = { if (viewModel.canEdit) onOpenScheduledCall(chat.id) }
        )
    }
}
