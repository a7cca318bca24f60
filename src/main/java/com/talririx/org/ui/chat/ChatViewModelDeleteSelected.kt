/*
 * Deletes each selected message through the repository, then removes those messages from the shown
 * list, clears the selection and forgets them locally. Repository calls run one by one before any
 * UI state changes.
 */
package com.talririx.org.ui.chat

import android.util.Log

    internal class ChatViewModelDeleteSelected(
        private val ids: List<String>,
        private val model: ChatViewModel,
        private val forEveryone: Boolean,
    ) {

        suspend operator fun invoke() {
            for (id in ids) {
                try {
                    model.messageRepository.deleteMessage(id, forEveryone = forEveryone)
                } catch (e: Exception) {
                    // A failed delete is only logged, so the loop goes on with the remaining ids.
                    Log.e("Talririx", "deleteSelected: ${e.message}")
                }
            }
            // If the state is not Success, nothing is removed from the screen and the selection
            // stays set.
            val current = model._uiState.value as? ChatUiState.Success ?: return
            // All requested ids are removed from the list, including any whose delete threw above.
            val removed = current.messages.filter { it.id in ids }
            val remaining = current.messages.filter { it.id !in ids }
            model._uiState.value = current.copy(messages = remaining)
            model._selectedMessageIds.value = emptySet()
            removed.forEach { model.forgetMessageLocally(it) }
        }
    }
