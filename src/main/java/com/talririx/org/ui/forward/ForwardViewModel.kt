/*
 * Forwards or shares one message to several chats the user picks. Constructor fields read the
 * message text, media and album arguments from saved state once. `init` loads the chat list into
 * `uiState`, and `toggleChatSelection` and `forwardToSelected` do nothing until that state is
 * `Success`. Forwarding sends to every selected chat at the same time, counts how many sends
 * succeeded and writes the outcome back into the same `Success` snapshot.
 */
package com.talririx.org.ui.forward

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.repository.ChatRepository
import com.talririx.org.data.repository.MessageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray

@HiltViewModel
class ForwardViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val chatRepository: ChatRepository,
    private val messageRepository: MessageRepository,
) : ViewModel() {

    /**
     * A blank value or the literal "__share__" makes `forwardToSelected` send plain text instead
     * of calling `forwardMessage`.
     */
    val messageId: String = savedStateHandle["messageId"] ?: ""
    val plainText: String = savedStateHandle["text"] ?: ""

    /** Source chat of the message being forwarded; `null` when absent or blank. */
    private val originalChatId: String? =
        (savedStateHandle["originalChatId"] as? String)?.takeIf { it.isNotBlank() }

    /**
     * The nullable cast comes before `takeIf`, so a missing key, a non-String value and a blank
     * string all give `null`.
     */
    private val mediaUrl: String? = (savedStateHandle["mediaUrl"] as? String).takeIf { !it.isNullOrBlank() }
    private val mediaType: String? = (savedStateHandle["mediaType"] as? String).takeIf { !it.isNullOrBlank() }
    /**
     * Defaults to false when the key is missing.
     */
    private val mediaEncrypted: Boolean = savedStateHandle["mediaEncrypted"] ?: false
    private val mediaMime: String? = (savedStateHandle["mediaMime"] as? String).takeIf { !it.isNullOrBlank() }
    private val mediaName: String? = (savedStateHandle["mediaName"] as? String).takeIf { !it.isNullOrBlank() }

    /** Альбом целиком — пересылаем все кадры. */
    private val galleryFiles: List<MessageRepository.GalleryFileRef> = run {
        // A missing or blank argument skips JSON parsing and gives an empty album.
        val raw = (savedStateHandle["gallery"] as? String)?.takeIf { it.isNotBlank() }
            ?: return@run emptyList()
        try {
            // Each element needs a "u" key, because `getString` throws without it; "m", "n" and
            // "e" fall back to their defaults.
            val arr = JSONArray(raw)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                MessageRepository.GalleryFileRef(
                    url = o.getString("u"),
                    mime = o.optString("m", "image/jpeg"),
                    name = o.optString("n", "image.jpg"),
                    encrypted = o.optBoolean("e", false),
                )
            }
        } catch (e: Throwable) {
            // One bad element discards the whole album, not just that frame, and forwarding then
            // goes on with an empty gallery.
            Log.e(TAG, "Не разобрать список кадров альбома: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * Starts as `Loading`; selecting and forwarding act only once it becomes `Success`.
     */
    private val _uiState = MutableStateFlow<ForwardUiState>(ForwardUiState.Loading)
    val uiState: StateFlow<ForwardUiState> = _uiState.asStateFlow()

    /**
     * Runs once per view model instance, so the chats are loaded only at creation.
     */
    init { loadChats() }

    private fun loadChats() {
        viewModelScope.launch {
            try {
                val chats = chatRepository.getChats()
                _uiState.value = ForwardUiState.Success(chats = chats)
            } catch (e: Exception) {
                // After this, `Error` stays the state, and selection and forwarding calls are
                // ignored.
                _uiState.value = ForwardUiState.Error(e.message ?: "Не удалось загрузить чаты")
            }
        }
    }

    /**
     * Adds or removes one id from the selection. For example, with {a}, toggling a gives {} and
     * toggling b gives {a, b}.
     */
    fun toggleChatSelection(chatId: String) {
        val current = _uiState.value as? ForwardUiState.Success ?: return
        val newSelection = if (chatId in current.selectedChatIds) {
            current.selectedChatIds - chatId
        } else {
            current.selectedChatIds + chatId
        }
        _uiState.value = current.copy(selectedChatIds = newSelection)
    }

    fun forwardToSelected() {
        val current = _uiState.value as? ForwardUiState.Success ?: return
        // The `isForwarding` check blocks a second batch while one is still running.
        if (current.selectedChatIds.isEmpty() || current.isForwarding) return
        // The flag is set before the coroutine starts, so a repeated tap that arrives straight
        // away already sees it and returns.
        _uiState.value = current.copy(isForwarding = true)

        viewModelScope.launch {
            try {
                // Fan out across all selected chats in parallel.
                val results = current.selectedChatIds.map { targetId ->
                    async {
                        try {
                            // May be null if the target is not in the loaded list; the send
                            // methods then get null chat details.
                            val chatDto = current.chats.find { it.id == targetId }
                            if (messageId.isBlank() || messageId == "__share__") {
                                // Share path — plain text, no forward metadata.
                                if (chatDto?.type == "group") {
                                    messageRepository.sendGroupTextMessage(targetId, plainText, chatDto, null)
                                } else {
                                    messageRepository.sendTextMessage(targetId, plainText, chatDto?.otherUserId, null)
                                }
                                return@async true
                            }
                            // The source chat is looked up only among the loaded chats, so a
                            // source outside that list passes null details.
                            val originalDto = originalChatId?.let { src ->
                                current.chats.find { it.id == src }
                            }
                            messageRepository.forwardMessage(
                                chatId = targetId,
                                originalMessageId = messageId,
                                plainText = plainText,
                                originalChatId = originalChatId,
                                originalOtherUserId = originalDto?.otherUserId,
                                targetOtherUserId = chatDto?.otherUserId,
                                mediaUrl = mediaUrl,
                                mediaType = mediaType,
                                mediaEncrypted = mediaEncrypted,
                                mediaMime = mediaMime,
                                mediaFileName = mediaName,
                                chatDto = chatDto,
                                galleryFiles = galleryFiles,
                                originalChatDto = originalDto,
                            )
                            true
                        } catch (e: Exception) {
                            // A failure is logged and counted as false, so one chat's error does
                            // not cancel the sends to the other chats.
                            Log.e(TAG, "Forward to $targetId failed: ${e.message}", e)
                            false
                        }
                    }
                }.awaitAll()
                // When no send succeeded, isDone stays false so the screen remains open and the
                // user can retry.
                val ok = results.count { it }
                // For example, 2 of 3 targets succeeding logs "2/3".
                Log.i(TAG, "↪ Forward complete: $ok/${results.size}")
                // Copies the snapshot taken before the launch, so any selection changes made
                // during the send are replaced. With 2 of 3 succeeding, `ok` is 2 and `isDone` is
                // true.
                _uiState.value = current.copy(isForwarding = false, isDone = ok > 0)
            } catch (e: Exception) {
                Log.e(TAG, "Forward batch failed: ${e.message}", e)
                // Clears the busy flag without setting `isDone`, so the user can try again.
                _uiState.value = current.copy(isForwarding = false)
            }
        }
    }

    companion object { private const val TAG = "Talririx" }
}
