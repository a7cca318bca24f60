/*
 * The contact profile's top bar. It takes the user from a Success state and keeps the menu's open
 * flag in local state. Each menu item closes the menu, then hands off either to
 * ContactProfileViewModel (removeContact, toggleBlock) or to the caller's onCreateChat or
 * onShareContact callbacks.
 */
package com.talririx.org.ui.contact

import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.talririx.org.ui.theme.talririx

/**
 * The profile's top bar: back, and a menu that adds the user to contacts (or removes them), shares
 * the contact, and blocks or unblocks. The menu appears once the profile has loaded.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ContactProfileTopBar(
    onBack: () -> Unit,
    uiState: ContactProfileUiState,
    model: ContactProfileViewModel,
    userId: String,
    isContact: Boolean,
    onCreateChat: (String, String, String?, String?) -> Unit,
    onShareContact: (String) -> Unit,
) {
    val palette = MaterialTheme.talririx
    // Plain remember, so the flag lives only while this bar is in composition.
    var menuOpen by remember { mutableStateOf(false) }
    // user is null for any state other than Success, which hides the whole actions block.
    val user = (uiState as? ContactProfileUiState.Success)?.user
    TopAppBar(
        title = {},
        navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад", tint = palette.text) }
        },
        actions = {
            if (user != null) Box {
                IconButton(onClick = { menuOpen = true }) { Icon(Icons.Default.MoreVert, "Ещё", tint = palette.text) }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Shared by every item, so each one closes the menu before acting.
                    val close = { menuOpen = false }
                    // The choice between removing and adding comes only from the caller's
                    // isContact flag, not from the loaded user.
                    if (isContact) {
                        DropdownMenuItem(text = { Text("Удалить из контактов") }, onClick = { close(); model.removeContact() })
                    } else {
                        // The same order as the add-contact route: user id, name, username, avatar.
                        DropdownMenuItem(
                            text = { Text("Добавить в контакты") },
                            onClick = { close(); onCreateChat(userId, user.name, user.username, user.avatar) },
                        )
                    }
                    // Only the user id is passed to the share callback.
                    DropdownMenuItem(text = { Text("Поделиться контактом") }, onClick = { close(); onShareContact(userId) })
                    // The label follows user.iBlockedThem from the loaded state. A failed toggle
                    // is only logged as a warning, and nothing is shown to the user.
                    DropdownMenuItem(
                        text = { Text(if (user.iBlockedThem) "Разблокировать" else "Заблокировать") },
                        onClick = {
                            close()
                            model.toggleBlock(userId) { msg -> Log.w("Talririx", "toggleBlock failed: $msg") }
                        },
                    )
                }
            }
        },
    )
}
