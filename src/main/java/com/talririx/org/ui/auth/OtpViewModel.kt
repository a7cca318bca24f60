/*
 * Verifies the e-mailed code, saves the session, then asks whether a cloud password is still
 * required and calls one of two callbacks. The code is trimmed as it is typed, and an empty code
 * fails locally without a request. resend reuses sendOtp and does not touch the loading flag.
 */
package com.talririx.org.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.userMessage
import com.talririx.org.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class OtpUiState(
    val code: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val resent: Boolean = false,
)

/**
 * Второй шаг входа: код из письма. Сессия сохраняется здесь: шаг облачного пароля
 * восстанавливает ключи уже авторизованными запросами.
 */
@HiltViewModel
class OtpViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(OtpUiState())
    val uiState: StateFlow<OtpUiState> = _uiState.asStateFlow()

    fun onCodeChange(value: String) {
        // Trimming on every edit means a pasted " 123456 " is stored and sent as "123456"; each
        // edit also clears the error.
        _uiState.update { it.copy(code = value.trim(), errorMessage = null) }
    }

    /**
     * The e-mail comes from the screen rather than from state. saveSession runs before
     * checkPasswordRequired and before either callback, and loading is cleared before navigating.
     */
    fun verify(email: String, onNeedPassword: () -> Unit, onLoggedIn: () -> Unit) {
        val code = _uiState.value.code
        if (code.isEmpty()) {
            _uiState.update { it.copy(errorMessage = "Введите код") }
            return
        }
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                val resp = authRepository.verifyOtp(email, code)
                // A false success is always shown as "Неверный код", whatever the server's
                // message; sendOtp failures, by contrast, show the server's text.
                if (!resp.success) {
                    _uiState.update { it.copy(isLoading = false, errorMessage = "Неверный код") }
                    return@launch
                }
                authRepository.saveSession(resp)
                val needPassword = authRepository.checkPasswordRequired(email).required
                _uiState.update { it.copy(isLoading = false) }
                if (needPassword) onNeedPassword() else onLoggedIn()
            } catch (e: Exception) {
                // An exception from any of the three calls lands here with the "Неверный код"
                // fallback, and the user stays on this step.
                _uiState.update { it.copy(isLoading = false, errorMessage = e.userMessage("Неверный код")) }
            }
        }
    }

    fun resend(email: String) {
        viewModelScope.launch {
            try {
                val resp = authRepository.sendOtp(email)
                // resent follows the latest result, so a failed resend turns the confirmation
                // label back off and shows the error instead.
                _uiState.update { it.copy(resent = resp.success, errorMessage = if (resp.success) null else resp.message ?: "Не удалось отправить код") }
            } catch (e: Exception) {
                _uiState.update { it.copy(errorMessage = e.userMessage("Не удалось отправить код")) }
            }
        }
    }
}
