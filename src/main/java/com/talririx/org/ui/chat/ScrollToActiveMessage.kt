package com.talririx.org.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.talririx.org.data.api.dto.MessageDto

private suspend fun scrollToActiveMessage(listState: LazyListState, s: ChatUiState, index: Int, activeMsg: MessageDto, highlightedMessageId: MutableState<String?>) {
    // The cast throws if the state is not Success. While older messages load, one extra item sits
    // before the messages, so the target index shifts by one.
    val offset = if ((s as ChatUiState.Success).isLoadingMore) 1 else 0
    listState.animateScrollToItem(index + offset)
    highlightMessage(highlightedMessageId, activeMsg.id)
}
