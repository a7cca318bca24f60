/*
 * Opens the support chat through ChatRepository and hands the result or a user-facing error text
 * to caller-supplied callbacks. A boolean StateFlow marks the time a request is running, so the
 * screen can show progress and ignore repeated taps.
 */
package com.talririx.org.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.userMessage
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AboutViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
) : ViewModel() {

    /**
     * True from coroutine start until the request finishes or fails.
     */
    private val _openingSupport = MutableStateFlow(false)
    val openingSupport: StateFlow<Boolean> = _openingSupport.asStateFlow()

    /**
     * Открывает чат с поддержкой и передаёт [ChatDto] в [onSuccess].
     * При ошибке передаёт текст для пользователя в [onError].
     */
    fun openSupportChat(onSuccess: (ChatDto) -> Unit, onError: (String) -> Unit) {
        // Returns at once while an earlier request is still marked as running, so no second
        // request starts.
        if (_openingSupport.value) return
        viewModelScope.launch {
            _openingSupport.value = true
            try {
                val chat = chatRepository.getSupportChat()
                onSuccess(chat)
            } catch (e: Exception) {
                onError(e.userMessage("Не удалось открыть чат с поддержкой"))
            } finally {
                // Reset in finally so the flag clears after success and after failure alike.
                _openingSupport.value = false
            }
        }
    }
}
