/*
 * Backs a screen that lists login sessions and lets the user end one session or every non-current
 * one. The list loads from the repository when the view model is created. The UI watches uiState
 * (Loading, Success with the list, or Error with a message) and terminating. Terminations edit the
 * cached Success list in place instead of reloading it.
 */
package com.talririx.org.ui.profile

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.userMessage
import com.talririx.org.data.api.dto.SessionDto
import com.talririx.org.data.repository.SessionsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SessionsViewModel @Inject constructor(
    private val sessionsRepository: SessionsRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow<SessionsUiState>(SessionsUiState.Loading)
    val uiState: StateFlow<SessionsUiState> = _uiState.asStateFlow()

    // Key of the session currently being terminated
    private val _terminating = MutableStateFlow<String?>(null)
    val terminating: StateFlow<String?> = _terminating.asStateFlow()

    init { loadSessions() }

    fun loadSessions() {
        viewModelScope.launch {
            // Each call resets to Loading so a retry after Error shows progress, and any exception
            // becomes Error with the fallback text passed to userMessage.
            _uiState.value = SessionsUiState.Loading
            try {
                val sessions = sessionsRepository.getSessions()
                _uiState.value = SessionsUiState.Success(sessions)
            } catch (e: Exception) {
                _uiState.value = SessionsUiState.Error(
                    e.userMessage("Не удалось загрузить сессии")
                )
            }
        }
    }

    /**
     * Terminates a single session and removes it from the list.
     */
    fun terminate(key: String) {
        viewModelScope.launch {
            _terminating.value = key
            try {
                // The card is removed only after this call returns, and only if the state is still
                // Success; if a reload has set Loading, nothing is filtered.
                sessionsRepository.terminateSession(key)
                // Remove the terminated card from the loaded list
                (_uiState.value as? SessionsUiState.Success)?.sessions?.let { sessions ->
                    _uiState.value = SessionsUiState.Success(sessions.filter { it.key != key })
                }
            } catch (e: Exception) {
                // A failure is only logged, so the card stays and the UI gets no error state.
                Log.e("Talririx", "terminateSession failed: ${e.message}")
            } finally {
                // This runs on success or failure, so terminating always returns to null.
                _terminating.value = null
            }
        }
    }

    /** Terminates all sessions except the one marked as current. */
    fun terminateAllOthers() {
        viewModelScope.launch {
            val current = _uiState.value as? SessionsUiState.Success ?: return@launch
            // A Success holding a null list ends the bulk action without any repository call.
            val sessions = current.sessions ?: return@launch
            // Calls run one after another, and a failed call is logged without stopping the rest.
            sessions.filter { !it.isCurrent }.forEach { s ->
                try { sessionsRepository.terminateSession(s.key) }
                catch (e: Exception) {
                    Log.e("Talririx", "terminate ${s.key} failed: ${e.message}")
                }
            }
            // The list keeps only the current sessions even if some calls failed; with four
            // sessions and one failure, one card remains.
            _uiState.value = SessionsUiState.Success(sessions.filter { it.isCurrent })
        }
    }
}
