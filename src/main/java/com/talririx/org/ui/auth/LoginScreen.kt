/*
 * Shows the first sign-in step: the e-mail field bound to LoginViewModel's state, with the app
 * name drawn as a header above it.
 */
package com.talririx.org.ui.auth

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import com.talririx.org.ui.theme.talririx

/**
 * onNavigateToOtp receives the trimmed e-mail, and only after the server reports that the code was
 * sent; validation and network errors stay on this screen as the field's supporting text.
 */
@Composable
fun LoginScreen(
    onNavigateToOtp: (email: String) -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    // title is null, so the form is centred vertically with no top bar, and the no-op onBack is
    // never reached.
    AuthStep(
        title = null,
        onBack = {},
        intro = "Введите e-mail — мы пришлём код для входа",
        value = state.email,
        onValueChange = viewModel::onEmailChange,
        label = "E-mail",
        keyboardType = KeyboardType.Email,
        supportingText = state.errorMessage,
        isError = state.errorMessage != null,
        button = "Получить код",
        isLoading = state.isLoading,
        onSubmit = { viewModel.sendCode(onNavigateToOtp) },
        header = {
            Text("Talririx", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold, color = MaterialTheme.talririx.text)
        },
    )
}
