/*
 * Holds the profile screen states: loading, a loaded user, or an error text.
 */
package com.talririx.org.ui.profile

import com.talririx.org.data.api.dto.UserDto

sealed class ProfileUiState {
    data object Loading : ProfileUiState()
    data class Success(val user: UserDto) : ProfileUiState()
    data class Error(val message: String) : ProfileUiState()
}
