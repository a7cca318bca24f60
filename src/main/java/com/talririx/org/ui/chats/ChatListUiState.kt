/*
 * Represents the chat list screen as exactly one of three states: loading, loaded chats, or an
 * error message.
 */
package com.talririx.org.ui.chats

import com.talririx.org.data.api.dto.ChatDto

sealed class ChatListUiState {
    data object Loading : ChatListUiState()
    data class Success(val chats: List<ChatDto>) : ChatListUiState()
    data class Error(val message: String) : ChatListUiState()
}
