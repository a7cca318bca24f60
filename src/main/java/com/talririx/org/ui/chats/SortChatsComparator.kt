/*
 * Compares chats by a derived activity time.
 */
package com.talririx.org.ui.chats

import com.talririx.org.data.api.dto.ChatDto

// Orders chats by most recent activity first.
internal class SortChatsComparator : Comparator<ChatDto> {
    /**
     * Swapping b and a sorts newest first, and chats whose every timestamp is null sort last.
     */
    override fun compare(a: ChatDto, b: ChatDto): Int =
        compareValues(
            b.lastMessage?.createdAt ?: b.updatedAt ?: b.createdAt,
            a.lastMessage?.createdAt ?: a.updatedAt ?: a.createdAt,
        )
}
