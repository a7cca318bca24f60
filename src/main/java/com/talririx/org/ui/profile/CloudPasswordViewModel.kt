/*
 * Drives the cloud password screen: it reads whether a password is already enabled and its hint
 * into uiState, collects the user's input in formState, and validates and submits that input. The
 * status is loaded on creation and by loadStatus. save acts only once uiState is Ready, and its
 * enabled flag chooses between changing the existing password, which needs the old one, and
 * setting a first one. Each field edit clears any shown error, and save reports validation or
 * repository failures through formState.error and success through isSaved.
 */
package com.talririx.org.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.userMessage
import com.talririx.org.data.repository.CloudPasswordRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class CloudPasswordViewModel @Inject constructor(
    private val passwordRepository: CloudPasswordRepository,
) : ViewModel() {

    /**
     * Starts as Loading so the screen shows progress until the first getStatus call started from
     * init finishes.
     */
    private val _uiState = MutableStateFlow<CloudPasswordUiState>(CloudPasswordUiState.Loading)
    val uiState: StateFlow<CloudPasswordUiState> = _uiState.asStateFlow()

    private val _formState = MutableStateFlow(CloudPasswordFormState())
    val formState: StateFlow<CloudPasswordFormState> = _formState.asStateFlow()

    init {
        loadStatus()
    }

    fun loadStatus() {
        viewModelScope.launch {
            _uiState.value = CloudPasswordUiState.Loading
            try {
                val response = passwordRepository.getStatus()
                _uiState.value = CloudPasswordUiState.Ready(
                    enabled = response.enabled,
                    currentHint = response.hint,
                )
                // Prefills the editable hint with the stored one, turning a null hint into an
                // empty field; the other form fields are kept.
                _formState.value = _formState.value.copy(hint = response.hint.orEmpty())
            } catch (e: Exception) {
                // On failure only uiState changes, so formState keeps what the user typed and
                // calling loadStatus again retries.
                _uiState.value = CloudPasswordUiState.Error(
                    e.userMessage("Не удалось получить статус"),
                )
            }
        }
    }

    /**
     * Clearing error on every edit removes a stale message as soon as the user changes any field.
     */
    fun onOldPasswordChange(value: String) {
        _formState.value = _formState.value.copy(oldPassword = value, error = null)
    }

    fun onNewPasswordChange(value: String) {
        _formState.value = _formState.value.copy(newPassword = value, error = null)
    }

    fun onConfirmPasswordChange(value: String) {
        _formState.value = _formState.value.copy(confirmPassword = value, error = null)
    }

    fun onHintChange(value: String) {
        _formState.value = _formState.value.copy(hint = value, error = null)
    }

    fun save() {
        val ui = _uiState.value
        // Without a loaded status it is unknown whether to set or change the password, so save
        // does nothing while Loading or Error.
        if (ui !is CloudPasswordUiState.Ready) return
        val form = _formState.value
        // Checks run in this order and stop at the first failure, so only one message shows; e.g.
        // "abcdefgh" passes the length check but fails the uppercase one, while "Abcdefg1" passes
        // all three rules.
        if (form.newPassword.length < 8) {
            _formState.value = form.copy(error = "Пароль минимум 8 символов")
            return
        }
        if (form.newPassword.none { it.isUpperCase() }) {
            _formState.value = form.copy(error = "Пароль должен содержать хотя бы одну заглавную букву")
            return
        }
        if (form.newPassword.none { it.isDigit() }) {
            _formState.value = form.copy(error = "Пароль должен содержать хотя бы одну цифру")
            return
        }
        if (form.newPassword != form.confirmPassword) {
            _formState.value = form.copy(error = "Пароли не совпадают")
            return
        }
        // The current password is required only when one is already enabled; for a first-time set
        // it is ignored.
        if (ui.enabled && form.oldPassword.isBlank()) {
            _formState.value = form.copy(error = "Введите текущий пароль")
            return
        }

        viewModelScope.launch {
            // form is the value captured before launch, so this and the later updates are built
            // from it rather than from the live formState.
            _formState.value = form.copy(isLoading = true, error = null)
            try {
                // The hint is trimmed and sent as null when nothing remains; e.g. "  " becomes
                // null and " cat " becomes "cat".
                val hint = form.hint.trim().takeIf { it.isNotBlank() }
                if (ui.enabled) {
                    passwordRepository.changePassword(form.oldPassword, form.newPassword, hint)
                } else {
                    passwordRepository.setPassword(form.newPassword, hint)
                }
                // isSaved is set only here, after the repository call returned without throwing.
                _formState.value = form.copy(isLoading = false, isSaved = true)
            } catch (e: Exception) {
                _formState.value = form.copy(
                    isLoading = false,
                    error = e.userMessage("Не удалось сохранить пароль"),
                )
            }
        }
    }
}
