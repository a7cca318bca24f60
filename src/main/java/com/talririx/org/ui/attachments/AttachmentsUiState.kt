/*
 * Loading, Success with the fetched messages, or Error carrying the text the attachments screen
 * shows.
 */
package com.talririx.org.ui.attachments

import com.talririx.org.data.api.dto.MessageDto

sealed class AttachmentsUiState {
    data object Loading : AttachmentsUiState()
    data class Success(val messages: List<MessageDto>) : AttachmentsUiState()
    data class Error(val message: String) : AttachmentsUiState()
}
