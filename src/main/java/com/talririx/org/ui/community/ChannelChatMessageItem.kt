/*
 * Adds one lazy-list row per message, drawn as a MessageBubble with pinning, selection,
 * highlighting, encryption and media turned off. Whether a bubble is the user's own comes from
 * comparing its sender id with the view model's current user id. The action callback writes the
 * pressed message into the shared MutableState, which the caller reads to decide which message's
 * menu to show.
 */
package com.talririx.org.ui.community

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.ui.chat.ChatViewModel
import com.talririx.org.ui.chat.MessageBubble

/** 频道聊天消息列表项渲染逻辑 */
internal fun LazyListScope.ChannelChatMessageItem(
    items: List<MessageDto>,
    viewModel: ChannelChatViewModel,
    state: ChannelChatUiState,
    actionsFor: MutableState<MessageDto?>
) {
        // Rows follow the list's order, and an empty list adds no rows.
        items(
            items = items
        ) { msg ->
            val isMine = viewModel.currentUserId != null && msg.sender?.id == viewModel.currentUserId
            // The null check above keeps a message without a sender from counting as the user's
            // own while no user id is known. The sender's name appears only on others' messages,
            // and stays hidden when the sender or its name is null.
            val showSenderName = !isMine
            // The empty callbacks leave reactions, attachments, playback and selection doing nothing
            // in this list; a long press opens the message's actions.
            MessageBubble(
                message = msg,
                isMine = isMine,
                isPinned = false,
                isSelected = false,
                highlighted = false,
                senderName = msg.sender?.name?.takeIf { showSenderName },
                cryptoPeerId = null,
                groupChat = null,
                videoThumb = null,
                voicePlayback = ChatViewModel.VoicePlaybackState(),
                videoNotePlayback = ChatViewModel.VideoNotePlaybackState(),
                // 记录当前弹出操作菜单的消息
                onActions = { targetMsg, _ -> actionsFor.value = targetMsg },
                onReaction = { _, _ -> },
                onJumpToMessage = {},
                onOpenAttachment = {},
                onOpenFullscreen = {},
                onTogglePick = null,
                onPlayVideoNote = {},
                onRequestThumb = {},
                onToggleVoice = {},
                onSeekVoice = {},
                onOpenContactProfile = {}
            )
        }
}
