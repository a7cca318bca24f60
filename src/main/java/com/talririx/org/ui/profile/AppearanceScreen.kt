package com.talririx.org.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel

/** Light or dark theme; the choice is stored in the preferences the app's theme reads. */
@Composable
fun AppearanceScreen(
    onBack: () -> Unit,
    viewModel: AppearanceViewModel = hiltViewModel(),
) {
    val dark by viewModel.isDarkTheme.collectAsState(initial = false)
    SettingsScaffold("Оформление", onBack) { padding ->
        Column(Modifier.padding(padding)) {
            SettingsLabel("ТЕМА")
            SettingsCard {
                listOf("Светлая" to false, "Тёмная" to true).forEach { (label, value) ->
                    SettingsRow(label, onClick = { viewModel.setDarkTheme(value) }) {
                        RadioButton(selected = dark == value, onClick = null)
                    }
                }
            }
        }
    }
}
