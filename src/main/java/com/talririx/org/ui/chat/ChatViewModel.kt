/*
 * Drives a single chat screen. It reads the chat id, title, avatar, peer and highlight target from
 * navigation arguments, loads and decrypts pages of messages, and publishes everything the screen
 * draws as StateFlows; _uiState holds the message list once it reaches Success. Socket events
 * reach the state through collector objects launched in init. Sends, edits, reactions and
 * deleteMessage call the repositories, then patch the current Success state by message id.
 * decryptAll waits for the chat metadata job so that groupChatDto is settled before it picks the
 * group or pairwise path, and groupChatDto and cryptoPeerId also choose the keys for every media
 * upload and download. Voice messages play through one MediaPlayer and video notes through one
 * shared ExoPlayer, and starting one stops the other.
 */
package com.talririx.org.ui.chat

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.talririx.org.core.ChatReadBus
import com.talririx.org.core.formatLastSeen
import com.talririx.org.core.toFullUrl
import com.talririx.org.crypto.KeyMaterial
import com.talririx.org.crypto.MessageCipher
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.MediaDto
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.api.dto.ScheduledCallDto
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.media.FileDownloader
import com.talririx.org.data.repository.ChatRepository
import com.talririx.org.data.repository.ContactPromptDismissalRepository
import com.talririx.org.data.repository.ContactsRepository
import com.talririx.org.data.repository.DecryptedCacheRepository
import com.talririx.org.data.repository.KeysRepository
import com.talririx.org.data.repository.MessageListCacheRepository
import com.talririx.org.data.repository.MessageRepository
import com.talririx.org.data.repository.UserRepository
import com.talririx.org.data.socket.OnlineStatusManager
import com.talririx.org.data.socket.SocketEvent
import com.talririx.org.data.socket.SocketManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URLDecoder
import java.security.PublicKey
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Several dependencies and mutable flows are internal rather than private, so other code in the
 * same module can read and write them. Those classes are built with this view model passed in,
 * like the collectors below.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val messageRepository: MessageRepository,
    internal val keysRepository: KeysRepository,
    private val socketManager: SocketManager,
    private val userRepository: UserRepository,
    private val chatRepository: ChatRepository,
    private val fileDownloader: FileDownloader,
    private val chatReadBus: ChatReadBus,
    private val contactsRepository: ContactsRepository,
    private val contactPromptDismissalRepository: ContactPromptDismissalRepository,
    private val onlineStatusManager: OnlineStatusManager,
    internal val decryptedCacheRepository: DecryptedCacheRepository,
    internal val messageListCacheRepository: MessageListCacheRepository,
    private val userPreferences: UserPreferences,
    @ApplicationContext private val appContext: Context,
    tokenStorage: TokenStorage,
) : ViewModel() {

    // Represents the state of the video player overlay.
    data class VideoPlayerState(
        val visible: Boolean = false,
        val uri: Uri? = null,
        val isLoading: Boolean = false,
        val errorMessage: String? = null,
        val message: MessageDto? = null,
    )

    // State for the currently playing video note.
    data class VideoNotePlaybackState(
        val playingMessageId: String? = null,
        val isLoading: Boolean = false,
        val isPlaying: Boolean = false
    )

    // State for the currently playing voice message.
    data class VoicePlaybackState(
        val playingMessageId: String? = null,
        val isPlaying: Boolean = false,
        val isLoading: Boolean = false,
        val positionMs: Int = 0,
        val durationMs: Int = 0
    )

    /** Chat details for group chats, once loaded. */
    var groupChatDto: ChatDto? = null
        /**
         * Only loadChatMeta writes this, and only for group chats. While it is null, decryption,
         * sending, downloads and thumbnails all take the pairwise path keyed by cryptoPeerId.
         */
        private set
    /** Loads groupChatDto; a group's messages are decrypted once it is done. */
    private var chatMetaJob: Job? = null
    /**
     * Filled on the first getMyDeviceId call, so later group decryptions skip the preferences
     * lookup.
     */
    private var myDeviceIdCached: String? = null

    /** Typing indicator state. */
    private var typingActive: Boolean = false
    /**
     * typingActive records whether a typing-start was emitted, so start and stop go out in pairs.
     * typingJob is the pending stop timer and is replaced on every keystroke.
     */
    private var typingJob: Job? = null

    /** Voice message player and its progress updates. */
    private var voiceMediaPlayer: MediaPlayer? = null
    /**
     * Cancelled by stopVoicePlayback, by the completion listener and before each restart, so at
     * most one ticker writes positionMs at a time.
     */
    private var voiceProgressJob: Job? = null

    /**
     * Construction throws if the navigation argument is missing, so a ChatViewModel never exists
     * without a chat id.
     */
    val chatId: String = savedStateHandle["chatId"]
        ?: throw IllegalArgumentException("chatId is required")

    /**
     * The title arrives URL-encoded in the route. URLDecoder turns "Team+Chat" into "Team Chat"
     * and "%20" into a space. A malformed escape throws, and the catch then keeps the raw string.
     * A missing argument becomes "".
     */
    val chatTitle: String = savedStateHandle.get<String>("chatTitle")
        ?.let { try { URLDecoder.decode(it, "UTF-8") } catch (_: Exception) { it } }
        ?: ""

    /**
     * Decoded the same way as chatTitle, but an absent avatar stays null instead of becoming "".
     */
    val chatAvatar: String? = savedStateHandle.get<String>("chatAvatar")
        ?.let { try { URLDecoder.decode(it, "UTF-8") } catch (_: Exception) { it } }

    /** peerUserId из навигации (личка); пустой — null. */
    val peerUserId: String? = (savedStateHandle.get<Any>("peerUserId") as? String)?.takeIf { it.isNotBlank() }

    /**
     * While this is null, decryptAll returns messages untouched, list-cache writes are skipped and
     * dismissAddContactPrompt does nothing.
     */
    val currentUserId: String? = tokenStorage.getUserId()

    /**
     * Set once from navigation. checkPendingHighlight clears it when the message is found or when
     * the history runs out, so the scroll or the not-found toast happens only once.
     */
    private var pendingHighlightMessageId: String? = (savedStateHandle.get<Any>("highlightMessageId") as? String)
        ?.takeIf { it.isNotBlank() }

    /**
     * A buffered channel keeps a scroll target sent before the screen starts collecting.
     * receiveAsFlow hands each id to one collector once, unlike a StateFlow that would replay it.
     */
    private val _scrollToMessageEvents = Channel<String>(Channel.BUFFERED)
    val scrollToMessageEvents: Flow<String> = _scrollToMessageEvents.receiveAsFlow()

    /**
     * Starts as Loading. Almost every mutator casts to ChatUiState.Success and silently returns
     * otherwise, so actions taken before the first page arrives are ignored.
     */
    internal val _uiState = MutableStateFlow<ChatUiState>(ChatUiState.Loading)
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    /**
     * Only loadChatMeta sets this: the number of participants without leftAt in a group. It stays
     * null in direct chats.
     */
    private val _groupParticipantsCount = MutableStateFlow<Int?>(null)
    val groupParticipantsCount: StateFlow<Int?> = _groupParticipantsCount

    /** Текущий статус избранного для диалога. */
    private val _isSaved = MutableStateFlow(false)
    /**
     * Fed from the chat list by loadChatMeta. Because that lookup is skipped when a peer id came
     * with navigation, in that case it stays false.
     */
    val isSaved: StateFlow<Boolean> = _isSaved


    /** Собеседник для E2E: меняется при отправке в избранное (saved) на себя. */
    val cryptoPeerId: StateFlow<String?> = PeerUserIdFlow(_isSaved, this)
        .stateIn(viewModelScope, SharingStarted.Eagerly, peerUserId)

    /** Запланированное собрание из чата. */
    internal val _scheduledCall = MutableStateFlow<ScheduledCallDto?>(null)
    /**
     * Seeded from the chat list for group chats. It is internal so that it can also be replaced
     * from outside this class.
     */
    val scheduledCall: StateFlow<ScheduledCallDto?> = _scheduledCall

    /** Онлайн/последний визит собеседника в подзаголовке TopBar (ЛС). */
    private val statusTicker = flow { com.talririx.org.ui.chat.statusTicker(this) }
    /**
     * Being online wins over a last-seen time. Only when the peer is absent from the online set is
     * its lastSeen entry formatted, and if there is neither the text is null. combine emits
     * nothing until all three sources have emitted, so until then the value stays the initial
     * null. WhileSubscribed(5_000) keeps the upstream alive for five seconds after the last
     * collector leaves.
     */
    val peerStatusText: StateFlow<String?> =
        if (peerUserId == null) {
            // Chats without a peer (groups) get a constant null, so no presence or ticker flow is
            // subscribed.
            kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
        } else {
            combine(
                onlineStatusManager.onlineUserIds,
                onlineStatusManager.lastSeenMillis,
                statusTicker,
            ) { online, lastSeen, _ ->
                when {
                    // Shown even when a last-seen entry also exists for the peer.
                    peerUserId in online -> "в сети"
                    lastSeen[peerUserId] != null ->
                        formatLastSeen(lastSeen.getValue(peerUserId))
                    else -> null
                }
            }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
        }

    /** Отображаемое имя: alias или displayName контакта, иначе заголовок из перехода. */
    val displayTitle: StateFlow<String> = ChatTitleFlow(contactsRepository.contacts, this)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), chatTitle)

    /** Карта userId -> alias для отображения под сообщениями. */
    val contactAliasMap: StateFlow<Map<String, String>> = ContactAliasMapFlow(contactsRepository.contacts)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    /** Есть ли собеседник в контактах (для показа баннера «Добавить в контакты»). */
    val isContact: StateFlow<Boolean> = PeerInContactsFlow(contactsRepository.contacts, this)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /** Список userId, по которым подсказка «сохранить контакт» отключена. */
    private val dismissedPrompts = contactPromptDismissalRepository.observe(currentUserId ?: "")
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Показывать баннер «Добавьте <контакт> в контакты?» (не контакт, не отключена кнопкой «нет»). */
    val showAddContactBanner: StateFlow<Boolean> = combine(isContact, dismissedPrompts) { isC, dismissed ->
        peerUserId != null && !isC && peerUserId !in dismissed
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /** Long-press: выбранные сообщения. */
    internal val _selectedMessageIds = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Replaced wholesale by the picker methods. A new set with different contents is unequal to
     * the old one, so the StateFlow emits on every change.
     */
    val selectedMessageIds: StateFlow<Set<String>> = _selectedMessageIds
    /**
     * A private MutableStateFlow exposed as read-only, starting at false. Its value is written by
     * ChatViewModelPickerModeCollector, which receives this flow and collects every selection
     * change for as long as viewModelScope lives.
     */
    val isPickerMode: StateFlow<Boolean> = MutableStateFlow(false).also { flow ->
        viewModelScope.launch {
            _selectedMessageIds.collect(ChatViewModelPickerModeCollector(flow))
        }
    }

    /** Приватный ключ пользователя (lazy). */
    private val myEncPrivateKey by lazy {
        // Computed on the first access from decryptAll. It is null when no keys are stored or the
        // import throws. lazy caches that result, so a null here stays for the life of the view
        // model.
        val stored = keysRepository.getMyKeys() ?: return@lazy null
        try {
            KeyMaterial.importPrivateKey(stored.encPriv)
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка импорта приватного ключа", e)
            null
        }
    }

    // ── Video Player overlay state ───────────────────────────────────────────
    private val _videoPlayerState = MutableStateFlow(VideoPlayerState())
    val videoPlayerState: StateFlow<VideoPlayerState> = _videoPlayerState.asStateFlow()

    // ── Voice playback state ─────────────────────────────────────────────────
    private val _voicePlaybackState = MutableStateFlow(VoicePlaybackState())
    val voicePlaybackState: StateFlow<VoicePlaybackState> = _voicePlaybackState.asStateFlow()

    // ── Video Note playback state ────────────────────────────────────────────
    private val _videoNotePlaybackState = MutableStateFlow(VideoNotePlaybackState())
    val videoNotePlaybackState: StateFlow<VideoNotePlaybackState> = _videoNotePlaybackState.asStateFlow()

    /** Один ExoPlayer для видеокружков на весь чат. */
    private val videoNoteExoPlayerLazy: Lazy<ExoPlayer> = lazy {
        // Built on the first read of videoNoteExoPlayer. dismissVideoNote reads it, and
        // toggleVoicePlayback calls dismissVideoNote, so starting a voice message also creates the
        // player. onCleared releases it only if it was created.
        ExoPlayer.Builder(appContext).build().apply {
            // With repeat off, a finished note reaches the ended state instead of looping.
            repeatMode = Player.REPEAT_MODE_OFF
            volume = 1f
            // The listener is given this view model, so player callbacks can reach its internal
            // members.
            addListener(VideoNotePlaybackListener(this@ChatViewModel))
        }
    }
    /**
     * Every access goes through the lazy, so the first read anywhere builds the player.
     */
    val videoNoteExoPlayer: ExoPlayer get() = videoNoteExoPlayerLazy.value

    /**
     * Keyed by the full media URL, the same key forgetMessageLocally subtracts. A failed thumbnail
     * is never stored, so a later request tries again.
     */
    private val _videoThumbs = MutableStateFlow<Map<String, Bitmap>>(emptyMap())
    val videoThumbs: StateFlow<Map<String, Bitmap>> = _videoThumbs

    // ── Message Maps ──────────────────────────────────────────────────────────
    private val _messageMap = MutableStateFlow<Map<String, MessageDto>>(emptyMap())
    private val _reverseReplies = MutableStateFlow<Map<String, List<MessageDto>>>(emptyMap())

    // ── Network Connectivity ──────────────────────────────────────────────────
    private val _isOnline = MutableStateFlow(true)
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    /**
     * A SharedFlow with no replay drops emissions when nothing is collecting. The one-slot buffer
     * lets emit return without waiting on a slow collector while one is subscribed.
     */
    private val _toastEvents = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val toastEvents: SharedFlow<String> = _toastEvents

    /** Закреплённые сообщения чата. */
    internal val _pinnedMessages = MutableStateFlow<List<MessageDto>>(emptyList())
    val pinnedMessages: StateFlow<List<MessageDto>> = _pinnedMessages.asStateFlow()

    /**
     * Set by startEdit only for the user's own text messages. It is cleared by cancelEdit or after
     * a successful saveEdit; a failed save leaves it set.
     */
    private val _editingMessage = MutableStateFlow<MessageDto?>(null)
    val editingMessage: StateFlow<MessageDto?> = _editingMessage.asStateFlow()

    /**
     * decryptAll joins the chat meta job first, so in a group the pins are decrypted with the
     * group branch. On failure the previous pinned list is kept and only a warning is logged.
     */
    internal fun loadPinnedMessages() {
        viewModelScope.launch {
            try {
                val list = messageRepository.getPinnedMessages(chatId)
                val decrypted = decryptAll(list)
                _pinnedMessages.value = sortByPosition(decrypted)
            } catch (e: Exception) {
                android.util.Log.w("Talririx", "loadPinnedMessages failed: ${e.message}")
            }
        }
    }

    // ===== Peer status =====
    private fun loadPeerStatus() {
        // Only direct chats have a peer. The profile's lastSeen string is parsed as a Long, and a
        // non-numeric value seeds null. isOnline == true treats a missing flag as offline. Seeding
        // gives peerStatusText a value before any socket presence update arrives.
        val pid = peerUserId ?: return
        viewModelScope.launch {
            try {
                val dto = userRepository.getUserProfile(pid)
                val lastSeen = dto.lastSeen?.toLongOrNull()
                onlineStatusManager.seedStatus(pid, dto.isOnline == true, lastSeen)
            } catch (e: Exception) {
                Log.w("Talririx", "loadPeerStatus failed: ${e.message}")
            }
        }
    }

    /**
     * Needs both the owner and the peer id; otherwise nothing is stored. The stored dismissal
     * comes back through the observed dismissals and hides the add-contact banner.
     */
    fun dismissAddContactPrompt() {
        val owner = currentUserId ?: return
        val pid = peerUserId ?: return
        viewModelScope.launch {
            contactPromptDismissalRepository.dismiss(owner, pid)
        }
    }

    // ===== Send =====
    private suspend fun getMyDeviceId(): String {
        // The first call reads or creates the id in preferences. Later calls return the cached
        // copy without suspending.
        myDeviceIdCached?.let { return it }
        return userPreferences.getOrCreateDeviceId().also { myDeviceIdCached = it }
    }

    // ===== Picker =====

    fun togglePickMessage(id: String) {
        // Adds the id if absent and removes it if present. Removing the last one leaves an empty
        // set, the same value clearPicker writes.
        _selectedMessageIds.value = if (_selectedMessageIds.value.contains(id)) {
            _selectedMessageIds.value - id
        } else {
            _selectedMessageIds.value + id
        }
    }

    /**
     * Long-press entry point: it discards any earlier selection and starts over with exactly this
     * message.
     */
    fun startPickerWith(id: String) {
        _selectedMessageIds.value = setOf(id)
    }

    fun clearPicker() { _selectedMessageIds.value = emptySet() }

    private fun loadChatMeta() {
        // Chats with a known peer skip the chat-list lookup.
        if (peerUserId != null) return
        // The job is stored before it runs, so decryptAll can join it. It finishes even when the
        // lookup throws, because the catch only logs, so joiners are never left waiting. After a
        // failure groupChatDto stays null and the pairwise path is used.
        chatMetaJob = viewModelScope.launch {
            try {
                // Fetches the whole chat list and picks this chat by id. If it is not found,
                // isSaved falls back to false and nothing else is set.
                val chatDto = chatRepository.getChats().find { it.id == chatId }
                _isSaved.value = chatDto?.isSaved ?: false
                    if (chatDto?.type == "group") {
                        // Counts only participants whose leftAt is null. For example, five
                        // participants of whom two have a leftAt give 3.
                        _groupParticipantsCount.value = chatDto.participants.count { it.leftAt == null }
                        _scheduledCall.value = chatDto.scheduledCall
                        groupChatDto = chatDto
                        // Runs inside the same job after groupChatDto is assigned. Because
                        // decryptAll joins the whole job, group decryption waits for this backfill
                        // as well as for the assignment.
                        keysRepository.backfillGroupKey(chatDto)
                    }
            } catch (e: Exception) {
                // Only logged. No error state is shown, and the chat continues as if it were not a
                // group.
                Log.w("Talririx", "loadChatMeta failed: ${e.message}")
            }
        }
    }

    /**
     * The first-page load is done by ChatViewModelLoadInitial, built with the current user id and
     * this view model and invoked inside viewModelScope. retry calls this same path.
     */
    private fun loadInitial() {
        viewModelScope.launch { with(ChatViewModelLoadInitial(currentUserId, this@ChatViewModel)) { invoke() } }
    }

    /**
     * Cached messages come first and fresh ones last. associateBy keeps the last value for a
     * repeated id, so the fresh copy wins. The result is sorted by the createdAt string, or by the
     * id when createdAt is blank. For example, cached [a(t1), b(t2)] and fresh [b'(t2), c(t3)]
     * give [a, b', c].
     */
    internal fun mergeMessagesById(
        cachedMessages: List<MessageDto>,
        freshMessages: List<MessageDto>
    ): List<MessageDto> {
        // The comparison is between strings, so it follows time order only when timestamps share
        // one fixed-width format such as ISO-8601.
        return (cachedMessages + freshMessages)
            .associateBy { it.id }
            .values
            .sortedBy { it.createdAt.ifBlank { it.id } }
    }

    /** Loads the next (older) page of messages using cursor pagination. */
    fun loadMore() {
        // Only one page request can be in flight, and only while in Success with more history
        // available.
        val current = _uiState.value as? ChatUiState.Success ?: return
        if (!current.hasMore || current.isLoadingMore) return
        // The list is oldest first, so the first message's id is the cursor for the next older
        // page. An empty list sends no request.
        val cursor = current.messages.firstOrNull()?.id ?: return
        // The flag is set before launching, so a second call arriving while this one suspends
        // returns at the guard above.
        _uiState.value = current.copy(isLoadingMore = true)
        viewModelScope.launch {
            try {
                val page = messageRepository.getMessages(chatId, cursor)
                val decrypted = decryptAll(page.messages)
                // The state is read again after the network call, because new messages or edits
                // may have changed it in the meantime. If it is no longer Success, the page is
                // dropped.
                val latest = _uiState.value as? ChatUiState.Success ?: return@launch
                // The older page is prepended to the current list as it is.
                val merged = decrypted + latest.messages
                _uiState.value = latest.copy(messages = merged, hasMore = page.hasMore, isLoadingMore = false)
                // This can call loadMore again, so a pending highlight pulls in one page after
                // another until the target appears or hasMore becomes false.
                checkPendingHighlight(merged, page.hasMore)
                val uid = currentUserId
                if (uid != null) {
                    // Only the newly fetched page is written to the list cache; the rows already
                    // shown were cached when they arrived.
                    messageListCacheRepository.upsertAll(uid, chatId, decrypted)
                }
            } catch (e: Exception) {
                // Only the loading flag is reset. hasMore and the cursor are unchanged, so the
                // next loadMore retries the same page.
                val latest = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = latest.copy(isLoadingMore = false)
            }
        }
    }

    // Ищет ожидающее подсветки сообщение среди загруженных; если его нет, подгружает историю дальше
    internal fun checkPendingHighlight(messages: List<MessageDto>, hasMore: Boolean) {
        // For example, a target that is not in the first 30 messages with hasMore true triggers
        // loadMore, which calls back here with the merged list. This repeats until the target is
        // found (scroll event) or the history ends (toast).
        val targetId = pendingHighlightMessageId ?: return
        if (messages.any { it.id == targetId }) {
            pendingHighlightMessageId = null
            // Channel.send suspends, so it runs in a coroutine. With the buffered channel it
            // normally completes at once.
            viewModelScope.launch { _scrollToMessageEvents.send(targetId) }
            return
        }
        if (hasMore) {
            // loadMore is free to start here because it has already cleared isLoadingMore before
            // calling this method.
            loadMore()
        } else {
            // Cleared before the toast so the not-found message is shown only once.
            pendingHighlightMessageId = null
            viewModelScope.launch { _toastEvents.emit("Сообщение не найдено в истории") }
        }
    }

    private fun observeIncomingMessages() {
        viewModelScope.launch {
            // The filter flow narrows the socket stream, and filterIsInstance then types it as
            // NewMessage for the collector. Every observer below runs in viewModelScope and stops
            // when the view model is cleared.
            NewMessageFilterFlow(socketManager.events).filterIsInstance<SocketEvent.NewMessage>()
                .collect(IncomingMessageCollector(this@ChatViewModel))
        }
    }

    private fun observeTyping() {
        // Unlike the other observers, the typing collector receives the raw, unfiltered socket
        // event stream.
        viewModelScope.launch { socketManager.events.collect(TypingEventCollector(this@ChatViewModel)) }
    }

    private fun observeReadStatuses() {
        viewModelScope.launch {
            MessagesReadFilterFlow(socketManager.events).collect(MessagesReadCollector(this@ChatViewModel))
        }
    }

    private fun observePinnedUpdates() {
        viewModelScope.launch {
            MessagePinnedFilterFlow(socketManager.events).collect(PinnedMessagesCollector(this@ChatViewModel))
        }
    }

    private fun observeScheduledCallUpdates() {
        viewModelScope.launch {
            ScheduledCallUpdatedFilterFlow(socketManager.events).collect(ScheduledCallCollector(this@ChatViewModel))
        }
    }

    private fun observeMessageEdits() {
        viewModelScope.launch {
            MessageEditedFilterFlow(socketManager.events).collect(MessageEditedCollector(this@ChatViewModel))
        }
    }

    private fun observeMessageDeletions() {
        viewModelScope.launch {
            MessageDeletedFilterFlow(socketManager.events).filterIsInstance<SocketEvent.MessageDeleted>()
                .collect(MessageDeletedCollector(this@ChatViewModel))
        }
    }

    /**
     * The id list is a snapshot taken before launching, so selection changes made while the delete
     * runs do not change what is deleted. An empty selection does nothing.
     */
    fun deleteSelected(forEveryone: Boolean = false) {
        val ids = _selectedMessageIds.value.toList()
        if (ids.isEmpty()) return
        viewModelScope.launch { ChatViewModelDeleteSelected(ids, this@ChatViewModel, forEveryone)() }
    }

    /**
     * The copy is skipped when the flag already matches, so repeated typing events leave the state
     * untouched.
     */
    internal fun updateTypingState(isTyping: Boolean) {
        val s = _uiState.value as? ChatUiState.Success ?: return
        if (s.isPeerTyping != isTyping) {
            _uiState.value = s.copy(isPeerTyping = isTyping)
        }
    }

    /**
     * The first keystroke emits one typing-start. Every keystroke restarts a 2000 ms timer, and
     * the stop goes out only after that much silence. For example, keys at 0, 500 and 1500 ms give
     * a start at 0 and a stop at about 3500 ms.
     */
    fun onUserTyping() {
        if (!typingActive) {
            typingActive = true
            socketManager.emitTypingStart(chatId)
        }
        typingJob?.cancel()
        // Cancelling the previous job first keeps a single pending stop. The typingActive check
        // inside it keeps stopTypingNow and this timer from both emitting a stop.
        typingJob = viewModelScope.launch {
            delay(TYPING_DEBOUNCE_MS)
            if (typingActive) {
                typingActive = false
                socketManager.emitTypingStop(chatId)
            }
        }
    }

    /**
     * Used when a message is sent and in onCleared. The stop goes out at once instead of waiting
     * for the debounce.
     */
    private fun stopTypingNow() {
        typingJob?.cancel()
        if (typingActive) {
            typingActive = false
            socketManager.emitTypingStop(chatId)
        }
    }

    /**
     * viewModelScope is cancelled on clear, which ends the tickers and collectors. The media
     * players are not coroutines, so they are released here explicitly. isInitialized avoids
     * building an ExoPlayer only to release it.
     */
    override fun onCleared() {
        super.onCleared()
        stopTypingNow()
        stopVoicePlayback()
        // Video note player
        if (videoNoteExoPlayerLazy.isInitialized()) {
            try { videoNoteExoPlayerLazy.value.release() } catch (_: Exception) {}
        }
    }

    // ── Voice message playback ──────────

    /**
     * Toggle play/pause для голосового сообщения.
     * - Если то же сообщение уже играет → pause/resume (без перекачки).
     * - Если другое сообщение → stop предыдущее, play новое.
     * - Файл скачивается через FileDownloader (с расшифровкой, если media.encrypted) → MediaPlayer.
     */
    fun toggleVoicePlayback(message: MessageDto) {
        // A message without media cannot be played and is ignored.
        val media = message.media ?: return
        val current = _voicePlaybackState.value
        // Tapping the message that is already playing pauses or resumes the existing player
        // without downloading again. If that message is still loading, voiceMediaPlayer is null
        // and the code falls through to a fresh start.
        if (current.playingMessageId == message.id) {
            val mp = voiceMediaPlayer
            if (mp != null) {
                if (mp.isPlaying) {
                    mp.pause()
                    _voicePlaybackState.value = current.copy(isPlaying = false)
                } else {
                    mp.start()
                    _voicePlaybackState.value = current.copy(isPlaying = true)
                    startVoiceProgressTicker()
                }
                return
            }
        }
        // Starting a different message first stops the current voice player and any video note, so
        // only one audio source plays.
        stopVoicePlayback()
        dismissVideoNote()

        // The relative URL must resolve. If it does not, the method returns here, after
        // stopVoicePlayback has already reset the state.
        val fullUrl = media.url.toFullUrl() ?: return
        // A trailing ".enc" is dropped so the decrypted file gets its real name, for example
        // "note.webm.enc" becomes "note.webm". Without a name, "voice.webm" is used.
        val originalName = (media.filename ?: "voice.webm").removeSuffix(".enc")
        _voicePlaybackState.value = VoicePlaybackState(
            playingMessageId = message.id,
            isLoading = true,
        )
        viewModelScope.launch {
            try {
                // Peer and group keys are passed only when media.encrypted is true. groupChatDto
                // is non-null only in groups, so a direct chat gets a null groupChat.
                val uri = fileDownloader.downloadAndDecrypt(
                    url = fullUrl,
                    peerUserId = if (media.encrypted) cryptoPeerId.value else null,
                    originalName = originalName,
                    groupChat = if (media.encrypted) groupChatDto else null,
                    groupKeyVersion = message.groupKeyVersion,
                )
                val mp = MediaPlayer()
                mp.setDataSource(appContext, uri)
                // On completion the ticker is cancelled and the state returns to its defaults. The
                // finished player stays in voiceMediaPlayer until stopVoicePlayback releases it,
                // which the next toggle of any message does.
                mp.setOnCompletionListener {
                    voiceProgressJob?.cancel()
                    _voicePlaybackState.value = VoicePlaybackState() // reset
                }
                mp.prepare()
                // The download suspends, so the user may have switched to another message or
                // stopped in the meantime. In that case the newly prepared player is released and
                // never started.
                if (_voicePlaybackState.value.playingMessageId != message.id) {
                    mp.release()
                    return@launch
                }
                // Any leftover player is released before it is replaced, so only one MediaPlayer
                // is ever held.
                voiceMediaPlayer?.let {
                    try { it.release() } catch (_: Exception) {}
                }
                mp.start()
                voiceMediaPlayer = mp
                // The duration comes from the prepared player in milliseconds, and positionMs
                // starts at 0 until the ticker's first update.
                _voicePlaybackState.value = VoicePlaybackState(
                    playingMessageId = message.id,
                    isPlaying = true,
                    isLoading = false,
                    durationMs = mp.duration,
                )
                startVoiceProgressTicker()
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "🎤 toggleVoicePlayback failed", e)
                // Any failure in the download, decryption or preparation returns the state to its
                // defaults, so the loading indicator clears.
                _voicePlaybackState.value = VoicePlaybackState()
            }
        }
    }

    /**
     * Ignored while no player exists. positionMs is written immediately rather than waiting up to
     * 200 ms for the ticker.
     */
    fun seekVoice(positionMs: Int) {
        val mp = voiceMediaPlayer ?: return
        mp.seekTo(positionMs)
        _voicePlaybackState.value = _voicePlaybackState.value.copy(positionMs = positionMs)
    }

    /**
     * Safe to call repeatedly: each step tolerates an absent player, release errors are swallowed,
     * and the state always ends at its defaults.
     */
    fun stopVoicePlayback() {
        voiceProgressJob?.cancel()
        voiceProgressJob = null
        voiceMediaPlayer?.let {
            try { it.release() } catch (_: Exception) {}
        }
        voiceMediaPlayer = null
        _voicePlaybackState.value = VoicePlaybackState()
    }

    /**
     * Updates positionMs every 200 ms while playing, and keeps looping without writing while
     * paused. The loop ends once voiceMediaPlayer is null or the job is cancelled.
     */
    private fun startVoiceProgressTicker() {
        voiceProgressJob?.cancel()
        voiceProgressJob = viewModelScope.launch {
            while (true) {
                delay(200)
                // A null player means playback was stopped, so the loop exits instead of writing
                // stale positions.
                val mp = voiceMediaPlayer ?: break
                if (mp.isPlaying) {
                    _voicePlaybackState.value = _voicePlaybackState.value.copy(
                        positionMs = mp.currentPosition
                    )
                }
            }
        }
    }

    /**
     * The same id toggles the shared player through playWhenReady without reloading. A new id
     * stops the voice player and loads the new note.
     */
    fun playVideoNote(message: MessageDto) {
        val current = _videoNotePlaybackState.value
        // isPlaying is read from the ExoPlayer itself, not from the stored state, so the toggle
        // follows what the player is actually doing.
        if (current.playingMessageId == message.id) {
            val play = !videoNoteExoPlayer.isPlaying
            videoNoteExoPlayer.playWhenReady = play
            _videoNotePlaybackState.value = current.copy(
                isPlaying = play
            )
            return
        }
        // Keeps audio exclusive; toggleVoicePlayback in turn dismisses video notes.
        stopVoicePlayback()
        _videoNotePlaybackState.value = VideoNotePlaybackState(
            playingMessageId = message.id,
            isLoading = true
        )
        viewModelScope.launch {
            val localUri = decryptVideoNoteToLocalUri(message)
            // Another note may have been started, or this one dismissed, while the download ran.
            // The result is then discarded without touching the player.
            if (_videoNotePlaybackState.value.playingMessageId != message.id) return@launch
            // A failed download or decryption returns null, and the state is reset so the loading
            // indicator clears.
            if (localUri == null) {
                _videoNotePlaybackState.value = VideoNotePlaybackState()
                return@launch
            }
            videoNoteExoPlayer.setMediaItem(MediaItem.fromUri(localUri))
            videoNoteExoPlayer.prepare()
            videoNoteExoPlayer.playWhenReady = true
            // isPlaying is set right after playWhenReady, before the player has reported that it
            // is ready.
            _videoNotePlaybackState.value = VideoNotePlaybackState(
                playingMessageId = message.id,
                isPlaying = true
            )
        }
    }

    /**
     * Stops the shared player and drops its item, so the next note starts from a clean player.
     */
    fun dismissVideoNote() {
        videoNoteExoPlayer.stop()
        videoNoteExoPlayer.clearMediaItems()
        _videoNotePlaybackState.value = VideoNotePlaybackState()
    }

    /**
     * Searches only after the current note in list order, which runs oldest to newest. For
     * example, in [vn1, text, vn2], ending vn1 starts vn2 and ending vn2 stops playback. If the
     * current id is not in the list, playback stops.
     */
    internal fun playNextVideoNoteOrStop() {
        val currentId = _videoNotePlaybackState.value.playingMessageId ?: return
        val successState = _uiState.value as? ChatUiState.Success
        val messages = successState?.messages ?: emptyList()
        val currentIndex = messages.indexOfFirst { it.id == currentId }
        // A negative index means the note is no longer loaded, for example after a delete or when
        // the state is not Success.
        val nextVideoNote = if (currentIndex >= 0) {
            messages.drop(currentIndex + 1).find { it.type == "video_note" }
        } else null
        if (nextVideoNote != null) {
            playVideoNote(nextVideoNote)
        } else {
            videoNoteExoPlayer.stop()
            videoNoteExoPlayer.clearMediaItems()
            _videoNotePlaybackState.value = VideoNotePlaybackState()
        }
    }

    /**
     * Returns null for missing media, an unresolvable URL or any download or decryption error, so
     * callers only need a null check.
     */
    suspend fun decryptVideoNoteToLocalUri(message: MessageDto): Uri? {
        val media = message.media ?: return null
        val url = media.url.toFullUrl() ?: return null
        val originalFilename = (media.filename ?: "video_note.mp4").removeSuffix(".enc")
        return try {
            val peerId = if (media.encrypted) cryptoPeerId.value else null
            val chatDto = if (media.encrypted) groupChatDto else null
            fileDownloader.downloadAndDecrypt(
                url = url,
                peerUserId = peerId,
                originalName = originalFilename,
                groupChat = chatDto,
                groupKeyVersion = message.groupKeyVersion
            )
        } catch (e: Exception) {
            Log.e("Talririx", "📹 decryptVideoNoteToLocalUri failed", e)
            null
        }
    }

    /**
     * The isSending flag allows one send at a time across all send methods: a second call returns
     * until this one finishes.
     */
    fun sendVoice(audioBytes: ByteArray, durationMs: Long, waveform: List<Int>) {
        val current = _uiState.value as? ChatUiState.Success ?: return
        if (current.isSending) return
        _uiState.value = current.copy(isSending = true, sendError = null)
        viewModelScope.launch {
            try {
                val sent = messageRepository.sendVoiceMessage(
                    chatId = chatId,
                    audioBytes = audioBytes,
                    durationMs = durationMs,
                    waveform = waveform,
                    cryptoPeerId = cryptoPeerId.value,
                    groupChatDto = groupChatDto
                )
                // The state is read again after the upload, because it may have changed while the
                // request ran.
                val state = _uiState.value as? ChatUiState.Success ?: return@launch
                // A message with the same id may already be in the list when the reply arrives. It
                // is replaced rather than duplicated; otherwise the message is appended.
                val newList = if (state.messages.any { it.id == sent.id })
                    state.messages.map { if (it.id == sent.id) sent else it }
                else state.messages + sent
                _uiState.value = state.copy(messages = newList, isSending = false, sendError = null)
            } catch (e: Exception) {
                Log.e("Talririx", "🎤 Send voice failed", e)
                val state = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = state.copy(isSending = false, sendError = "Не удалось отправить голосовое: ${e.message}")
            }
        }
    }

    /**
     * Отправка видеокружка.
     * @param videoBytes байты записанного видео (mp4)
     * @param durationMs длительность в миллисекундах
     */
    fun sendVideoNote(
        videoBytes: ByteArray,
        durationMs: Long,
    ) {
        // Same pattern as sendVoice: guard on isSending, read the state again after the upload,
        // then replace by id or append.
        val current = _uiState.value as? ChatUiState.Success ?: return
        if (current.isSending) return
        _uiState.value = current.copy(isSending = true, sendError = null)
        viewModelScope.launch {
            try {
                val sent = messageRepository.sendVideoNoteMessage(
                    chatId, videoBytes, durationMs,
                    cryptoPeerId.value, groupChatDto,
                )
                val state = _uiState.value as? ChatUiState.Success ?: return@launch
                val updated = if (state.messages.none { it.id == sent.id })
                    state.messages + sent
                else
                    state.messages.map { if (it.id == sent.id) sent else it }
                _uiState.value = state.copy(isSending = false, sendError = null, messages = updated)
            } catch (e: Exception) {
                Log.e("Talririx", "📹 Send video note failed", e)
                val state = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = state.copy(
                    isSending = false,
                    sendError = "Не удалось отправить видеокружок: ${e.message}",
                )
            }
        }
    }

    /**
     * Text is trimmed first, and whitespace-only input is rejected before any state changes.
     */
    fun sendMessage(text: String) {
        val trimmed = text.trim()
        if (trimmed.isBlank()) return
        val current = _uiState.value as? ChatUiState.Success ?: return
        if (current.isSending) return

        // The typing-stop goes out before the send, so the peer stops seeing the typing indicator
        // as soon as the message is submitted.
        stopTypingNow()
        _uiState.value = current.copy(isSending = true, sendError = null, replyingTo = null)

        // Read from the earlier snapshot, which still holds replyingTo even though the state
        // written just above has cleared it.
        val replyToId = current.replyingTo?.id

        viewModelScope.launch {
            try {
                val groupChat = groupChatDto
                // Group chats use the group sender with the loaded chat details. Every other chat
                // sends with cryptoPeerId as its peer.
                val serverMessage: MessageDto = if (groupChat != null) {
                    messageRepository.sendGroupTextMessage(chatId, trimmed, groupChat, replyToId)
                } else {
                    messageRepository.sendTextMessage(chatId, trimmed, cryptoPeerId.value, replyToId)
                }

                Log.i("Talririx", "✅ Отправлено: id=${serverMessage.id}, encrypted=${serverMessage.encrypted}, textLen=${serverMessage.text.length}")

                // The server copy runs through decryptAll as a one-item list so it shows as
                // plaintext. If no keys are available, decryptAll returns it unchanged. An empty
                // result falls back to the server copy.
                val decrypted = decryptAll(listOf(serverMessage)).firstOrNull() ?: serverMessage
                Log.i("Talririx", "После decrypt: encrypted=${decrypted.encrypted}, text='${decrypted.text.take(50)}'")

                val state = _uiState.value as? ChatUiState.Success ?: return@launch
                val updated = if (state.messages.none { it.id == decrypted.id })
                    state.messages + decrypted
                else
                    state.messages.map { if (it.id == decrypted.id) decrypted else it }

                _uiState.value = state.copy(isSending = false, sendError = null, messages = updated)
            } catch (e: Exception) {
                Log.e("Talririx", "Send failed: ${e.message}", e)
                // If the state has left Success, there is nothing to update and the error is only
                // logged.
                _uiState.value = (_uiState.value as? ChatUiState.Success)?.copy(
                    isSending = false, sendError = e.message ?: "Не удалось отправить",
                ) ?: return@launch
            }
        }
    }

    // ── Видео: thumbnails ─────────────────────────────────────────────────────

    /**
     * Запрашивает превью для видео.
     * Берёт filename из media → убирает .enc → оригинальное имя.
     */
    fun requestVideoThumbnail(message: MessageDto) {
        val media      = message.media ?: return
        val fullUrl    = media.url.toFullUrl() ?: return
        // Each URL is fetched once. A URL already in the map returns here, while one whose request
        // is still running is not recorded and can be requested again.
        if (_videoThumbs.value.containsKey(fullUrl)) return 

        // Keys for decryption are passed only for encrypted media; the name loses its ".enc"
        // suffix or defaults to "video.mp4".
        val originalName = media.filename?.removeSuffix(".enc") ?: "video.mp4"
        val srcPeer    = if (media.encrypted) cryptoPeerId.value else null

        viewModelScope.launch {
            val thumb = fileDownloader.getVideoThumbnail(
                url          = fullUrl,
                peerUserId   = srcPeer,
                originalName = originalName,
                groupChat    = if (media.encrypted) groupChatDto else null,
                groupKeyVersion = message.groupKeyVersion,
            )
            if (thumb != null) {
                _videoThumbs.value = _videoThumbs.value + (fullUrl to thumb)
                Log.i("Talririx", "🎬 Thumb loaded for $fullUrl")
            }
        }
    }

    /**
     * The overlay opens immediately in a loading state and later switches to the local URI or to
     * an error, keeping the message attached each time.
     */
    fun openVideoInPlayer(message: MessageDto) {
        val mediaDto = message.media ?: return
        val fullUrl = mediaDto.url.toFullUrl() ?: return
        val originalFilename = (mediaDto.filename ?: "video.mp4")
            .removeSuffix(".enc")

        _videoPlayerState.value = VideoPlayerState(
            visible = true,
            isLoading = true,
            message = message,
        )

        viewModelScope.launch {
            try {
                val decryptedUri = fileDownloader.downloadAndDecrypt(
                    url = fullUrl,
                    peerUserId = if (mediaDto.encrypted) cryptoPeerId.value else null,
                    originalName = originalFilename,
                    groupChat = if (mediaDto.encrypted) groupChatDto else null,
                    groupKeyVersion = message.groupKeyVersion,
                )
                // The new state replaces the loading one whole, so errorMessage stays null on
                // success.
                _videoPlayerState.value = VideoPlayerState(
                    visible = true,
                    uri = decryptedUri,
                    isLoading = false,
                    message = message,
                )
                android.util.Log.i("Talririx", "🎬 Video ready for player: $decryptedUri")
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "🎬 openVideoInPlayer failed", e)
                // The overlay stays visible with the error text until closeVideoPlayer resets it.
                _videoPlayerState.value = VideoPlayerState(
                    visible = true,
                    isLoading = false,
                    errorMessage = "Не удалось открыть видео: ${e.message}",
                    message = message,
                )
            }
        }
    }

    /**
     * Writing the default state hides the overlay and drops the URI, the error and the message
     * together.
     */
    fun closeVideoPlayer() {
        _videoPlayerState.value = VideoPlayerState()
    }

    /**
     * Resolve the `groupKeyVersion` for a media asset. Searches the current
     * chat's loaded messages for the parent that owns this media URL.
     */
    private fun groupKeyVersionFor(media: com.talririx.org.data.api.dto.MediaDto): Int? {
        // downloadMedia receives only a MediaDto, so the owning message is found by matching the
        // URL against its main media or any gallery item. The first match wins. A message that is
        // not loaded gives null.
        val state = _uiState.value as? ChatUiState.Success ?: return null
        return state.messages
            .firstOrNull { it.media?.url == media.url || it.mediaFiles.any { f -> f.url == media.url } }
            ?.groupKeyVersion
    }

    /**
     * Saves to the gallery and reports the result through a toast, so a failure shows as a message
     * instead of an error state.
     */
    fun downloadMedia(media: com.talririx.org.data.api.dto.MediaDto, isVideo: Boolean) {
        val fullUrl = media.url.toFullUrl() ?: return
        // Without a filename, "video.mp4" or "photo.jpg" is used depending on isVideo; ".enc" is
        // stripped either way.
        val originalName = (media.filename ?: if (isVideo) "video.mp4" else "photo.jpg").removeSuffix(".enc")
        // The original MIME type comes first, then the stored one, then a default chosen by
        // isVideo.
        val mime = media.originalMimeType
            ?: media.mimeType
            ?: if (isVideo) "video/mp4" else "image/jpeg"
        viewModelScope.launch {
            val ok = fileDownloader.saveToGallery(
                url              = fullUrl,
                peerUserId       = if (media.encrypted) cryptoPeerId.value else null,
                originalName     = originalName,
                mimeType         = mime,
                isVideo          = isVideo,
                groupChat        = if (media.encrypted) groupChatDto else null,
                groupKeyVersion  = groupKeyVersionFor(media),
            )
            _toastEvents.emit(if (ok) "Сохранено в галерею" else "Не удалось сохранить")
        }
    }

    /**
     * The caller passes its own Context for startActivity. Download and decryption errors, and a
     * failure of the fallback, are only logged.
     */
    fun openFile(message: MessageDto, context: android.content.Context) {
        val mediaDto = message.media ?: return
        val fullUrl = mediaDto.url.toFullUrl() ?: return
        val originalFilename = (mediaDto.filename ?: "file").removeSuffix(".enc")
        val mime = mediaDto.originalMimeType ?: mediaDto.mimeType ?: "*/*"

        viewModelScope.launch {
            try {
                val decryptedUri = fileDownloader.downloadAndDecrypt(
                    url              = fullUrl,
                    peerUserId       = if (mediaDto.encrypted) cryptoPeerId.value else null,
                    originalName     = originalFilename,
                    groupChat        = if (mediaDto.encrypted) groupChatDto else null,
                    groupKeyVersion  = message.groupKeyVersion,
                )
                android.util.Log.i("Talririx", "📎 File ready: $decryptedUri (mime=$mime)")
                // NEW_TASK allows starting the activity from a non-Activity context, and the read
                // grant lets the receiving app open the content URI.
                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
                    setDataAndType(decryptedUri, mime)
                    flags = android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                }
                try {
                    context.startActivity(intent)
                } catch (e: android.content.ActivityNotFoundException) {
                    android.util.Log.w("Talririx", "No app to open $mime")
                    val fallback = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
                        setDataAndType(decryptedUri, "*/*")
                        flags = android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(fallback)
                }
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "openFile failed: ${e.message}", e)
            }
        }
    }

    /**
     * Same send pattern as sendFile and sendImage; the server message is stored as returned.
     */
    fun sendVideo(uri: android.net.Uri) {
        val current = _uiState.value as? ChatUiState.Success ?: return
        if (current.isSending) return
        _uiState.value = current.copy(isSending = true, sendError = null)
        viewModelScope.launch {
            try {
                val msg = messageRepository.sendVideoMessage(chatId, uri, cryptoPeerId.value, groupChatDto)
                android.util.Log.i("Talririx", "🎬 Video отправлено: id=${msg.id}, type=${msg.type}, mediaUrl=${msg.media?.url}")
                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                // Replace a message with the same id, otherwise append
                val updated = if (now.messages.any { it.id == msg.id }) {
                    now.messages.map { if (it.id == msg.id) msg else it }
                } else {
                    now.messages + msg
                }
                _uiState.value = now.copy(isSending = false, sendError = null, messages = updated)
            } catch (err: Exception) {
                android.util.Log.e("Talririx", "🎬 Send video failed", err)
                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = now.copy(
                    isSending = false,
                    sendError = "Не удалось отправить видео: ${err.message}",
                )
            }
        }
    }

    /**
     * The returned message is stored as is: there is no decryptAll pass here, unlike sendMessage.
     */
    fun sendFile(uri: Uri) {
        val current = _uiState.value as? ChatUiState.Success ?: return
        if (current.isSending) return

        _uiState.value = current.copy(isSending = true, sendError = null)

        viewModelScope.launch {
            try {
                val message = messageRepository.sendFileMessage(
                    chatId, uri, cryptoPeerId.value, groupChatDto
                )
                Log.i("Talririx", "📎 File отправлен: id=${message.id}, type=${message.type}, mediaUrl=${message.media?.url}")
                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                val alreadyExists = now.messages.any { it.id == message.id }
                val updated = if (alreadyExists) now.messages.map { if (it.id == message.id) message else it }
                              else now.messages + message
                _uiState.value = now.copy(messages = updated, isSending = false, sendError = null)
            } catch (e: Exception) {
                Log.e("Talririx", "Send file failed: ${e.message}", e)
                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = now.copy(isSending = false, sendError = e.message ?: "Не удалось отправить файл")
            }
        }
    }

    /**
     * The caption is optional and goes to the repository with the image.
     */
    fun sendImage(uri: Uri, caption: String? = null) {
        val current = _uiState.value as? ChatUiState.Success ?: return
        if (current.isSending) return

        _uiState.value = current.copy(isSending = true, sendError = null)

        viewModelScope.launch {
            try {
                val message = messageRepository.sendImageMessage(
                    chatId, uri, cryptoPeerId.value, caption, groupChatDto
                )
                Log.i("Talririx", "✅ Image отправлена: id=${message.id}, type=${message.type}, mediaUrl=${message.media?.url}")
                // Добавляем/обновляем в Success-state
                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                // Если сообщение с тем же ID уже есть — заменяем его, иначе добавляем в конец.
                val alreadyExists = now.messages.any { it.id == message.id }
                val updated = if (alreadyExists) {
                    now.messages.map { if (it.id == message.id) message else it }
                } else {
                    now.messages + message
                }
                _uiState.value = now.copy(messages = updated, isSending = false, sendError = null)
            } catch (e: Exception) {
                Log.e("Talririx", "Send image failed: ${e.message}", e)
                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = now.copy(
                    isSending    = false,
                    sendError = e.message ?: "Не удалось отправить картинку"
                )
            }
        }
    }

    /**
     * Отправляет несколько картинок как одно gallery-сообщение.
     * При 1 элементе делегирует в sendImage().
     */
    fun sendImages(uris: List<Uri>, caption: String? = null) {
        // An empty list does nothing. A single URI goes through sendImage, so one picked image is
        // sent as an image message rather than a one-item gallery.
        if (uris.isEmpty()) return
        // sendImage does its own Success and isSending checks, so none are needed before
        // delegating.
        if (uris.size == 1) {
            sendImage(uris.first(), caption)
            return
        }
        // Two or more URIs become one gallery message, guarded like the other sends.
        val current = _uiState.value as? ChatUiState.Success ?: return
        if (current.isSending) return

        _uiState.value = current.copy(isSending = true, sendError = null)

        viewModelScope.launch {
            try {
                val message = messageRepository.sendGalleryMessage(
                    chatId, uris, caption, cryptoPeerId.value, groupChatDto
                )
                Log.i("Talririx", "✅ Gallery отправлена: id=${message.id}, type=${message.type}, mediaFiles=${message.mediaFiles.size}")

                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                val alreadyExists = now.messages.any { it.id == message.id }
                val updated = if (alreadyExists) {
                    now.messages.map { if (it.id == message.id) message else it }
                } else {
                    now.messages + message
                }
                _uiState.value = now.copy(messages = updated, isSending = false, sendError = null)
            } catch (e: Exception) {
                Log.e("Talririx", "Send gallery failed: ${e.message}", e)
                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = now.copy(
                    isSending    = false,
                    sendError = e.message ?: "Не удалось отправить галерею"
                )
            }
        }
    }

    // ── Error ──────────────────────────────────────────────────────────────────

    fun clearSendError() {
        // Clears only the error and leaves a send that is in progress alone.
        val current = _uiState.value as? ChatUiState.Success ?: return
        _uiState.value = current.copy(sendError = null)
    }

    /** Расшифровывает список сообщений на Dispatchers.Default */
    internal suspend fun decryptAll(messages: List<MessageDto>): List<MessageDto> {
        // Without a private key or user id, messages come back still encrypted; nothing throws.
        val myPriv = myEncPrivateKey ?: return messages
        val myId = currentUserId ?: return messages
        // In a group, this waits until groupChatDto and its key backfill are done. In a direct
        // chat chatMetaJob is null and nothing waits.
        chatMetaJob?.join()

        // Группа — отдельная ветка
        val groupChat = groupChatDto
        // The group branch takes the device id and private key; the peer-key probe below does not
        // apply to it.
        if (groupChat != null) {
            return decryptAllGroupMessages(messages, groupChat, getMyDeviceId(), myPriv)
        }

        // Without a peer id, the user's own id is used as the peer.
        val initialPeerId = peerUserId ?: myId
        if (initialPeerId.isBlank()) return messages

        // Первый кандидат — peer-ключ из KeysRepository
        var peerPub: PublicKey = try {
            // A lookup that throws or returns null leaves the messages undecrypted.
            keysRepository.getPeerEncPublicKey(initialPeerId)
        } catch (e: Exception) {
            null
        } ?: return messages

        // Получаем первое текстовое сообщение для пробы
        val firstText = messages.firstOrNull { it.encrypted && it.type == "text" && it.text.isNotBlank() }

        // Пробуем расшифровать первое сообщение; при неудаче — принудительный refetch
        if (firstText != null) {
            // Only the first encrypted non-blank text message is tried, so a call makes at most
            // one forced key refetch.
            val probeResult = runCatching { MessageCipher.decrypt(firstText.text, myPriv, peerPub) }
            if (probeResult.isFailure) {
                Log.i("Talririx", "Ключ собеседника не подошёл — перезапрашиваем")
                // The true argument forces a new fetch instead of using the cached key.
                val refreshed = try {
                    keysRepository.getPeerEncPublicKey(initialPeerId, true)
                } catch (e: Exception) {
                    null
                }
                // If the refetch fails or returns null, the old key is kept and decryption goes
                // ahead with it.
                peerPub = refreshed ?: peerPub
            }
        }

        // The key is wrapped in a mutable holder, so decryptAllMessages can read it, or replace
        // it, through the reference.
        val peerRef = Ref.ObjectRef<PublicKey>().apply { element = peerPub }
        // Decryption is CPU work, so it runs on Dispatchers.Default instead of the caller's
        // dispatcher.
        return withContext(Dispatchers.Default) { decryptAllMessages(messages, myPriv, peerRef) }
    }

    /**
     * Needs at least 24 characters, all letters, digits, '+', '/' or '='. "hello world" fails
     * (space, too short), while 24 plain letters such as "abcdefghijklmnopqrstuvwx" pass.
     */
    internal fun looksEncrypted(text: String): Boolean {
        // очень грубо: base64-ish признаки
        return text.length >= 24 && text.all { it.isLetterOrDigit() || it == '+' || it == '/' || it == '=' }
    }

    /** Если расшифрованный payload — JSON вида {"type":"text","text":"..."} — взять поле text */
    internal fun extractTextFromPayload(plaintext: String): String {
        // Leading and trailing whitespace is ignored when checking for a JSON object.
        val trimmed = plaintext.trim()
        // Cheap pre-check: only text that starts with "{" and contains the quoted key "text" is
        // parsed at all.
        if (!trimmed.startsWith("{") || !trimmed.contains("\"text\"")) return plaintext
        return try {
            // For {"type":"text","text":"hi"} this returns "hi". A missing key returns the whole
            // plaintext, and a parse error returns it through the catch.
            JSONObject(trimmed).optString("text", plaintext)
        } catch (_: Exception) { plaintext }
    }

    /**
     * Runs the same initial load again, for example after a load failure.
     */
    fun retry() = loadInitial()

    /** Пометить чат как прочитанный: сигнал в шину и запрос в репозиторий. */
    internal fun markChatAsRead() {
        // The bus is notified synchronously before the server call, so listeners of ChatReadBus
        // update without waiting for the network.
        chatReadBus.notifyRead(chatId)
        // Launched without waiting. Callers do not see the outcome of the server request.
        viewModelScope.launch { messageRepository.markAllAsRead(chatId) }
    }

    /**
     * Отметить сообщения в текущем открытом чате как прочитанные.
     */
    fun markChatAsReadNow() {
        // Public entry point for the screen; it does the same as markChatAsRead.
        markChatAsRead()
    }

    /** Строит список всех изображений из загруженных сообщений — для HorizontalPager. */
    fun buildFullscreenState(clickedMessageId: String, clickedMediaUrl: String): FullscreenViewerState? {
        // Builds two parallel lists, with one message entry per image, so an index into images
        // also gives the owning message.
        val state = _uiState.value as? ChatUiState.Success ?: return null
        val images = mutableListOf<MediaDto>()
        val messages = mutableListOf<MessageDto>()

        for (msg in state.messages) {
            when {
                // Any message with gallery items contributes all of them, whatever its type. For
                // example, [gallery of 3, image] gives four images and messages [g, g, g, img],
                // and clicking the last image gives startIndex 3.
                msg.mediaFiles.isNotEmpty() -> msg.mediaFiles.forEach { mfi ->
                    images.add(MediaDto(
                        url              = mfi.url,
                        mimeType         = mfi.mimeType,
                        originalMimeType = mfi.originalMimeType ?: mfi.mimeType,
                        filename         = mfi.filename,
                        size             = mfi.size ?: 0L,
                        encrypted        = mfi.encrypted
                    ))
                    // The gallery message is added once per item to keep the two lists aligned.
                    messages.add(msg)
                }
                isImageMessage(msg) && msg.media != null -> {
                    images.add(msg.media)
                    messages.add(msg)
                }
            }
        }
        // Matched by the raw media URL. A click on a URL that is not in the flattened list returns
        // null.
        val startIndex = images.indexOfFirst { it.url == clickedMediaUrl }
        if (startIndex == -1) {
            Log.w("Talririx", "buildFullscreenState: clickedMediaUrl не найден")
            return null
        }
        Log.i("Talririx", "🖼️ Fullscreen: ${images.size} images, startIndex=$startIndex")
        return FullscreenViewerState(images, messages, startIndex)
    }

    /**
     * "image" messages always count. "file" messages count only when their MIME type starts with
     * "image/", preferring originalMimeType.
     */
    private fun isImageMessage(message: MessageDto): Boolean {
        return when (message.type) {
            "image" -> true
            "file" -> {
                // The original MIME type wins, so an encrypted upload stored under a generic type
                // is still recognised by its real type.
                val mime = message.media?.originalMimeType ?: message.media?.mimeType
                mime?.startsWith("image/") == true
            }
            else -> false
        }
    }

    // ─── Reply ────────────────────────────────────────────────────────────────

    fun startReply(message: MessageDto) {
        // Sets the reply target without touching editingMessage. startEdit, in contrast, cancels
        // any reply.
        val current = _uiState.value as? ChatUiState.Success ?: return
        _uiState.value = current.copy(replyingTo = message)
    }

    fun cancelReply() {
        val current = _uiState.value as? ChatUiState.Success ?: return
        _uiState.value = current.copy(replyingTo = null)
    }

    /**
     * The server returns the full new reaction list, which replaces the list on the matching
     * message only.
     */
    fun toggleReaction(message: MessageDto, emoji: String) {
        viewModelScope.launch {
            try {
                // Nothing changes locally until the server responds; on failure the old reactions
                // stay.
                val updated = messageRepository.toggleReaction(message.id, emoji)

                android.util.Log.i("Talririx", "✅ Reaction toggled: $emoji on ${message.id}, total=${updated.size}")
                val current = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = current.copy(
                    messages = current.messages.map { if (it.id == message.id) it.copy(reactions = updated) else it }
                )
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "Toggle reaction failed: ${e.message}", e)
            }
        }
    }

    /**
     * The message leaves the list only after the server confirms, and local artifacts are wiped
     * after that.
     */
    fun deleteMessage(message: MessageDto, forEveryone: Boolean) {
        viewModelScope.launch {
            try {
                // If the server call throws, the message stays both on screen and in every local
                // cache.
                messageRepository.deleteMessage(message.id, forEveryone)

                android.util.Log.i("Talririx", "🗑 Message deleted: ${message.id}, forEveryone=$forEveryone")
                // Remove from UI
                val current = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = current.copy(messages = current.messages.filter { it.id != message.id })
                // Wipe the local decrypted files and thumbnails so they
                // don't orphan in the cache once the server row is gone.
                forgetMessageLocally(message)
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "Delete message failed: ${e.message}", e)
            }
        }
    }

    /**
     * Drop local artifacts for the given message: the decrypted cache
     * entries and decrypted files for its attachment URLs, any in-memory
     * video thumbnail and the cached message-list row.
     */
    internal suspend fun forgetMessageLocally(message: MessageDto?) {
        // Null does nothing, so callers can pass a lookup result directly.
        if (message == null) return
        val messageId = message.id ?: return
        // Build the set of full URLs this message's attachments live at.
        val urls = buildList {
            // Collects the main attachment and every gallery item. URLs that do not resolve to a
            // full URL are dropped by mapNotNull.
            message.media?.url?.let { add(it) }
            message.mediaFiles.forEach { add(it.url) }
        }.mapNotNull { raw ->
            raw.toFullUrl()
        }
        // The decrypted cache and the decrypted files are keyed by the full URLs collected above.
        decryptedCacheRepository.forgetMessage(messageId, urls)
        for (url in urls) fileDownloader.forgetDecryptedFiles(url)
        // Subtracting the key set drops any thumbnails; requestVideoThumbnail stores them under
        // the same full URLs.
        _videoThumbs.value = _videoThumbs.value - urls.toSet()
        // The list-cache row is kept per user, so it can only be removed when a user id is known.
        currentUserId?.let { messageListCacheRepository.remove(it, messageId) }
    }

    /**
     * Picks the pinned message to show for the current viewport: the pinned
     * message closest above (or at) the first visible message, otherwise the
     * earliest loaded pinned message below it. Returns its index in the
     * pinned list, or 0 if none is loaded.
     */
    fun pickPinnedIndexForViewport(allMessages: List<MessageDto>, firstVisibleMessageIndex: Int): Int {
        // For example, pinned [p0, p1] located at message indices 40 and 10. With the first
        // visible index at 25, p1 (at 10) is the closest at or above, giving 1. With it at 5,
        // nothing is at or above, and the earliest located pin, p1, again gives 1.
        val pinned = _pinnedMessages.value
        if (pinned.isEmpty()) return 0
        // Pins whose message is not in allMessages are skipped. The remaining triples keep the
        // pin's position in the pinned list, not its message index.
        val located = pinned.mapIndexedNotNull { pinIndex, pin ->
            val messageIndex = allMessages.indexOfFirst { it.id == pin.id }
            if (messageIndex >= 0) Triple(pinIndex, pin, messageIndex) else null
        }
        if (located.isEmpty()) return 0
        // "At or above" means a message index no greater than the first visible one, because the
        // list runs from oldest to newest.
        val atOrAbove = located.filter { it.third <= firstVisibleMessageIndex }
        return if (atOrAbove.isNotEmpty()) {
            atOrAbove.maxBy { it.third }.first
        } else {
            // When every located pin lies below the viewport, the one nearest the top of the list
            // is chosen.
            located.minBy { it.third }.first
        }
    }

    fun startEdit(message: MessageDto) {
        // Only the sender can edit, and only text messages.
        if (message.sender?.id != currentUserId) return
        if (message.type != "text") return
        _editingMessage.value = message
        // Entering edit mode drops any reply target, so the input shows one action at a time.
        cancelReply()
    }

    fun cancelEdit() {
        _editingMessage.value = null
    }

    /**
     * Blank edits are ignored. The repository receives newText as given, while the local copy
     * below uses the trimmed text.
     */
    fun saveEdit(newText: String) {
        val msg = _editingMessage.value ?: return
        if (newText.isBlank()) return
        viewModelScope.launch {
            try {
                // The peer and the group details pick the keys, exactly as for sending.
                val edited = messageRepository.editMessage(msg.id, newText, cryptoPeerId.value, groupChatDto)

                android.util.Log.i("Talririx", "✏️ Message edited: ${msg.id}, newText='${newText.take(30)}...'")
                val current = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = current.copy(
                    messages = current.messages.map {
                        // The local copy takes the trimmed text and is marked not encrypted, so it
                        // shows as typed rather than whatever text the returned copy holds.
                        if (it.id == msg.id) edited.copy(text = newText.trim(), encrypted = false) else it
                    }
                )
                _editingMessage.value = null
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "Edit message failed: ${e.message}", e)
            }
        }
    }

    // Loads contact user information by user ID.
    suspend fun loadContactUser(userId: String): Triple<String, String, String>? {
        // Returns name, avatar and username, with a missing avatar or username as "". Any failure
        // gives null after a warning.
        return try {
            val profile = userRepository.getUserProfile(userId)
            // orEmpty keeps the Triple non-null when the profile has no avatar or username.
            Triple(profile.name, profile.avatar.orEmpty(), profile.username.orEmpty())
        } catch (e: Exception) {
            android.util.Log.w("Talririx", "loadContactUser failed for $userId", e)
            null
        }
    }

    // Pins a message to the chat.
    fun pinMessage(message: MessageDto) {
        // The server returns the complete pinned list, which is decrypted and sorted, then
        // replaces the local list whole.
        viewModelScope.launch {
            try {
                // The returned list includes every pin, not only the new one; that is why the
                // total is logged from it.
                val pinned = messageRepository.pinMessage(chatId, message.id)
                val decrypted = decryptAll(pinned)
                _pinnedMessages.value = decrypted.sortByPosition()
                android.util.Log.i("Talririx", "📌 Pinned: ${message.id}, total=${pinned.size}")
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "pinMessage failed: ${e.message}", e)
            }
        }
    }

    // Unpins a message from the chat.
    fun unpinMessage(message: MessageDto) {
        // Mirrors pinMessage: the list of remaining pins replaces the local one after decryption
        // and sorting.
        viewModelScope.launch {
            try {
                val remaining = messageRepository.unpinMessage(chatId, message.id)
                val decrypted = decryptAll(remaining)
                _pinnedMessages.value = decrypted.sortByPosition()
                android.util.Log.i("Talririx", "📌 Unpinned: ${message.id}, total=${remaining.size}")
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "unpinMessage failed: ${e.message}", e)
            }
        }
    }

    /**
     * Orders by MessageCreatedAtComparator; sortedWith returns a new list and leaves the input
     * unchanged.
     */
    private fun List<MessageDto>.sortByPosition(): List<MessageDto> {
        return sortedWith(MessageCreatedAtComparator())
    }

    /**
     * A member-function form of the private extension, so code outside this class can sort lists
     * in the same order.
     */
    internal fun sortByPosition(list: List<MessageDto>): List<MessageDto> = list.sortByPosition()

    /**
     * Each call below either launches its own coroutine or returns at once, so init does not block
     * on network work.
     */
    init {
        // The chat meta job is set before the first page loads: a page that comes back at once is
        // decrypted in place, and a group's page must wait for that job.
        loadChatMeta()
        loadInitial()
        loadPinnedMessages()
        // The socket collectors are launched before joinChat below.
        observeIncomingMessages()
        observeTyping()
        observeReadStatuses()
        observePinnedUpdates()
        observeScheduledCallUpdates()
        observeMessageEdits()
        observeMessageDeletions()
        // Joining the chat room on the socket comes after all the observers are in place.
        socketManager.joinChat(chatId)
        markChatAsRead()
        loadPeerStatus()
        // Loads contacts so that displayTitle, contactAliasMap and isContact have data. A failure
        // is only logged, and those flows keep their initial values.
        viewModelScope.launch {
            try {
                contactsRepository.ensureLoaded()
            } catch (e: Exception) {
                Log.w(TAG, "ensureLoaded contacts failed: ${e.message}")
            }
        }
    }

    companion object {
        private const val TAG = "Talririx"
        /**
         * Internal so other classes in the module can read the first page size.
         */
        internal const val INITIAL_PAGE_SIZE = 30
        /**
         * The quiet period after the last keystroke before a typing-stop is sent.
         */
        private const val TYPING_DEBOUNCE_MS = 2000L
    }
}
