/*
 * Backs the group profile screen for the chat whose id comes from the saved navigation state.
 * `_uiState` holds the last loaded chat. Rendering reads it, socket updates patch its scheduled
 * call, and membership changes read it to build a group key rotation. Adding, removing and leaving
 * all share one retry pattern: build a rotation from the current active members, send it, and on
 * HTTP 409 refetch the chat and rebuild, for at most three attempts. Contacts are mapped to
 * aliases separately so participant names can be resolved.
 */
package com.talririx.org.ui.group

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.compressImageBytes
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.AddParticipantRequest
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.GroupKeyRotationRequest
import com.talririx.org.data.api.dto.SetRoleRequest
import com.talririx.org.data.api.dto.UpdateGroupRequest
import com.talririx.org.data.api.dto.aliasName
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.repository.ChatRepository
import com.talririx.org.data.repository.ContactsRepository
import com.talririx.org.data.repository.KeysRepository
import com.talririx.org.data.socket.SocketEvent
import com.talririx.org.data.socket.SocketManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException

@HiltViewModel
class GroupProfileViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
    private val apiService: ApiService,
    private val tokenStorage: TokenStorage,
    private val contactsRepository: ContactsRepository,
    private val socketManager: SocketManager,
    private val keysRepository: KeysRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * `checkNotNull` throws when the navigation argument is absent, so the ViewModel fails at
     * creation instead of working with a null chat id.
     */
    val chatId: String = checkNotNull(savedStateHandle["chatId"])

    // userId → alias map for rendering participant names.
    val contactAliasMap: StateFlow<Map<String, String>> = contactsRepository.contacts
        .map { list -> list.associate { it.id to it.aliasName() } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /**
     * Starts as Loading and is replaced whole, never mutated. Its Success chat is also the
     * starting snapshot for every key rotation built below.
     */
    private val _uiState = MutableStateFlow<GroupProfileUiState>(GroupProfileUiState.Loading)
    val uiState: StateFlow<GroupProfileUiState> = _uiState

    /**
     * Read from storage on each access rather than cached, so role checks always use the stored
     * user id.
     */
    val currentUserId: String? get() = tokenStorage.userId

    /**
     * Guards `leave()` against a second concurrent run and is cleared after the retry loop ends,
     * whatever the outcome.
     */
    private val _leaving = MutableStateFlow(false)
    val leaving: StateFlow<Boolean> = _leaving

    /**
     * Set true only after `leaveChat` returns without throwing, and nothing here resets it to
     * false.
     */
    private val _leftEvent = MutableStateFlow(false)
    val leftEvent: StateFlow<Boolean> = _leftEvent

    init {
        // Runs before the coroutines below are launched, so the state is already Loading when they
        // start.
        load()
        // Warm the contacts cache so aliases resolve.
        viewModelScope.launch {
            try {
                // A failure is only logged, so names fall back to whatever the contacts flow
                // already holds.
                contactsRepository.ensureLoaded()
            } catch (e: Exception) {
                android.util.Log.w("Talririx", "ensureLoaded contacts failed: ${e.message}")
            }
        }
        // Keep the scheduled call of this chat in sync while the sheet is open.
        viewModelScope.launch {
            // Events that arrive while the state is Loading or Error are dropped, because only a
            // Success chat is patched.
            socketManager.events
                .filterIsInstance<SocketEvent.ScheduledCallUpdated>()
                .collect { u ->
                    if (u.chatId != chatId) return@collect
                    val cur = _uiState.value as? GroupProfileUiState.Success ?: return@collect
                    _uiState.value =
                        GroupProfileUiState.Success(cur.chat.copy(scheduledCall = u.scheduledCall))
                }
        }
    }

    /**
     * Each call resets the state to Loading and launches a new fetch; it does not cancel a fetch
     * that is still running.
     */
    fun load() {
        _uiState.value = GroupProfileUiState.Loading
        viewModelScope.launch {
            try {
                // Fetches the full chat list and takes the first entry whose id matches; a missing
                // chat becomes an Error with a not-found message.
                val chat = chatRepository.getChats().firstOrNull { it.id == chatId }
                if (chat != null) {
                    _uiState.value = GroupProfileUiState.Success(chat)
                } else {
                    _uiState.value = GroupProfileUiState.Error("Чат не найден")
                }
            } catch (e: Exception) {
                Log.e("Talririx", "GroupProfile.load failed", e)
                // Falls back to a generic message when the exception has none.
                _uiState.value = GroupProfileUiState.Error(e.message ?: "Ошибка")
            }
        }
    }

    fun updateName(newName: String, onDone: (() -> Unit)? = null) {
        val trimmed = newName.trim()
        // A name that is empty or only whitespace returns without sending a request or calling
        // `onDone`.
        if (trimmed.isBlank()) return
        viewModelScope.launch {
            try {
                val res = apiService.updateGroup(chatId, UpdateGroupRequest(name = trimmed))
                // The server's returned chat replaces the state directly, with no reload. `onDone`
                // fires only on success, and a response with `success` false is ignored silently.
                if (res.success) {
                    _uiState.value = GroupProfileUiState.Success(res.chat)
                    onDone?.invoke()
                }
            } catch (e: Exception) { Log.e("Talririx", "updateGroup name failed", e) }
        }
    }

    fun updateDescription(newDescription: String, onDone: (() -> Unit)? = null) {
        viewModelScope.launch {
            try {
                // Unlike the name, the description is not checked for blankness, so an empty
                // string can be sent.
                val res = apiService.updateGroup(chatId, UpdateGroupRequest(description = newDescription.trim()))
                if (res.success) {
                    _uiState.value = GroupProfileUiState.Success(res.chat)
                    onDone?.invoke()
                }
            } catch (e: Exception) { Log.e("Talririx", "updateGroup description failed", e) }
        }
    }

    fun updateAvatar(uri: Uri, context: Context) {
        // Runs on the IO dispatcher because it reads the image stream and compresses it; a null
        // stream from the resolver ends the call silently.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val input = context.contentResolver.openInputStream(uri) ?: return@launch
                val raw = input.use { it.readBytes() }
                // Сжатие: 720px, JPEG q88.
                val bytes = compressImageBytes(raw, 720, 88)
                val mediaType = "image/jpeg".toMediaTypeOrNull()
                val requestBody = RequestBody.create(mediaType, bytes)
                // Sends the compressed bytes as the multipart field "avatar" with a fixed file
                // name and a JPEG media type.
                val part = MultipartBody.Part.createFormData(
                    "avatar",
                    "avatar.jpg",
                    requestBody,
                )
                val res = apiService.updateGroupAvatar(chatId, part)
                // Reloads the chat instead of using the response body, so the new avatar comes
                // from a fresh fetch.
                if (res.success) load()
            } catch (e: Exception) { Log.e("Talririx", "updateGroupAvatar failed", e) }
        }
    }

    fun setRole(userId: String, role: String) {
        viewModelScope.launch {
            try {
                // The response is not inspected; the chat is reloaded whenever the call returns
                // without throwing.
                apiService.setParticipantRole(chatId, userId, SetRoleRequest(role))
                load()
            } catch (e: Exception) { Log.e("Talririx", "setRole failed", e) }
        }
    }

    /** Userids of active (left_at = null) participants in the current chat. */
    private fun activeMemberIds(chat: ChatDto, excludeUserId: String? = null): List<String> =
        chat.participants
            .filter { it.leftAt == null && it.user?.id != excludeUserId }
            .mapNotNull { it.user?.id }

    /**
     * Add participants with rotating group_key. On 409 retries up to twice
     * with freshly fetched chat state.
     */
    fun addParticipants(userIds: List<String>, onDone: (() -> Unit)? = null) {
        if (userIds.isEmpty()) return
        viewModelScope.launch {
            var lastChat = (_uiState.value as? GroupProfileUiState.Success)?.chat
            // Three attempts, numbered 0 to 2. A 409 on attempts 0 or 1 refetches the chat and
            // retries; a 409 on attempt 2 is logged and the loop stops.
            for (attempt in 0..2) {
                try {
                    // When there is no snapshot (the state is not Success, or the refetch found no
                    // matching chat), an empty rotation request is sent.
                    val rotation =
                        lastChat?.let { chat ->
                            val newRecipients = activeMemberIds(chat) + userIds
                            keysRepository.buildGroupKeyRotation(chat, newRecipients)
                        } ?: GroupKeyRotationRequest()
                    apiService.addParticipant(chatId, AddParticipantRequest(
                        userIds,
                        rotation.expectedVersion,
                        rotation.newEncryptedGroupKeys,
                    ))
                    break
                } catch (e: HttpException) {
                    // A 409 is treated as a stale snapshot: the chat is refetched so the next
                    // rotation is built from the server's current members.
                    if (e.code() == 409 && attempt < 2) {
                        lastChat = try {
                            chatRepository.getChats().firstOrNull { it.id == chatId }
                        } catch (e2: Exception) {
                            Log.e("Talririx", "addParticipants failed", e2)
                            // Leaving the loop here still falls through to the reload and `onDone`
                            // below.
                            break
                        }
                        continue
                    }
                    Log.e("Talririx", "addParticipants failed", e)
                    break
                } catch (e: Exception) {
                    Log.e("Talririx", "addParticipants failed", e)
                    break
                }
            }
            // Runs after success and failure alike, so the screen refreshes and `onDone` is always
            // called.
            load()
            onDone?.invoke()
        }
    }

    /** Kick a member with rotating group_key. */
    fun removeParticipant(userId: String) {
        viewModelScope.launch {
            var lastChat = (_uiState.value as? GroupProfileUiState.Success)?.chat
            for (attempt in 0..2) {
                try {
                    // The rotation leaves out the kicked user, so that user is not among the
                    // recipients of the new key.
                    val body = lastChat?.let { chat ->
                        keysRepository.buildGroupKeyRotation(chat, activeMemberIds(chat, excludeUserId = userId))
                    } ?: GroupKeyRotationRequest()
                    apiService.removeParticipant(chatId, userId, body)
                    // Only the success path reloads. Every failure path returns without a reload,
                    // unlike `addParticipants`.
                    load()
                    return@launch
                } catch (e: HttpException) {
                    if (e.code() == 409 && attempt < 2) {
                        lastChat = try {
                            chatRepository.getChats().firstOrNull { it.id == chatId }
                        } catch (e2: Exception) {
                            Log.e("Talririx", "removeParticipant failed", e2)
                            return@launch
                        }
                        continue
                    }
                    Log.e("Talririx", "removeParticipant failed", e)
                    return@launch
                } catch (e: Exception) {
                    Log.e("Talririx", "removeParticipant failed", e)
                    return@launch
                }
            }
        }
    }

    /** Role of the current user in this group, or null. */
    fun myRole(): String? {
        val chat = (_uiState.value as? GroupProfileUiState.Success)?.chat ?: return null
        // Matches the first participant with the current user id and does not look at `leftAt`.
        // Returns null before the chat loads or when no participant matches.
        return chat.participants.firstOrNull { it.user?.id == currentUserId }?.role
    }

    /**
     * Computed on each read rather than exposed as a flow, so the UI must read it again after
     * `uiState` changes.
     */
    val canEdit: Boolean
        get() {
            val chat = (_uiState.value as? GroupProfileUiState.Success)?.chat ?: return false
            // Saved Messages is never editable as a group.
            if (chat.isSaved) return false
            val myRole = chat.participants.firstOrNull { it.user?.id == currentUserId }?.role
            // Only "owner" and "admin" may edit; any other role, or no matching participant, gives
            // false.
            return myRole == "owner" || myRole == "admin"
        }

    fun leave() {
        // A call made while a leave is already running returns at once.
        if (_leaving.value) return
        _leaving.value = true
        viewModelScope.launch {
            var lastChat = (_uiState.value as? GroupProfileUiState.Success)?.chat
            val myId = tokenStorage.userId
            for (attempt in 0..2) {
                try {
                    val body = lastChat?.let { chat ->
                        keysRepository.buildGroupKeyRotation(chat, activeMemberIds(chat, excludeUserId = myId))
                    } ?: GroupKeyRotationRequest()
                    apiService.leaveChat(chatId, body)
                    // Success is reported through `leftEvent`; failures only show up as `leaving`
                    // going back to false.
                    _leftEvent.value = true
                    break
                } catch (e: HttpException) {
                    if (e.code() == 409 && attempt < 2) {
                        lastChat = try {
                            chatRepository.getChats().firstOrNull { it.id == chatId }
                        } catch (e2: Exception) {
                            Log.e("Talririx", "leaveChat failed", e2)
                            break
                        }
                        continue
                    }
                    Log.e("Talririx", "leaveChat failed", e)
                    break
                } catch (e: Exception) {
                    Log.e("Talririx", "leaveChat failed", e)
                    break
                }
            }
            // Reached on every path, because each exit from the loop is a break rather than a
            // return.
            _leaving.value = false
        }
    }
}
