package com.talririx.org.ui.auth

/**
 * UI-состояние для [PasswordViewModel].
 *
 * Поля:
 * - [password] — текущее значение поля ввода.
 * - [hint] — подсказка к паролю из `checkPasswordRequired`.
 * - [isLoading] / [errorMessage] — состояние проверки пароля.
 */
data class PasswordUiState(
    val password: String = "",
    val hint: String? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
