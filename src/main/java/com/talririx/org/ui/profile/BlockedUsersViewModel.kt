/*
 * Holds the blocked-users list state, loaded at construction and on each loadBlocked call, and the
 * id of the user being unblocked. unblock toggles the block through the repository and, when the
 * user ends up unblocked, filters them out of the current Success list without reloading.
 */
package com.talririx.org.ui.profile

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.userMessage
import com.talririx.org.data.repository.BlockedUsersRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class BlockedUsersViewModel @Inject constructor(
    private val blockedUsersRepository: BlockedUsersRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow<BlockedUsersUiState>(BlockedUsersUiState.Loading)
    val uiState: StateFlow<BlockedUsersUiState> = _uiState.asStateFlow()

    /** Id of the user currently being unblocked, or null. */
    private val _unblockingId = MutableStateFlow<String?>(null)
    val unblockingId: StateFlow<String?> = _unblockingId.asStateFlow()

    init { loadBlocked() }

    fun loadBlocked() {
        viewModelScope.launch {
            _uiState.value = BlockedUsersUiState.Loading
            try {
                val users = blockedUsersRepository.getBlocked()
                _uiState.value = BlockedUsersUiState.Success(users)
            } catch (e: Exception) {
                // Any exception from getBlocked ends in Error, with text built by userMessage from
                // the exception and the given string.
                _uiState.value = BlockedUsersUiState.Error(e.userMessage("Не удалось загрузить список"))
            }
        }
    }

    fun unblock(userId: String) {
        viewModelScope.launch {
            _unblockingId.value = userId
            try {
                val nowBlocked = blockedUsersRepository.toggleBlock(userId)
                // The result is read as the block state after toggling; while it is true nothing
                // changes locally.
                if (!nowBlocked) {
                    // Actually unblocked — drop the row locally
                    val current = _uiState.value
                    // Outside Success, for example while a reload runs, the list is left as it is.
                    if (current is BlockedUsersUiState.Success) {
                        _uiState.value = BlockedUsersUiState.Success(
                            current.users.filter { it.id != userId }
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e("Talririx", "unblock failed: ${e.message}")
            } finally {
                // Runs on success and failure alike, so unblockingId is reset once the call ends.
                _unblockingId.value = null
            }
        }
    }
}
