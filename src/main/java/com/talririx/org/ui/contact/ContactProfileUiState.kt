/*
 * What the contact profile screen shows: a spinner while loading, the loaded public profile, or an
 * error message.
 */
package com.talririx.org.ui.contact

import com.talririx.org.data.api.dto.PublicProfileDto

sealed class ContactProfileUiState {
    data object Loading : ContactProfileUiState()
    data class Success(val user: PublicProfileDto) : ContactProfileUiState()
    data class Error(val message: String) : ContactProfileUiState()
}
