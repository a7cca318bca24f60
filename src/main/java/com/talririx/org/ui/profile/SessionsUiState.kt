/*
 * Models the sessions screen as one of three states: loading, a loaded list of sessions, or an
 * error message.
 */
package com.talririx.org.ui.profile

import com.talririx.org.data.api.dto.SessionDto

sealed class SessionsUiState {
    data object Loading : SessionsUiState()
    data class Success(val sessions: List<SessionDto>) : SessionsUiState()
    data class Error(val message: String) : SessionsUiState()
}
