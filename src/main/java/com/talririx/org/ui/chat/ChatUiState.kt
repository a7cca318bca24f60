/*
 * Describes the chat screen's states: loading, a loaded message list, or an error text.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.MessageDto

sealed class ChatUiState {
    data object Loading : ChatUiState()
    /**
     * Only messages and hasMore must be given; the other fields default to false or null.
     */
    data class Success(
        val messages: List<MessageDto>,
        val hasMore: Boolean,
        val isLoadingMore: Boolean = false,
        val isSending: Boolean = false,
        val sendError: String? = null,
        val isPeerTyping: Boolean = false,
        val replyingTo: MessageDto? = null
    ) : ChatUiState()
    data class Error(val message: String) : ChatUiState()
}
