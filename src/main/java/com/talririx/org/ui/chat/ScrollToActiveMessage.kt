package com.talririx.org.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.talririx.org.data.api.dto.MessageDto

internal suspend fun scrollToActiveMessage(listState: LazyListState, s: ChatUiState, index: Int, activeMsg: MessageDto, highlightedMessageId: MutableState<String?>) {
    // The cast throws if the state is not Success. The list row of the message counts the loading
    // row and the day headers before it, so index (the message's place in the list) is not used.
    listState.animateScrollToItem(listIndexOf(s as ChatUiState.Success, activeMsg.id))
    highlightMessage(highlightedMessageId, activeMsg.id)
}
