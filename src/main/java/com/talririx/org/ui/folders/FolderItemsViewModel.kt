/*
 * Loads one folder, chosen by the saved-state id, along with every chat, and publishes the result
 * through uiState. Query edits and chat toggles only act when the state is Success. toggleChat
 * reads its folder snapshot from that state. After a change succeeds, it writes the new folder
 * back and tells FoldersChangedBus. togglingChatId marks the chat whose request is in flight, so a
 * new toggle is refused until it clears.
 */
package com.talririx.org.ui.folders

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.FoldersChangedBus
import com.talririx.org.core.userMessage
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class FolderItemsViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
    private val foldersChangedBus: FoldersChangedBus,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The id comes from the navigation arguments. If it is absent, checkNotNull throws
     * IllegalStateException while the ViewModel is being built.
     */
    private val folderId: String = checkNotNull(savedStateHandle.get<String>("folderId")) {
        "folderId argument missing"
    }

    private val _uiState = MutableStateFlow<FolderItemsUiState>(FolderItemsUiState.Loading)
    val uiState: StateFlow<FolderItemsUiState> = _uiState.asStateFlow()

    /** id чата, для которого сейчас идёт toggle-запрос (чтобы заблокировать клик). */
    private val _togglingChatId = MutableStateFlow<String?>(null)
    val togglingChatId: StateFlow<String?> = _togglingChatId.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            // Every call, including a retry, first goes back to Loading. If two loads overlap,
            // whichever finishes last decides the state.
            _uiState.value = FolderItemsUiState.Loading
            try {
                val folders = chatRepository.getFolders()
                // An unknown id makes error() throw IllegalStateException, which the catch below
                // turns into an Error state.
                val folder = folders.find { it.id == folderId }
                    ?: error("Папка не найдена")
                val chats = chatRepository.getChats()
                _uiState.value = FolderItemsUiState.Success(folder, chats)
            } catch (e: Exception) {
                _uiState.value = FolderItemsUiState.Error(e.userMessage("Не удалось загрузить"))
            }
        }
    }

    fun onQueryChange(value: String) {
        // While loading or after an error, typed text is dropped instead of stored.
        val cur = _uiState.value as? FolderItemsUiState.Success ?: return
        _uiState.value = cur.copy(query = value)
    }

    fun toggleChat(chat: ChatDto) {
        val cur = _uiState.value as? FolderItemsUiState.Success ?: return
        // A toggle is refused while another chat's request is still marked as pending.
        if (_togglingChatId.value != null) return
        // Membership counts only items of type "chat" whose id matches. It is decided from the
        // snapshot taken before launching.
        val inFolder = cur.folder.items.any { it.type == "chat" && it.id == chat.id }
        viewModelScope.launch {
            _togglingChatId.value = chat.id
            try {
                if (inFolder) {
                    chatRepository.removeChatFromFolder(cur.folder.id, chat.id)
                    val newItems = cur.folder.items.filterNot {
                        it.type == "chat" && it.id == chat.id
                    }
                    // Removal rebuilds the list locally. Adding, in contrast, uses the folder that
                    // the repository returns.
                    _uiState.value = cur.copy(folder = cur.folder.copy(items = newItems))
                } else {
                    val updated = chatRepository.addChatToFolder(cur.folder.id, chat.id)
                    _uiState.value = cur.copy(folder = updated)
                }
                // Other listeners are notified only after the repository call succeeds.
                foldersChangedBus.notifyChanged()
            } catch (e: Exception) {
                // On failure the error is only logged, so the screen keeps its previous folder.
                Log.e("Talririx", "toggleChat failed: ${e.userMessage()}")
            } finally {
                // Clearing this in finally unlocks clicks again, even when the request failed.
                _togglingChatId.value = null
            }
        }
    }
}
