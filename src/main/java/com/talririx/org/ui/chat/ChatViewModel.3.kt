/*
 * Backs a chat screen: it exposes the chat's state as StateFlows and keeps an in-memory list of
 * display items (`_items`) in step with socket events. Two collectors run in `viewModelScope`. One
 * drops deleted messages, and one swaps in re-decrypted text for edited messages. Both rebuild
 * `_items` by mapping the current list, reshaping message groups where needed. Selection lives in
 * `_selectedMessageIds`. `deleteSelected` reads that set, calls the repository once per id, and
 * then empties the set.
 */
package com.talririx.org.ui.chat

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.api.dto.ScheduledCallDto
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.repository.ContactPromptDismissalRepository
import com.talririx.org.data.repository.MessageRepository
import com.talririx.org.data.repository.UserRepository
import com.talririx.org.data.socket.OnlineStatusManager
import com.talririx.org.data.socket.SocketEvent
import com.talririx.org.data.socket.SocketManager
import java.security.PrivateKey
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * All collaborators arrive through the constructor. The socket, repository and preferences objects
 * drive the flows and handlers below.
 */
class ChatViewModel(
    private val messageRepository: MessageRepository,
    private val socketManager: SocketManager,
    private val userPreferences: UserPreferences,
    private val userRepository: UserRepository,
    private val contactPromptDismissalRepository: ContactPromptDismissalRepository,
    private val onlineStatusManager: OnlineStatusManager
) : ViewModel() {

    /**
     * Readable from outside, but only code inside this class can assign it. It stays null until
     * that happens.
     */
    var groupChatDto: ChatDto? = null
        private set

    private var myDeviceIdCached: String? = null

    val chatId: String
    val chatTitle: String
    val chatAvatar: String?
    val peerUserId: String?
    val currentUserId: String?
    val scrollToMessageEvents: Flow<String>
    val uiState: StateFlow<ChatUiState>
    val groupParticipantsCount: StateFlow<Int>
    val isSaved: StateFlow<Boolean>
    val cryptoPeerId: StateFlow<String?>
    val scheduledCall: StateFlow<ScheduledCallDto?>
    val peerStatusText: StateFlow<String?>
    val displayTitle: StateFlow<String>
    val contactAliasMap: StateFlow<Map<String, String>>
    val showAddContactBanner: StateFlow<Boolean>

    /**
     * The mutable source of the selection. `deleteSelected` takes a snapshot of it and clears it
     * when the deletes finish.
     */
    private val _selectedMessageIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedMessageIds: StateFlow<Set<String>>
    val isPickerMode: StateFlow<Boolean>

    /**
     * The key is loaded from preferences on first access only. That same instance is then reused
     * for the rest of the ViewModel's life.
     */
    private val myEncPrivateKey: PrivateKey by lazy { userPreferences.getEncPrivateKey() }

    // ===== Pinned =====
    /** Pinned messages of this chat. */
    private val _pinnedMessages = MutableStateFlow<List<MessageDto>>(emptyList())

    // ===== Socket Events =====
    
    private fun observeMessageDeletions() {
        viewModelScope.launch {
            // Only `MessageDeleted` events reach this collector. A `SingleMessageItem` whose
            // message id matches is dropped, because `takeIf` yields null and `mapNotNull` removes
            // it.
            socketManager.events
                .filterIsInstance<SocketEvent.MessageDeleted>()
                .collect { event ->
                    _items.value = _items.value.mapNotNull { item ->
                        if (item is SingleMessageItem) return@mapNotNull item.takeIf { it.message.id != event.messageId }
                        // Items that hold no messages are kept unchanged.
                        if (item !is MessageGroupItem) return@mapNotNull item
                        // Worked cases: deleting b from group [a,b,c] leaves a group [a,c].
                        // Deleting a from [a,b] turns it into a `SingleMessageItem` keyed
                        // "group-b". Deleting the only message removes the item.
                        val filtered = item.group.messages.filter { it.id != event.messageId }
                        when {
                            // A reshaped group keeps `isLastInGroup` only if its final message
                            // survived. Deleting c from [a,b,c] makes the last message b instead
                            // of c, so the flag becomes false.
                            filtered.isEmpty() -> null
                            filtered.size == 1 -> SingleMessageItem(
                                key = "group-${filtered.first().id}",
                                message = filtered.first()
                            )
                            else -> MessageGroupItem(
                                key = item.key,
                                group = item.group.copy(
                                    messages = filtered,
                                    isLastInGroup = item.group.isLastInGroup && filtered.last() == item.group.messages.last()
                                )
                            )
                        }
                    }
                }
        }
    }

    private fun observeMessageEdits() {
        viewModelScope.launch {
            socketManager.events
                .filterIsInstance<SocketEvent.MessageEdited>()
                .collect { event ->
                    // Decrypt the new ciphertext on the fly. If anything fails,
                    // fall back to a placeholder so the bubble still renders.
                    val myDeviceId = getMyDeviceId()
                    // Any exception from either decrypt path or the content parsing yields the
                    // placeholder text, so the edit is still applied to the list.
                    val newContentText = try {
                        // When an edit came from this device, the own-transcript path is used.
                        // Edits from other devices are decrypted with the sender's device id and
                        // the key, IV and public key carried in the event.
                        val signalPlaintext = if (event.senderDeviceId == myDeviceId) {
                            messageRepository.resolveOwnTranscriptSignalBytes(
                                messageId = event.messageId,
                                ownDeviceId = myDeviceId,
                                ownEncryptedPayloadHex = event.messageKey
                            )
                        } else {
                            messageRepository.decryptFromIncomingMessage(
                                messageId = event.messageId,
                                senderDeviceId = event.senderDeviceId,
                                messageKeyHex = event.messageKey,
                                encryptedPayloadHex = event.encryptedPayload,
                                iv = event.iv,
                                messagePublicKey = event.messageRsaPublicKey
                            )
                        }
                        // Both branches produce signal plaintext bytes. These are parsed into an
                        // envelope, and then reduced to the text shown in the bubble.
                        val envelope = messageRepository.decryptContent(signalPlaintext)
                        messageRepository.extractTextForDisplay(envelope)
                    } catch (_: Exception) {
                        "[Message could not be decrypted]"
                    }

                    // Messages inside MessageGroupItem and SingleMessageItem are updated. Other
                    // item types pass through unchanged.
                    _items.value = _items.value.map { item ->
                        if (item is SingleMessageItem) {
                            // Only the message with the edited id is replaced. The item's key is
                            // kept, so the list identity of that row stays the same.
                            if (item.message.id != event.messageId) return@map item
                            return@map SingleMessageItem(
                                key = item.key,
                                message = item.message.copy(
                                    encryptedPayload = event.encryptedPayload,
                                    messageKey = event.messageKey,
                                    iv = event.iv,
                                    messageRsaPublicKey = event.messageRsaPublicKey,
                                    decryptedContent = newContentText,
                                    isEdited = true
                                )
                            )
                        }
                        // Only groups are left to handle. Inside a group, just the matching
                        // message is rewritten.
                        if (item !is MessageGroupItem) return@map item
                        val updated = item.group.messages.map { msg ->
                            if (msg.id != event.messageId) msg
                            else msg.copy(
                                encryptedPayload = event.encryptedPayload,
                                messageKey = event.messageKey,
                                iv = event.iv,
                                messageRsaPublicKey = event.messageRsaPublicKey,
                                decryptedContent = newContentText,
                                isEdited = true
                            )
                        }
                        // The other group fields, including `isLastInGroup`, are carried over
                        // because an edit changes no membership.
                        item.copy(group = item.group.copy(messages = updated))
                    }
                }
        }
    }

    /**
     * `forEveryone` picks between the two repository delete calls. With the default false, each
     * message goes through `deleteMessage`.
     */
    fun deleteSelected(forEveryone: Boolean = false) {
        // The ids are copied before launching, so a later change to the selection does not alter
        // which messages this run deletes.
        val ids = _selectedMessageIds.value.toList()
        // With nothing selected, no coroutine is started.
        if (ids.isEmpty()) return
        viewModelScope.launch {
            // Deletes run one after another. If one throws, it is logged and the rest still run.
            ids.forEach { id ->
                try {
                    if (forEveryone) {
                        messageRepository.deleteMessageForEveryone(id)
                    } else {
                        messageRepository.deleteMessage(id)
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so that a cancelled scope ends the loop instead of
                    // being logged as a failed delete.
                    if (e is CancellationException) throw e
                    Log.w("ChatViewModel", "Failed to delete message $id", e)
                }
            }
            // The selection is emptied after the loop even if some deletes failed. Any ids
            // selected while the loop ran are cleared too.
            _selectedMessageIds.value = emptySet()
        }
    }

}
