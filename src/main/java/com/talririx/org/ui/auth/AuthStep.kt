/*
 * Draws one screen of the sign-in flow, which the login, code and cloud-password screens each fill
 * from their own view model state. The caller owns the field text and the loading and error flags,
 * so this layout keeps no state of its own. The keyboard's Done action and the button both call
 * the same onSubmit. Optional header and footer slots let each step add its own content above the
 * intro and below the button.
 */
package com.talririx.org.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Lucide
import com.talririx.org.ui.theme.talririx

/**
 * The layout every sign-in step shares: a top bar with back ([title] null: none, the form centred),
 * [header], an intro, one field and its button, then [footer].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AuthStep(
    title: String?,
    onBack: () -> Unit,
    intro: String,
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType,
    supportingText: String?,
    isError: Boolean,
    button: String,
    isLoading: Boolean,
    onSubmit: () -> Unit,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    header: @Composable ColumnScope.() -> Unit = {},
    footer: @Composable ColumnScope.() -> Unit = {},
) {
    // Colours come from the app's own theme extension rather than the Material colour scheme, so
    // the scaffold background and the intro text share one palette.
    val palette = MaterialTheme.talririx
    // With a null title the top bar slot stays empty, so there is no back button, and the login
    // screen can pass a no-op for onBack.
    Scaffold(
        containerColor = palette.background,
        topBar = {
            if (title != null) TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Lucide.ArrowLeft, contentDescription = "Назад") }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = if (title == null) Arrangement.spacedBy(16.dp, Alignment.CenterVertically) else Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // header and footer run in the column's scope, so anything a caller adds there gets
            // the same 16 dp spacing and centring as the built-in items; the login screen puts its
            // app name here.
            header()
            Text(intro, color = palette.textSecondary, textAlign = TextAlign.Center)
            // The field is single line. supportingText is passed as null when there is no message,
            // so no text slot is drawn under the field. isError only recolours the field, which
            // lets a caller show a plain hint in that slot without the error look. ImeAction.Done
            // together with onDone makes the keyboard's Done key submit exactly like the button.
            OutlinedTextField(
                value = value,
                onValueChange = onValueChange,
                label = { Text(label) },
                singleLine = true,
                visualTransformation = visualTransformation,
                isError = isError,
                supportingText = supportingText?.let { { Text(it) } },
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onSubmit() }),
                modifier = Modifier.fillMaxWidth(),
            )
            // While isLoading the button is disabled and shows a 20 dp spinner in place of its
            // label, so a second tap on it cannot start another request.
            Button(onClick = onSubmit, enabled = !isLoading, modifier = Modifier.fillMaxWidth()) {
                if (isLoading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                else Text(button)
            }
            // The code screen places its resend button in this slot, below the main button.
            footer()
        }
    }
}
