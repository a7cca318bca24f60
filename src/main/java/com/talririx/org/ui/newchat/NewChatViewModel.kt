package com.talririx.org.ui.newchat

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.toFullUrl
import com.talririx.org.core.userMessage
import com.talririx.org.data.api.dto.SearchUserDto
import com.talririx.org.data.repository.ChatRepository
import com.talririx.org.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** Finds users by name or username and opens (creates) the private chat with the chosen one. */
@OptIn(FlowPreview::class)
@HiltViewModel
class NewChatViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val chatRepository: ChatRepository,
) : ViewModel() {

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query

    private val _results = MutableStateFlow<List<SearchUserDto>>(emptyList())
    val results: StateFlow<List<SearchUserDto>> = _results

    private val _searching = MutableStateFlow(false)
    val searching: StateFlow<Boolean> = _searching

    private val _creatingForUserId = MutableStateFlow<String?>(null)
    val creatingForUserId: StateFlow<String?> = _creatingForUserId

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    init {
        viewModelScope.launch {
            // The search waits 300 ms after the last change. Trimming before distinctUntilChanged
            // means "ab" and "ab " send only one request. collectLatest cancels a running search
            // when a newer query arrives.
            _query.debounce(300).map { it.trim() }.distinctUntilChanged().collectLatest { search(it) }
        }
    }

    fun onQueryChange(value: String) {
        _query.value = value
    }

    private suspend fun search(query: String) {
        // As in the chat list's search, fewer than 2 characters clear the results without a request.
        if (query.length < 2) {
            _results.value = emptyList()
            return
        }
        _searching.value = true
        try {
            _results.value = userRepository.searchUsers(query)
            _error.value = null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("Talririx", "searchUsers failed: ${e.userMessage()}")
            _results.value = emptyList()
            _error.value = e.userMessage("Не удалось выполнить поиск")
        } finally {
            // Reset on success, failure and cancellation alike. A newer search sets the flag
            // again.
            _searching.value = false
        }
    }

    /**
     * Opens or creates the private chat with [user] and hands the result to [onReady]. Calls made
     * while another open is in progress are ignored. Name, avatar and peer id fall back to the
     * search result when the chat omits them.
     */
    fun openChat(
        user: SearchUserDto,
        onReady: (chatId: String, name: String, avatar: String?, otherUserId: String) -> Unit,
    ) {
        if (_creatingForUserId.value != null) return
        _creatingForUserId.value = user.id
        viewModelScope.launch {
            try {
                val chat = chatRepository.createPrivateChat(user.id)
                onReady(
                    chat.id,
                    chat.displayName ?: user.name,
                    (chat.displayAvatar ?: user.avatar).toFullUrl(),
                    chat.otherUserId ?: user.id,
                )
            } catch (e: Exception) {
                _error.value = e.userMessage("Не удалось открыть чат")
            } finally {
                // Cleared in finally, so a failure re-enables the rows.
                _creatingForUserId.value = null
            }
        }
    }
}
