/*
 * Creates a group chat from participant ids passed as a navigation argument, reporting progress
 * through one state flow. create first checks the name and the participant list, setting Error
 * without any network call if either check fails. Otherwise it sets Loading, builds the initial
 * group keys, and sends a create-chat request. That request ends in Success with the returned chat
 * or in Error.
 */
package com.talririx.org.ui.newgroup

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.CreateChatRequest
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.repository.KeysRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class NewGroupSettingsViewModel @Inject constructor(
    private val apiService: ApiService,
    private val keysRepository: KeysRepository,
    private val tokenStorage: TokenStorage,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Parsed once from a comma-separated string. "a,,b" gives [a, b], and a missing argument gives
     * an empty list, which create rejects.
     */
    val participantIds: List<String> = (savedStateHandle.get<String>("participantIds") ?: "")
        .split(",")
        .filter { it.isNotBlank() }

    private val _state = MutableStateFlow<NewGroupCreationState>(NewGroupCreationState.Idle)
    val state: StateFlow<NewGroupCreationState> = _state

    fun create(name: String, description: String?) {
        val trimmed = name.trim()
        if (trimmed.isBlank()) {
            _state.value = NewGroupCreationState.Error("Введите название")
            return
        }
        if (participantIds.isEmpty()) {
            _state.value = NewGroupCreationState.Error("Нужен хотя бы один участник")
            return
        }
        // Loading is set synchronously, before the coroutine starts, so collectors see it right
        // after the call returns.
        _state.value = NewGroupCreationState.Loading
        viewModelScope.launch {
            try {
                // Group keys are built for the selected participants plus the current user
                val myUserId = tokenStorage.getUserId()
                // distinct keeps the current user from being keyed twice when they are already
                // selected. With no stored user id, keys cover only the selected ids.
                val allParticipants = if (myUserId != null) {
                    (participantIds + myUserId).distinct()
                } else {
                    participantIds
                }
                val keys = keysRepository.buildInitialGroupKeys(allParticipants)
                // A blank or whitespace-only description is sent as null rather than as an empty
                // string.
                val cleanDescription = description?.trim()?.takeIf { it.isNotBlank() }
                val response = apiService.createChat(
                    CreateChatRequest(
                        type = "group",
                        participants = participantIds,
                        name = trimmed,
                        description = cleanDescription,
                        encryptedGroupKeys = keys,
                    )
                )
                // An unsuccessful response shows a fixed message, and any chat it carries is
                // ignored.
                if (!response.success) {
                    _state.value = NewGroupCreationState.Error("Не удалось создать группу")
                    return@launch
                }
                _state.value = NewGroupCreationState.Success(response.chat)
            } catch (e: Exception) {
                Log.e("Talririx", "createGroup failed", e)
                // Exceptions that have no message fall back to a generic text.
                _state.value = NewGroupCreationState.Error(e.message ?: "Ошибка")
            }
        }
    }
}
