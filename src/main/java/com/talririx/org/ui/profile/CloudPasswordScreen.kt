package com.talririx.org.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.talririx.org.ui.components.SwipeToGoBack

/**
 * Sets the cloud password, or changes it (the current one first) when one is set; goes back once
 * the server has stored it.
 */
@Composable
fun CloudPasswordScreen(
    onBack: () -> Unit,
    viewModel: CloudPasswordViewModel = hiltViewModel(),
) {
    val uiState = viewModel.uiState.collectAsState()
    val form by viewModel.formState.collectAsState()
    LaunchedEffect(form.isSaved) { if (form.isSaved) onBack() }
    SwipeToGoBack(onBack = onBack) {
        Scaffold(topBar = { CloudPasswordTopBar(uiState, onBack)() }) { padding ->
            when (val s = uiState.value) {
                CloudPasswordUiState.Loading -> LoadingBox(padding)
                is CloudPasswordUiState.Error -> ErrorRetry(s.message, CloudPasswordLoadStatusRef(viewModel), padding)
                is CloudPasswordUiState.Ready -> Column(
                    Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
                ) {
                    if (s.enabled) PasswordField(form.oldPassword, CloudPasswordOldPasswordChangeRef(viewModel), "Текущий пароль")
                    PasswordField(form.newPassword, CloudPasswordNewPasswordChangeRef(viewModel), "Новый пароль")
                    PasswordField(form.confirmPassword, CloudPasswordConfirmPasswordChangeRef(viewModel), "Повторите пароль")
                    OutlinedTextField(
                        value = form.hint,
                        onValueChange = CloudPasswordHintChangeRef(viewModel),
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Подсказка") },
                        singleLine = true,
                    )
                    form.error?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                    Spacer(Modifier.height(16.dp))
                    Button(onClick = CloudPasswordSaveRef(viewModel), enabled = !form.isLoading, modifier = Modifier.fillMaxWidth()) {
                        if (form.isLoading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text("Сохранить")
                    }
                }
            }
        }
    }
}

@Composable
private fun PasswordField(value: String, onValueChange: (String) -> Unit, label: String) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        label = { Text(label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
    )
}
