/*
 * Shows the cloud-password step: it asks the view model for the hint for this e-mail, masks the
 * entry, and on submit hands the e-mail and onLoggedIn to verifyPassword.
 */
package com.talririx.org.ui.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.hilt.navigation.compose.hiltViewModel

@Composable
fun PasswordScreen(
    email: String,
    onLoggedIn: () -> Unit,
    onBack: () -> Unit,
    viewModel: PasswordViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    // Keyed on email, so the hint is requested when the screen first composes and again only if
    // the e-mail argument changes, not on every recomposition.
    LaunchedEffect(email) { viewModel.loadHint(email) }
    // An error replaces the hint in the supporting slot, and only an error sets isError. A hint of
    // "кот", for example, shows as "Подсказка: кот" in normal colours.
    AuthStep(
        title = "Облачный пароль",
        onBack = onBack,
        intro = "Аккаунт защищён облачным паролем. Введите его, чтобы войти.",
        value = state.password,
        onValueChange = viewModel::onPasswordChange,
        label = "Пароль",
        keyboardType = KeyboardType.Password,
        supportingText = state.errorMessage ?: state.hint?.let { "Подсказка: $it" },
        isError = state.errorMessage != null,
        button = "Войти",
        isLoading = state.isLoading,
        onSubmit = { viewModel.verifyPassword(email, onLoggedIn) },
        visualTransformation = PasswordVisualTransformation(),
    )
}
