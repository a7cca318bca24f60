/*
 * An add-contact form. It collects the ViewModel's state, prefills editable first and last names
 * from viewModel.name, and shows the avatar and username. Submitting calls viewModel.addContact.
 * The state drives the form: Loading disables the button and shows a spinner, Error shows its
 * message, and Success triggers onClose through a LaunchedEffect.
 */
package com.talririx.org.ui.contact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.talririx.org.core.toFullUrl
import com.talririx.org.ui.components.Avatar
import com.talririx.org.ui.theme.talririx

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddContactScreen(
    onBack: () -> Unit,
    onClose: () -> Unit,
    viewModel: AddContactViewModel = hiltViewModel(),
) {
    // Every comparison below reads this collected value, so the UI follows each emission from the
    // ViewModel.
    val state by viewModel.state.collectAsState()
    // The name from the route is split into first and last name at its first space.
    var firstName by remember { mutableStateOf(viewModel.name.substringBefore(' ')) }
    // The "" default gives an empty last name when there is no space. "Anna Maria Lee" gives
    // "Anna" and "Maria Lee", and "Anna" gives "Anna" and "". A leading space, as in " Anna",
    // gives an empty first name, which disables the button. Plain remember means edits are lost if
    // the activity is recreated.
    var lastName by remember { mutableStateOf(viewModel.name.substringAfter(' ', "")) }
    val palette = MaterialTheme.talririx
    // Keyed on state, so it runs on every state change. Only a change to Success closes the
    // screen.
    LaunchedEffect(state) { if (state is AddContactState.Success) onClose() }
    Scaffold(
        containerColor = palette.background,
        topBar = {
            TopAppBar(
                title = { Text("Новый контакт", color = palette.text) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад", tint = palette.text) } },
            )
        },
    ) { padding ->
        Column(
            Modifier.padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The initials come from the route's full name, not from the edited fields.
            Avatar(name = viewModel.name, avatarUrl = viewModel.avatar.toFullUrl(), size = 96)
            // The username line is shown only when it is non-null.
            viewModel.username?.let { Text("@$it", color = palette.textSecondary) }
            OutlinedTextField(firstName, { firstName = it }, Modifier.fillMaxWidth(), label = { Text("Имя") }, singleLine = true)
            OutlinedTextField(lastName, { lastName = it }, Modifier.fillMaxWidth(), label = { Text("Фамилия") }, singleLine = true)
            (state as? AddContactState.Error)?.let { Text(it.message, color = palette.danger) }
            // The button needs a non-blank first name and no request in flight, which blocks a
            // second submit while one is running. The last name may be empty.
            Button(
                onClick = { viewModel.addContact(firstName, lastName) },
                enabled = firstName.isNotBlank() && state !is AddContactState.Loading,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // While loading, a small spinner replaces the button label.
                if (state is AddContactState.Loading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                else Text("Добавить")
            }
        }
    }
}
