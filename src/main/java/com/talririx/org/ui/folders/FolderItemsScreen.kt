/*
 * The folder contents screen. It collects uiState and togglingChatId from FolderItemsViewModel and
 * renders Loading, Error with a retry button, or Success. In Success it builds the set of chat ids
 * in the folder and a list filtered by the query, then shows a search field over a LazyColumn of
 * rows. The query lives in the ViewModel's state: typing goes through QueryChangeAction, and each
 * new state re-filters the list on recomposition.
 */
package com.talririx.org.ui.folders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.talririx.org.data.api.dto.ChatDto

/** Состав папки: все чаты с отметкой «в папке»; тап добавляет чат в папку или убирает из неё. */
@Composable
fun FolderItemsScreen(
    onBack: () -> Unit,
    viewModel: FolderItemsViewModel = hiltViewModel(),
) {
    // Kept as a State without delegation. The when below binds uiState.value to a local, so smart
    // casts work on it.
    val uiState = viewModel.uiState.collectAsState()
    // The id of the chat whose toggle request is running, or null.
    val togglingChatId by viewModel.togglingChatId.collectAsState()
    Scaffold(topBar = { TopAppBarContent(uiState, onBack) }) { padding ->
        when (val state = uiState.value) {
            FolderItemsUiState.Loading -> Box(Modifier.fillMaxSize().padding(padding), Alignment.Center) {
                CircularProgressIndicator()
            }
            is FolderItemsUiState.Error -> Column(
                Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(state.message)
                Button(onClick = LoadAction(viewModel)) { Text("Повторить") }
            }
            is FolderItemsUiState.Success -> {
                // Recomputed only when the folder object changes. Only items of type "chat" count,
                // so items chat a, user b, chat c give {a, c}.
                val chatIdsInFolder = remember(state.folder) {
                    state.folder.items.filter { it.type == "chat" }.map { it.id }.toSet()
                }
                // The query is trimmed for filtering but shown untrimmed in the field. A blank
                // query shows every chat.
                val q = state.query.trim()
                // The match is a case-insensitive substring of displayName, then name, so "wo"
                // matches "Work". A chat with neither name matches only the empty query.
                val chats = if (q.isEmpty()) state.allChats
                else state.allChats.filter { (it.displayName ?: it.name ?: "").contains(q, ignoreCase = true) }
                // Remembered per ViewModel, so rows receive the same handler instance across
                // recompositions.
                val onToggle = remember(viewModel) { ToggleChatHandler(viewModel) }
                Column(Modifier.fillMaxSize().padding(padding)) {
                    // The trailing button clears the query through onQueryChange("").
                    OutlinedTextField(
                        value = state.query,
                        onValueChange = QueryChangeAction(viewModel),
                        placeholder = { Text("Поиск чатов") },
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                        trailingIcon = { ClearQueryButton(state.query) { viewModel.onQueryChange("") } },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    )
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Rows are keyed by chat id, so they keep their state when filtering moves
                        // them. LazyColumn rejects duplicate keys, so ids in chats must be unique.
                        items(
                            count = chats.size,
                            key = ItemKeyFunction({ (it as ChatDto).id }, chats),
                            contentType = ItemContentTypeFunction(NullContentType, chats),
                        ) { index ->
                            ChatItem(chats, index, chatIdsInFolder, togglingChatId, onToggle)
                        }
                    }
                }
            }
        }
    }
}
