/*
 * Stages of a creation request: not started, in progress, succeeded with the resulting chat, or
 * failed with a message.
 */
package com.talririx.org.ui.newgroup

import com.talririx.org.data.api.dto.ChatDto

sealed class ScheduleCallCreationState {
    data object Idle : ScheduleCallCreationState()
    data object Loading : ScheduleCallCreationState()
    data class Success(val chat: ChatDto) : ScheduleCallCreationState()
    data class Error(val message: String) : ScheduleCallCreationState()
}
