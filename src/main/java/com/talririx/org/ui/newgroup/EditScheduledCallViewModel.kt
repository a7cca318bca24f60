package com.talririx.org.ui.newgroup

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.userMessage
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.RepeatDto
import com.talririx.org.data.api.dto.ScheduledCallDto
import com.talririx.org.data.api.dto.UpdateScheduledCallRequest
import com.talririx.org.data.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Loads the scheduled call of the chat in the route and saves the edited one. */
@HiltViewModel
class EditScheduledCallViewModel @Inject constructor(
    private val apiService: ApiService,
    private val chatRepository: ChatRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The chat id comes from the route. When it is missing it is empty, no chat matches, and "call
     * not found" is shown.
     */
    val chatId: String = savedStateHandle["chatId"] ?: ""

    private val _call = MutableStateFlow<ScheduledCallDto?>(null)
    val call: StateFlow<ScheduledCallDto?> = _call

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading

    private val _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    init { load() }

    /**
     * No single-call request is used. The call is looked up in the full chat list and read from
     * its chat.
     */
    fun load() {
        viewModelScope.launch {
            _loading.value = true
            try {
                _call.value = chatRepository.getChats().firstOrNull { it.id == chatId }?.scheduledCall
                if (_call.value == null) _error.value = "Звонок не найден"
            } catch (e: Exception) {
                _error.value = e.userMessage("Не удалось загрузить звонок")
            } finally {
                _loading.value = false
            }
        }
    }

    fun save(
        title: String,
        startAtIso: String,
        durationMinutes: Int,
        repeatEnabled: Boolean,
        repeatMode: String?,
        weekdays: List<Int>,
        onSaved: () -> Unit,
    ) {
        // The same checks as creating a call.
        val cleanTitle = title.trim()
        if (cleanTitle.isBlank()) {
            _error.value = "Введите название"
            return
        }
        // Weekly repeat needs at least one day. Daily repeat ignores the weekdays.
        if (repeatEnabled && repeatMode == "weekly" && weekdays.isEmpty()) {
            _error.value = "Выберите хотя бы один день недели"
            return
        }
        // A tap while a save is running is ignored. The field checks above still run and can set
        // an error.
        if (_saving.value) return
        _saving.value = true
        _error.value = null
        viewModelScope.launch {
            try {
                // Mode is sent only when repeat is on, and weekdays only for weekly repeat. For
                // example, daily with days {1, 3} sends an empty list.
                val resp = apiService.updateScheduledCall(
                    chatId,
                    UpdateScheduledCallRequest(
                        title = cleanTitle,
                        startAt = startAtIso,
                        durationMinutes = durationMinutes,
                        repeat = RepeatDto(
                            enabled = repeatEnabled,
                            mode = if (repeatEnabled) repeatMode else null,
                            weekdays = if (repeatEnabled && repeatMode == "weekly") weekdays else emptyList(),
                        ),
                    ),
                )
                if (resp.success) {
                    // The server's version is stored before onSaved runs.
                    _call.value = resp.scheduledCall
                    onSaved()
                } else {
                    _error.value = "Не удалось сохранить звонок"
                }
            } catch (e: Exception) {
                Log.e("Talririx", "updateScheduledCall failed", e)
                _error.value = e.userMessage("Ошибка")
            } finally {
                _saving.value = false
            }
        }
    }
}
