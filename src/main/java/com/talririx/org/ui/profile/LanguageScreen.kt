package com.talririx.org.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The app's language; Russian is the only one its texts exist in. */
@Composable
fun LanguageScreen(onBack: () -> Unit) {
    SettingsScaffold("Язык", onBack) { padding ->
        Column(Modifier.padding(padding)) {
            SettingsCard {
                SettingsRow("Русский") { RadioButton(selected = true, onClick = null) }
            }
        }
    }
}
