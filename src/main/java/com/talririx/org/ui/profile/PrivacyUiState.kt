/*
 * Holds the three states of the privacy screen: loading, loaded settings, or an error text.
 */
package com.talririx.org.ui.profile

import com.talririx.org.data.api.dto.PrivacyDto

sealed class PrivacyUiState {
    data object Loading : PrivacyUiState()
    data class Success(val privacy: PrivacyDto) : PrivacyUiState()
    data class Error(val message: String) : PrivacyUiState()
}
