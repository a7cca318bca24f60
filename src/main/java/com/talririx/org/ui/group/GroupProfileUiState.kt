/*
 * Holds the group profile screen state: loading, a loaded chat, or an error message.
 */
package com.talririx.org.ui.group

import com.talririx.org.data.api.dto.ChatDto

sealed class GroupProfileUiState {
    data object Loading : GroupProfileUiState()
    data class Success(val chat: ChatDto) : GroupProfileUiState()
    data class Error(val message: String) : GroupProfileUiState()
}
