/*
 * Holds the chats offered as group participants and the set of user ids picked from them. Loading
 * starts once on creation. It keeps only private chats that have another user, and reports
 * progress and failures through separate flows. toggle swaps in a new immutable set each time, so
 * every change emits a fresh value to collectors.
 */
package com.talririx.org.ui.newgroup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class NewGroupParticipantsViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
) : ViewModel() {

    private val _chats = MutableStateFlow<List<ChatDto>>(emptyList())
    val chats: StateFlow<List<ChatDto>> = _chats

    private val _selectedUserIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedUserIds: StateFlow<Set<String>> = _selectedUserIds

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading

    private val _errorMsg = MutableStateFlow<String?>(null)
    val errorMsg: StateFlow<String?> = _errorMsg

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            try {
                // Group chats and private chats without another user are dropped, so every
                // remaining entry has a user id that toggle can use.
                _chats.value = chatRepository.getChats()
                    .filter { it.type == "private" && it.otherUserId != null }
            } catch (e: Exception) {
                // A later successful load does not reset this value.
                _errorMsg.value = e.message
            } finally {
                _loading.value = false
            }
        }
    }

    fun toggle(userId: String) {
        // With {"a"} selected, toggle("a") gives {} and toggle("b") gives {"a","b"}.
        _selectedUserIds.value = if (userId in _selectedUserIds.value) {
            _selectedUserIds.value - userId
        } else {
            _selectedUserIds.value + userId
        }
    }
}
