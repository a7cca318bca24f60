/*
 * The chat folders screen. It collects uiState and a one-shot toast message from FoldersViewModel,
 * and keeps local state for three dialogs: create, rename (the folder being renamed) and delete
 * (the folder being deleted). Success lists one row per folder. A row opens the folder's contents,
 * or stores itself in dialog state; the dialog's confirm clears that state, then calls
 * createFolder, renameFolder or deleteFolder. Every resume after the first reloads the folders.
 */
package com.talririx.org.ui.folders

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.composables.icons.lucide.FolderPlus
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pencil
import com.composables.icons.lucide.Trash2
import com.talririx.org.data.api.dto.FolderDto
import com.talririx.org.ui.theme.talririx

/** Папки чатов: список, создание, переименование, удаление; тап открывает состав папки. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FoldersScreen(
    onBack: () -> Unit,
    onFolderClick: (folderId: String) -> Unit,
    viewModel: FoldersViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    // A nullable message that is shown once and then handed back through consumeToast.
    val toast by viewModel.toast.collectAsState()
    val context = LocalContext.current
    val palette = MaterialTheme.talririx
    // Each dialog is shown only while its state is true or non-null. These are plain remember, so
    // an open dialog is lost if the activity is recreated.
    var creating by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf<FolderDto?>(null) }
    var deleting by remember { mutableStateOf<FolderDto?>(null) }

    // Shown again after another screen (a folder's chats), the folders are read again; init loads the first time.
    var shownBefore by rememberSaveable { mutableStateOf(false) }
    // The flag is saveable, so it survives recreation: the first ON_RESUME only sets it, and every
    // later one calls load(). A resume after rotation therefore also reloads, while the
    // ViewModel's init load does not run again.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { if (shownBefore) viewModel.load() else shownBefore = true }

    // Keyed on toast, so it runs whenever the value changes. A null value does nothing. After the
    // Toast is shown, consumeToast tells the ViewModel it was displayed.
    LaunchedEffect(toast) {
        toast?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show(); viewModel.consumeToast() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Папки", fontWeight = FontWeight.Bold) },
                navigationIcon = { BackIconContent(onBack) },
                actions = {
                    IconButton(onClick = { creating = true }) { Icon(Lucide.FolderPlus, contentDescription = "Новая папка") }
                },
            )
        },
    ) { padding ->
        when (val s = state) {
            // Loading shows a centered spinner inside the Scaffold padding.
            FoldersUiState.Loading -> Box(Modifier.fillMaxSize().padding(padding), Alignment.Center) { CircularProgressIndicator() }
            is FoldersUiState.Error -> Column(
                Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(s.message)
                // Retry calls the same load() used on resume.
                Button(onClick = viewModel::load) { Text("Повторить") }
            }
            is FoldersUiState.Success -> LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                // An empty list shows a single placeholder item instead of rows.
                if (s.folders.isEmpty()) item {
                    Text("Папок пока нет", color = palette.textSecondary, modifier = Modifier.padding(16.dp))
                }
                // Keyed by folder id, which must be unique within the list.
                items(s.folders, key = { it.id }) { folder ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onFolderClick(folder.id) }.padding(start = 16.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the text all spare width and pushes the action buttons
                        // to the end.
                        Column(Modifier.weight(1f)) {
                            Text("${folder.emoji} ${folder.name}", color = palette.text)
                            // Counts only items of type "chat", the same filter FolderItemsScreen
                            // uses to mark chats as in the folder.
                            Text("Чатов: ${folder.items.count { it.type == "chat" }}", color = palette.textSecondary, style = MaterialTheme.typography.bodySmall)
                        }
                        // Папки по умолчанию («Все», «Личные») не редактируются.
                        if (!folder.isDefault) {
                            // These buttons only store the folder in state. The dialogs at the
                            // bottom do the work.
                            IconButton(onClick = { renaming = folder }) { Icon(Lucide.Pencil, contentDescription = "Переименовать") }
                            IconButton(onClick = { deleting = folder }) { Icon(Lucide.Trash2, contentDescription = "Удалить") }
                        }
                    }
                }
            }
        }
    }

    // The create dialog starts with an empty name and the 📁 emoji. Confirm closes it before
    // calling createFolder.
    if (creating) FolderDialog("Новая папка", "", "📁", onDismiss = { creating = false }) { name, emoji ->
        creating = false
        viewModel.createFolder(name, emoji)
    }
    // The rename dialog is prefilled with the folder's current name and emoji, and the id captured
    // here is what renameFolder receives.
    renaming?.let { folder ->
        FolderDialog("Переименовать папку", folder.name, folder.emoji, onDismiss = { renaming = null }) { name, emoji ->
            renaming = null
            viewModel.renameFolder(folder.id, name, emoji)
        }
    }
    // Only the confirm button calls deleteFolder. Dismissing or Cancel just clears the state.
    deleting?.let { folder ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            title = { Text("Удалить папку «${folder.name}»?") },
            text = { Text("Чаты останутся в списке чатов.") },
            confirmButton = { TextButton(onClick = { deleting = null; viewModel.deleteFolder(folder.id) }) { Text("Удалить") } },
            dismissButton = { TextButton(onClick = { deleting = null }) { Text("Отмена") } },
        )
    }
}

/**
 * A dialog with emoji and name fields. Its initial values seed the fields and it hands trimmed
 * values to onConfirm. It has no validation of its own.
 */
@Composable
private fun FolderDialog(
    title: String,
    initialName: String,
    initialEmoji: String,
    onDismiss: () -> Unit,
    onConfirm: (name: String, emoji: String) -> Unit,
) {
    // remember has no key, so the initial values are read only on first composition. Each caller
    // shows the dialog under a condition, so it leaves composition when closed and is seeded again
    // on every open.
    var name by remember { mutableStateOf(initialName) }
    var emoji by remember { mutableStateOf(initialEmoji) }
    // Save has no enabled check, so a blank name or emoji reaches onConfirm as an empty string
    // after trimming.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The emoji field is free text. Only trimming is applied, when saving.
                OutlinedTextField(emoji, { emoji = it }, label = { Text("Эмодзи") }, singleLine = true)
                OutlinedTextField(name, { name = it }, label = { Text("Название") }, singleLine = true)
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(name.trim(), emoji.trim()) }) { Text("Сохранить") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
    )
}
