/*
 * Holds the folder-items screen's state: loading, an error message, or the loaded folder with all
 * chats and a search query.
 */
package com.talririx.org.ui.folders

import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.FolderDto

sealed class FolderItemsUiState {
    data object Loading : FolderItemsUiState()
    data class Error(val message: String) : FolderItemsUiState()
    data class Success(
        val folder: FolderDto,
        val allChats: List<ChatDto>,
        val query: String = "",
    ) : FolderItemsUiState()
}
