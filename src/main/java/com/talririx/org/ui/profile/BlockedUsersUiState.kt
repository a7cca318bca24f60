/*
 * Three states of the blocked-users list: loading, a loaded list of users, or an error message.
 */
package com.talririx.org.ui.profile

import com.talririx.org.data.api.dto.BlockedUserDto

sealed class BlockedUsersUiState {
    data object Loading : BlockedUsersUiState()
    data class Success(val users: List<BlockedUserDto>) : BlockedUsersUiState()
    data class Error(val message: String) : BlockedUsersUiState()
}
