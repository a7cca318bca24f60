package com.talririx.org.ui.profile

/**
 * Cloud password status: loading, ready with an enabled flag and optional hint, or an error.
 */
sealed class CloudPasswordUiState {
    data object Loading : CloudPasswordUiState()
    data class Ready(val enabled: Boolean, val currentHint: String? = null) : CloudPasswordUiState()
    data class Error(val message: String) : CloudPasswordUiState()
}
