/*
 * Models the folders screen as loading, a loaded pair of folder and chat lists, or an error
 * message.
 */
package com.talririx.org.ui.folders

import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.FolderDto

sealed class FoldersUiState {
    data object Loading : FoldersUiState()

    data class Success(
        val folders: List<FolderDto>,
        val allChats: List<ChatDto>,
    ) : FoldersUiState()

    data class Error(val message: String) : FoldersUiState()
}
