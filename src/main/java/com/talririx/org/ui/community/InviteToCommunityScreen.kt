/*
 * Compose screen for inviting chats into a community: the user picks chats from a list, can copy
 * an invite link, and sends the invites. The top-level composable collects the view model's chats,
 * selected, sending, done and errorMsg flows. Each list row gets the model and the current
 * selection set. The send button calls send(), a true done value navigates back, and each new
 * errorMsg is shown in a snackbar.
 */
package com.talririx.org.ui.community

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InviteToCommunityScreen(onBack: () -> Unit, model: InviteToCommunityViewModel = hiltViewModel()) {
    val chats by model.chats.collectAsState()
    val selected by model.selected.collectAsState()
    val sending by model.sending.collectAsState()
    val done by model.done.collectAsState()
    val errorMsg by model.errorMsg.collectAsState()
    val clipboard = LocalClipboardManager.current
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on done, so the effect reruns on every change but calls onBack only when the value is
    // true, including when the screen is composed with done already true.
    LaunchedEffect(done) { if (done) onBack() }
    // Keyed on errorMsg, so repeating the same message does not show it again. A new message
    // cancels the suspended showSnackbar call and shows the new text.
    LaunchedEffect(errorMsg) { errorMsg?.let { snackbarHostState.showSnackbar(it) } }

    Scaffold(
        topBar = { TopAppBar(title = { InviteToCommunityTitle(model) }, navigationIcon = { InviteBackIcon(onBack = onBack) }) },
        bottomBar = {
            Column {
                // Writes model.link to the clipboard as unstyled text; nothing on screen confirms
                // the copy.
                OutlinedButton(onClick = { clipboard.setText(AnnotatedString(model.link)) }, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
                    InviteLinkLabel()
                }
                // Enabled only with at least one chat selected and no send running, so send()
                // cannot be triggered twice while sending is true.
                Button(onClick = { model.send() }, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), enabled = selected.isNotEmpty() && !sending) {
                    SendButtonContent(sending, selected)
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { inner ->
        LazyColumn(Modifier.padding(inner).fillMaxSize()) {
            // Rows are keyed by chat id, so ids must be unique or LazyColumn throws; keys also
            // keep each row tied to its chat when the list changes.
            items(chats, key = { it.id }) { chat -> InviteChatRow(chat = chat, model = model, selected = selected) }
        }
    }
}

@Composable
private fun InviteToCommunityTitle(model: InviteToCommunityViewModel) {
    Column {
        Text("Пригласить в сообщество")
        // The second title line shows the community name in the smaller label style.
        Text(model.communityName, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun InviteBackIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад") }
}

@Composable
private fun InviteLinkLabel() {
    Text("Скопировать ссылку")
}

@Composable
private fun SendButtonContent(sending: Boolean, selected: Set<String>) {
    // While sending, an 18dp spinner replaces the label; otherwise the label shows the selection
    // size, e.g. 3 for three chosen chats.
    if (sending) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
    else Text("Отправить (${selected.size})")
}
