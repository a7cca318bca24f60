/*
 * Shows the code step for the given e-mail, wiring the field to OtpViewModel and adding a resend
 * button below the form.
 */
package com.talririx.org.ui.auth

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * The view model chooses between onNeedPassword and onLoggedIn once the code is accepted; onBack
 * is reached from the top bar's arrow.
 */
@Composable
fun OtpScreen(
    email: String,
    onNeedPassword: () -> Unit,
    onLoggedIn: () -> Unit,
    onBack: () -> Unit,
    viewModel: OtpViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    AuthStep(
        title = "Код подтверждения",
        onBack = onBack,
        intro = "Мы отправили код на $email",
        value = state.code,
        onValueChange = viewModel::onCodeChange,
        label = "Код",
        keyboardType = KeyboardType.Number,
        supportingText = state.errorMessage,
        isError = state.errorMessage != null,
        button = "Подтвердить",
        isLoading = state.isLoading,
        onSubmit = { viewModel.verify(email, onNeedPassword, onLoggedIn) },
        footer = {
            TextButton(onClick = { viewModel.resend(email) }, enabled = !state.isLoading) {
                // The resend button is disabled during verification. Its label switches after a
                // successful resend and switches back if a later resend fails.
                Text(if (state.resent) "Код отправлен ещё раз" else "Отправить код ещё раз")
            }
        },
    )
}
