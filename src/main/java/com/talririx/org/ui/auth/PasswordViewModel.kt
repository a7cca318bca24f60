package com.talririx.org.ui.auth

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.repository.AuthRepository
import com.talririx.org.data.repository.KeysRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel для Password-экрана.
 *
 * Flow:
 * 1. [loadHint] → обновляет `uiState.hint`.
 * 2. [verifyPassword] → проверка пароля на сервере.
 * 3. При успехе — восстановление E2E ключей из резервной копии, регистрация устройства
 *    и миграция облачного пароля, затем [verifyPassword]'s `onSuccess`.
 */
@HiltViewModel
class PasswordViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val keysRepository: KeysRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(PasswordUiState())
    val uiState: StateFlow<PasswordUiState> = _uiState.asStateFlow()

    /**
     * Подгружает `hint` из `checkPasswordRequired`. Ошибка не критична.
     */
    fun loadHint(email: String) {
        viewModelScope.launch {
            try {
                val resp = authRepository.checkPasswordRequired(email)
                _uiState.value = _uiState.value.copy(hint = resp.hint)
            } catch (e: Exception) {
                // подсказка не критична — пользователь всё равно вводит пароль руками
            }
        }
    }

    fun onPasswordChange(value: String) {
        // Any edit clears the previous error, so the message refers only to the last attempt.
        _uiState.value = _uiState.value.copy(password = value, errorMessage = null)
    }

    /**
     * Проверяет облачный пароль и восстанавливает E2E ключи.
     *
     * - [email] — адрес пользователя.
     * - [onSuccess] — вызывается после успешной проверки и восстановления ключей.
     */
    fun verifyPassword(email: String, onSuccess: () -> Unit) {
        // The password is read once before launching, so edits made while the request runs do not
        // change what is checked.
        val pwd = _uiState.value.password
        if (pwd.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "Введите пароль")
            return
        }
        // The error is cleared at the start so a stale message is not shown while the check is in
        // progress.
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        viewModelScope.launch {
            try {
                val response = authRepository.verifyPassword(email, pwd)
                if (!response.success) {
                    // Неверный пароль: показываем сообщение сервера и, если есть, новую подсказку
                    _uiState.value = _uiState.value.copy(
                        hint = response.hint ?: _uiState.value.hint,
                        isLoading = false,
                        errorMessage = response.message ?: "Неверный пароль"
                    )
                    return@launch
                }

                // A failure here leaves the user on the screen even though the server accepted the
                // password, so onSuccess is not reached without the key backup.
                try {
                    // Restore: ключи из облачной резервной копии
                    val restored = keysRepository.restoreFromBackup(pwd)
                    // False is not an error: the device keeps the keys it already has, and
                    // registration and migration are skipped.
                    if (!restored) {
                        Log.w("Talririx", "⚠️ Ключи из копии не применены (её нет или она устарела) — оставляем то, что уже есть на устройстве")
                    } else {
                        Log.i("Talririx", "✅ E2E ключи восстановлены из backup")
                        // 💬 Регистрируем это устройство на сервере
                        val registered = keysRepository.registerCurrentDevice()
                        if (registered) {
                            Log.i("Talririx", "✅ Устройство зарегистрировано на сервере")
                        } else {
                            Log.w("Talririx", "⚠️ Не удалось зарегистрировать устройство")
                        }
                        // Runs only after a successful restore; if it throws, the catch below
                        // reports the backup as unreadable.
                        keysRepository.migrateCloudPasswordIfNeeded(pwd)
                    }
                } catch (e: Exception) {
                    Log.e("Talririx", "Не удалось восстановить E2E ключи: " + e.message)
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = "Пароль принят, но резервную копию ключей открыть не удалось. Попробуйте ещё раз — без неё переписка останется недоступной."
                    )
                    return@launch
                }

                // Loading is cleared before the callback, which may navigate away from the screen.
                _uiState.value = _uiState.value.copy(isLoading = false)
                onSuccess()
            } catch (e: Exception) {
                // This catches failures from the server check itself; key errors are handled in
                // the inner block.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.message ?: "Ошибка проверки"
                )
            }
        }
    }
}
