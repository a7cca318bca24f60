/*
 * Holds the e-mail step's state in one StateFlow: the field text, a loading flag and an error
 * message. An init read fills in the last saved address, edits clear the error, and sendCode
 * validates locally before asking the repository for a code.
 */
package com.talririx.org.ui.auth

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.userMessage
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class LoginUiState(
    val email: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)

/**
 * Первый шаг входа: e-mail (подставляется последний использованный) → код на почту.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val userPreferences: UserPreferences,
) : ViewModel() {

    /**
     * Every change goes through update, which applies atomically, so the init prefill and the
     * user's edits cannot overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Only the first stored value is read, so later changes to the saved address never
            // touch the field.
            val last = userPreferences.lastEmail.first()
            // Only fills an untouched field, so typing before the read finishes is kept.
            if (!last.isNullOrBlank()) _uiState.update { if (it.email.isEmpty()) it.copy(email = last) else it }
        }
    }

    /**
     * Editing clears any error, so a stale message does not stay under a field that has changed.
     */
    fun onEmailChange(value: String) {
        _uiState.update { it.copy(email = value, errorMessage = null) }
    }

    fun sendCode(onSent: (String) -> Unit) {
        val email = _uiState.value.email.trim()
        val error = when {
            email.isEmpty() -> "Введите e-mail"
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> "Некорректный e-mail"
            else -> null
        }
        if (error != null) {
            _uiState.update { it.copy(errorMessage = error) }
            return
        }
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                val resp = authRepository.sendOtp(email)
                // When success is false, the server's message is shown, or the fallback if the
                // server sent none. onSent runs only on success, and only after loading has been
                // cleared.
                _uiState.update { it.copy(isLoading = false, errorMessage = if (resp.success) null else resp.message ?: "Не удалось отправить код") }
                if (resp.success) onSent(email)
            } catch (e: Exception) {
                // Exceptions are turned into text by userMessage with the same fallback, and
                // loading is cleared here too so the button comes back.
                _uiState.update { it.copy(isLoading = false, errorMessage = e.userMessage("Не удалось отправить код")) }
            }
        }
    }
}
