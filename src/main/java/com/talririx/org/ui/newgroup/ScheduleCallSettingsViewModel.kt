/*
 * Validates a form for scheduling a call, sends it through ApiService and reports progress in a
 * StateFlow that the screen observes. Participant ids come from the "participantIds" saved-state
 * argument, a comma-separated string, and are parsed once when the model is built. Each call to
 * create ends in one of two ways: it sets Error at once without a request, or it sets Loading and
 * then, after the network call, Success or Error.
 */
package com.talririx.org.ui.newgroup

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.CreateScheduledCallRequest
import com.talririx.org.data.api.dto.RepeatDto
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ScheduleCallSettingsViewModel @Inject constructor(
    private val apiService: ApiService,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * A missing argument becomes "", which splits to [""] and is then filtered out, so the list is
     * empty; "a,,b" gives [a, b].
     */
    val participantIds: List<String> =
        (savedStateHandle.get<String>("participantIds") ?: "")
            .split(",")
            .filter { it.isNotBlank() }

    private val _state = MutableStateFlow<ScheduleCallCreationState>(ScheduleCallCreationState.Idle)
    val state: StateFlow<ScheduleCallCreationState> = _state

    fun create(
        title: String,
        startAtIso: String,
        durationMinutes: Int,
        repeatEnabled: Boolean,
        repeatMode: String?,
        weekdays: List<Int>,
    ) {
        // A title of only spaces trims to "" and is rejected before any request is made; the
        // trimmed text is what gets sent.
        val cleanTitle = title.trim()
        if (cleanTitle.isBlank()) {
            _state.value = ScheduleCallCreationState.Error("Введите название")
            return
        }
        if (participantIds.isEmpty()) {
            _state.value = ScheduleCallCreationState.Error("Нужен хотя бы один участник")
            return
        }
        // Only "weekly" mode needs weekdays, and other repeat modes pass this check with an empty
        // list.
        if (repeatEnabled && repeatMode == "weekly" && weekdays.isEmpty()) {
            _state.value = ScheduleCallCreationState.Error("Выберите хотя бы один день недели")
            return
        }

        // Loading is set before the coroutine starts, so observers see it while the request is in
        // flight.
        _state.value = ScheduleCallCreationState.Loading
        viewModelScope.launch {
            try {
                // When repeat is off, the mode is sent as null, and weekdays go only with weekly
                // mode, so earlier selections in the form are not sent.
                val resp = apiService.createScheduledCall(
                    CreateScheduledCallRequest(
                        title = cleanTitle,
                        startAt = startAtIso,
                        durationMinutes = durationMinutes,
                        repeat = RepeatDto(
                            enabled = repeatEnabled,
                            mode = if (repeatEnabled) repeatMode else null,
                            weekdays = if (repeatEnabled && repeatMode == "weekly") weekdays else emptyList(),
                        ),
                        participants = participantIds,
                    ),
                )
                // A response without the success flag gets a generic message, while Success
                // carries the returned chat.
                if (resp.success) {
                    _state.value = ScheduleCallCreationState.Success(resp.chat)
                } else {
                    _state.value = ScheduleCallCreationState.Error("Не удалось запланировать звонок")
                }
            } catch (e: Exception) {
                Log.e("Talririx", "createScheduledCall failed", e)
                // The exception text is shown when present, otherwise a short fallback; the full
                // error goes to the log.
                _state.value = ScheduleCallCreationState.Error(e.message ?: "Ошибка")
            }
        }
    }
}
