/*
 * Renders a lazy-list item showing a media card; a click passes the chat's id to the attachments
 * callback.
 */
package com.talririx.org.ui.group

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talririx.org.data.api.dto.ChatDto

private class MediaCardItem(
    private val onOpenAttachments: (String) -> Unit,
    private val chat: ChatDto
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // The chat id is read at click time from the stored chat.
        MediaCard(onClick = { onOpenAttachments(chat.id) })
    }
}
