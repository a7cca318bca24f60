package com.talririx.org.ui.newgroup

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.talririx.org.ui.theme.talririx

/**
 * Edits the scheduled call of the chat in the route. [onEdit] runs only after the server accepts
 * the save.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditScheduledCallScreen(
    onBack: () -> Unit,
    onEdit: () -> Unit,
    viewModel: EditScheduledCallViewModel = hiltViewModel(),
) {
    val call by viewModel.call.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val saving by viewModel.saving.collectAsState()
    val error by viewModel.error.collectAsState()
    val palette = MaterialTheme.talririx
    Scaffold(
        containerColor = palette.background,
        topBar = {
            TopAppBar(
                title = { Text("Изменить звонок", color = palette.text) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад", tint = palette.text) } },
            )
        },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // This local copy lets the null check smart-cast, which the delegated property can't
            // do.
            val loaded = call
            when {
                loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                // This shows when loading failed or no call was found. The button carries the
                // error text, and tapping it reloads.
                loaded == null -> Button(onClick = viewModel::load, modifier = Modifier.align(Alignment.Center)) {
                    Text(error ?: "Повторить")
                }
                // Keyed on the call's id so the fields are filled once the call has loaded.
                else -> androidx.compose.runtime.key(loaded.id) {
                    // After a save, the call is replaced with the server's copy under the same id,
                    // so the typed fields are kept.
                    ScheduledCallForm(
                        initial = loaded,
                        error = error,
                        busy = saving,
                        submitLabel = "Сохранить",
                        onSubmit = { title, startAt, minutes, repeat, mode, days ->
                            viewModel.save(title, startAt, minutes, repeat, mode, days, onSaved = onEdit)
                        },
                    )
                }
            }
        }
    }
}
