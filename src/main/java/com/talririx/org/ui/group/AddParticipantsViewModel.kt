/*
 * Backs a screen that adds users to an existing group chat. On creation it loads every chat,
 * offers private chats that have another user as candidates, and records which users are still
 * active in the chat named by the saved "chatId" argument. The screen toggles user ids into a
 * selection set. addSelected then sends them with a group key rotation built for the combined
 * member list, and after a 409 it reloads the chats and retries. Loading, saving and done flags
 * are exposed as StateFlows for the screen to observe.
 */
package com.talririx.org.ui.group

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.AddParticipantRequest
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.GroupKeyRotationRequest
import com.talririx.org.data.repository.ChatRepository
import com.talririx.org.data.repository.KeysRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

@HiltViewModel
class AddParticipantsViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
    private val apiService: ApiService,
    private val keysRepository: KeysRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * checkNotNull throws at construction if the navigation argument is absent, so the rest of the
     * class can treat chatId as always present.
     */
    val chatId: String = checkNotNull(savedStateHandle["chatId"])

    private val _chats = MutableStateFlow<List<ChatDto>>(emptyList())
    val chats: StateFlow<List<ChatDto>> = _chats

    private val _existingUserIds = MutableStateFlow<Set<String>>(emptySet())
    val existingUserIds: StateFlow<Set<String>> = _existingUserIds

    private val _selectedUserIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedUserIds: StateFlow<Set<String>> = _selectedUserIds

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading

    private val _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving

    private val _done = MutableStateFlow(false)
    val done: StateFlow<Boolean> = _done

    /**
     * Snapshot of the target chat used to build key rotations. It is replaced by load and by each
     * 409 refresh, and it is null when no chat has a matching id.
     */
    private var currentChat: ChatDto? = null

    init { load() }

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            try {
                val all = chatRepository.getChats()
                // Candidates are only private chats with a non-null otherUserId.
                _chats.value = all.filter { it.type == "private" && it.otherUserId != null }
                currentChat = all.find { it.id == chatId }
                // Active members are participants whose leftAt is null, and entries without a user
                // are dropped. For example, A (active) and B (left) give {A}.
                _existingUserIds.value = currentChat?.participants
                    ?.filter { it.leftAt == null }
                    ?.mapNotNull { it.user?.id }
                    ?.toSet() ?: emptySet()
            } catch (_: Exception) {
            } finally {
                // Errors from getChats are swallowed above, so earlier list values stay. The
                // finally block still ends the loading state.
                _loading.value = false
            }
        }
    }

    fun toggle(userId: String) {
        // Sets are replaced rather than mutated, so the StateFlow emits. For example, toggling "a"
        // on {"a"} gives {}, and toggling "b" then gives {"b"}.
        _selectedUserIds.value = if (userId in _selectedUserIds.value) {
            _selectedUserIds.value - userId
        } else {
            _selectedUserIds.value + userId
        }
    }

    fun addSelected() {
        val ids = _selectedUserIds.value.toList()
        // Because saving is set before the launch, a second tap while a request is running returns
        // here without sending a duplicate.
        if (ids.isEmpty() || _saving.value) return
        _saving.value = true
        viewModelScope.launch {
            // Retry on 409 Conflict after refreshing the chat
            var attempt = 0
            var succeeded = false
            // attempt only grows on a 409 while it is below 2. That allows at most three requests,
            // and a third 409 falls through to the log and break.
            while (attempt < 3) {
                try {
                    val chat = currentChat
                    val currentIds = chat?.participants
                        ?.filter { it.leftAt == null }
                        ?.mapNotNull { it.user?.id } ?: emptyList()
                    val cachedGroupKeyRotation =
                        chat?.let { keysRepository.buildGroupKeyRotation(it, currentIds + ids) }
                    val groupKeyRotation = cachedGroupKeyRotation
                        ?: GroupKeyRotationRequest()

                    apiService.addParticipant(
                        chatId,
                        AddParticipantRequest(
                            userIds = ids,
                            expectedVersion = groupKeyRotation.expectedVersion,
                            newEncryptedGroupKeys = groupKeyRotation.newEncryptedGroupKeys,
                        )
                    )
                    succeeded = true
                    break  // success
                } catch (e: HttpException) {
                    // A 409 means the chat changed on the server; the participant list and version
                    // are reloaded so the next attempt rebuilds the rotation against current
                    // state. If the refresh itself throws, the failure is logged and the loop ends.
                    if (e.code() == 409 && attempt < 2) {
                        attempt++
                        // Refresh participant list and retry
                        val updated = try {
                            chatRepository.getChats()
                        } catch (re: Exception) {
                            Log.e("Talririx", "addSelected failed", re)
                            break
                        }
                        // If the refreshed list no longer contains the chat, currentChat becomes
                        // null and the retry uses the default rotation.
                        currentChat = updated.find { it.id == chatId }
                        continue
                    }
                    Log.e("Talririx", "addSelected failed", e)
                    break
                } catch (e: Exception) {
                    Log.e("Talririx", "addSelected failed", e)
                    break
                }
            }
            // Saving is reset on every exit path, and the selection is kept, so the user can try
            // again.
            _saving.value = false
            // Done is set only when the add succeeded, so the screen stays open after a failure.
            if (succeeded) _done.value = true
        }
    }
}
