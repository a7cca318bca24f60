/*
 * Sealed states for the forward screen; Success carries the chat list plus selection, in-progress
 * and finished flags, which default to empty or false.
 */
package com.talririx.org.ui.forward

import com.talririx.org.data.api.dto.ChatDto

sealed class ForwardUiState {
    data object Loading : ForwardUiState()
    data class Error(val message: String) : ForwardUiState()
    data class Success(
        val chats: List<ChatDto>,
        val selectedChatIds: Set<String> = emptySet(),
        val isForwarding: Boolean = false,
        val isDone: Boolean = false,
    ) : ForwardUiState()
}
