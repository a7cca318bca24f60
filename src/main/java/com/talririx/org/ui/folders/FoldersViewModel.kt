/*
 * Loads the user's folders and all chats into a screen state as soon as the view model is created,
 * and keeps the folder list current as folders are created, renamed and deleted. Each change first
 * waits for the repository call, then edits the loaded Success state in memory rather than
 * reloading, then signals FoldersChangedBus. Short messages for the user go to a separate nullable
 * toast flow, which the UI clears by calling consumeToast.
 */
package com.talririx.org.ui.folders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.FoldersChangedBus
import com.talririx.org.core.userMessage
import com.talririx.org.data.api.dto.FolderDto
import com.talririx.org.data.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class FoldersViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
    private val foldersChangedBus: FoldersChangedBus,
) : ViewModel() {

    /**
     * Starts as Loading, so collectors see the loading state before the first fetch started in
     * init finishes.
     */
    private val _uiState = MutableStateFlow<FoldersUiState>(FoldersUiState.Loading)
    val uiState: StateFlow<FoldersUiState> = _uiState.asStateFlow()

    /**
     * Holds at most one pending message, and a new one overwrites any that was not yet consumed;
     * because StateFlow skips equal values, the same text set twice without consumeToast in
     * between is emitted only once.
     */
    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _uiState.value = FoldersUiState.Loading
            // Folders and chats are fetched one after the other, and a failure in either call
            // yields Error, dropping anything already fetched.
            try {
                val folders = chatRepository.getFolders()
                val chats = chatRepository.getChats()
                _uiState.value = FoldersUiState.Success(folders, chats)
            } catch (e: Exception) {
                _uiState.value = FoldersUiState.Error(
                    e.userMessage("Не удалось загрузить папки"),
                )
            }
        }
    }

    fun createFolder(name: String, emoji: String) {
        // A blank name is rejected before any coroutine or repository call starts.
        if (name.isBlank()) {
            _toast.value = "Название не может быть пустым"
            return
        }
        viewModelScope.launch {
            try {
                val folder = chatRepository.createFolder(name, emoji)
                appendFolder(folder)
                foldersChangedBus.notifyChanged()
                _toast.value = "Папка создана"
            } catch (e: Exception) {
                _toast.value = e.userMessage("Не удалось создать папку")
            }
        }
    }

    fun renameFolder(folderId: String, newName: String, newEmoji: String) {
        viewModelScope.launch {
            try {
                // Unlike create and delete, a successful rename sets no toast.
                val updated = chatRepository.updateFolder(folderId, newName, newEmoji)
                replaceFolder(updated)
                foldersChangedBus.notifyChanged()
            } catch (e: Exception) {
                _toast.value = e.userMessage("Не удалось обновить папку")
            }
        }
    }

    fun deleteFolder(folderId: String) {
        viewModelScope.launch {
            try {
                chatRepository.deleteFolder(folderId)
                removeFolder(folderId)
                foldersChangedBus.notifyChanged()
                _toast.value = "Папка удалена"
            } catch (e: Exception) {
                _toast.value = e.userMessage("Не удалось удалить папку")
            }
        }
    }

    fun consumeToast() {
        _toast.value = null
    }

    private fun appendFolder(folder: FolderDto) {
        // When the state is Loading or Error, the change is not shown locally and only appears
        // after the next load.
        val current = _uiState.value as? FoldersUiState.Success ?: return
        _uiState.value = current.copy(folders = current.folders + folder)
    }

    private fun replaceFolder(folder: FolderDto) {
        val current = _uiState.value as? FoldersUiState.Success ?: return
        _uiState.value = current.copy(
            folders = current.folders.map { if (it.id == folder.id) folder else it },
        )
    }

    private fun removeFolder(folderId: String) {
        val current = _uiState.value as? FoldersUiState.Success ?: return
        _uiState.value = current.copy(
            folders = current.folders.filter { it.id != folderId },
        )
    }
}
