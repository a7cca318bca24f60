/*
 * Adds or removes a chat in a folder on the server, updates the cached folder list, then notifies
 * folder listeners, logging any failure.
 */
package com.talririx.org.ui.chats

import android.util.Log

import com.talririx.org.core.userMessage
import com.talririx.org.data.api.dto.FolderDto

internal suspend fun ChatListViewModel.toggleChatInFolderUpdate(
    inFolder: Boolean,
    folderId: String,
    chatId: String,
    folder: FolderDto,
) {
    try {
        if (inFolder) {
            chatRepository.removeChatFromFolder(folderId, chatId)
            // Removal yields no folder, so the cached copy is patched by dropping that chat's
            // items.
            val updated = folder.copy(items = folder.items.filterNot { it.type == "chat" && it.id == chatId })
            _folders.value = _folders.value.map { if (it.id == folderId) updated else it }
        } else {
            val fromServer = chatRepository.addChatToFolder(folderId, chatId)
            // Adding replaces the cached folder with the server's version.
            _folders.value = _folders.value.map { if (it.id == folderId) fromServer else it }
        }
        foldersChangedBus.notifyChanged()
    } catch (e: Exception) {
        // The repository call runs before any state change, so a failure leaves _folders
        // untouched.
        Log.e("Talririx", "toggleChatInFolder failed: ${e.userMessage()}")
    }
}
