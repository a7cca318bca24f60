package com.talririx.org.ui.community

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.ui.chat.MessageBubble

/** 频道聊天消息列表项渲染逻辑 */
internal fun LazyListScope.ChannelChatMessageItem(
    items: List<MessageDto>,
    viewModel: ChannelChatViewModel,
    state: ChannelChatUiState,
    actionsFor: MutableState<MessageDto?>
) {
        // No key is given, so rows are tracked by position, and an empty list draws nothing.
        items(
            items = items
        ) { msg ->
            val isMine = viewModel.currentUserId != null && msg.sender?.id == viewModel.currentUserId
            // A null currentUserId makes no message count as the user's own, so every bubble then
            // shows its sender name.
            val showSenderName = !isMine
            // Callers must pass a ChannelChatUiState.Success here, because the cast below throws
            // ClassCastException for any other state. The empty callbacks leave copy, reply,
            // selection and long-press doing nothing in this list.
            MessageBubble(
                message = msg,
                isMine = isMine,
                showSenderName = showSenderName,
                currentUserId = viewModel.currentUserId,
                onReviewClick = null,
                friends = (state as ChannelChatUiState.Success).messages,
                onDismissPreview = {},
                onMarkStoreMessageAsRead = { msgId -> },
                // 记录当前弹出操作菜单的消息
                onUserTokenExpired = { targetMsg, _ -> actionsFor.value = targetMsg },
                onCopy = { text -> },
                onReply = { targetMsg -> },
                onToggleSelect = { targetMsg, _ -> },
                onLongPressMenu = {},
                onLongPressSelect = {}
            )
        }
}
