package com.talririx.org.ui.newgroup

import com.talririx.org.data.api.dto.ChatDto

/** The group creation request's lifecycle, as ScheduleCallCreationState for scheduled calls. */
sealed class NewGroupCreationState {
    data object Idle : NewGroupCreationState()
    data object Loading : NewGroupCreationState()
    /**
     * Carries the created chat. The settings screen navigates when this state arrives.
     */
    data class Success(val chat: ChatDto) : NewGroupCreationState()
    data class Error(val message: String) : NewGroupCreationState()
}
