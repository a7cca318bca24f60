package com.talririx.org.ui.community

import com.talririx.org.data.api.dto.MessageDto

/** State of a channel chat: loading, the loaded messages (with send progress and error), or a load error. */
sealed class ChannelChatUiState {
    data object Loading : ChannelChatUiState()
    data class Success(
        val messages: List<MessageDto>,
        val isSending: Boolean = false,
        val errorMessage: String? = null,
    ) : ChannelChatUiState()
    data class Error(val message: String) : ChannelChatUiState()
}
