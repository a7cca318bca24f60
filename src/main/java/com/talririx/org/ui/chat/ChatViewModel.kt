package com.talririx.org.ui.chat

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.ExoPlayer
import com.talririx.org.core.ChatReadBus
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.api.dto.ScheduledCallDto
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
import com.talririx.org.data.socket.SocketManager
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.runBlocking

@HiltViewModel
class ChatViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    savedStateHandle: SavedStateHandle,
    private val messageRepository: MessageRepository,
    private val keysRepository: KeysRepository,
    private val socketManager: SocketManager,
    private val userRepository: UserRepository,
    private val chatRepository: ChatRepository,
    private val fileDownloader: FileDownloader,
    private val chatReadBus: ChatReadBus,
    private val contactsRepository: ContactsRepository,
    private val contactPromptDismissalRepository: ContactPromptDismissalRepository,
    private val onlineStatusManager: OnlineStatusManager,
    private val decryptedCacheRepository: DecryptedCacheRepository,
    private val messageListCacheRepository: MessageListCacheRepository,
    private val userPreferences: UserPreferences,
) : ViewModel() {

    /** Chat details for group chats, once loaded. */
    private var groupChatDto: ChatDto? = null
    private var myDeviceIdCached: String? = null

    /** Typing indicator state. */
    private var typingActive: Boolean = false
    private var typingJob: Job? = null

    /** Voice message player and its progress updates. */
    private var voiceMediaPlayer: MediaPlayer? = null
    private var voiceProgressJob: Job? = null

    /**
     * Both chatId and peerUserId are required nav args; a missing one makes requireNotNull throw
     * while the ViewModel is being built.
     */
    val chatId: String = requireNotNull(savedStateHandle["chatId"])
    /** Display title for chat header. Defaults to the system chat name if nav arg missing. */
    val chatTitle: String = savedStateHandle["chatTitle"] ?: "Chatterly"
    /** Profile image URL for header avatar (optional) */
    val chatAvatar: String? = savedStateHandle["chatAvatar"]
    /** Peer user id for encryption (from nav args). */
    val peerUserId: String = requireNotNull(savedStateHandle["peerUserId"])

    /**
     * Read once at construction; a sign-in change later is not reflected here.
     */
    private val currentUserId: String? = FirebaseAuth.getInstance().currentUser?.uid

    /** Message ID to scroll to and highlight. */
    private var pendingHighlightMessageId: String? = null

    /** Message ids to scroll to; UI scrolls when received. */
    private val _scrollToMessageEvents = Channel<String>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each id to exactly one collector; BUFFERED keeps ids sent while the
     * screen is not collecting.
     */
    val scrollToMessageEvents: Flow<String> = _scrollToMessageEvents.receiveAsFlow()

    private val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState

    /** Participant count for group chats. */
    private val _groupParticipantsCount = MutableStateFlow(0)
    val groupParticipantsCount: StateFlow<Int> = _groupParticipantsCount

    /** Whether this contact is saved. */
    private val _isSaved = MutableStateFlow(false)
    val isSaved: StateFlow<Boolean> = _isSaved

    /** Crypto peer id for contacts queries. */
    private val cryptoPeerId: StateFlow<String> = MutableStateFlow(peerUserId)

    /** Scheduled call linked to this chat. Null if none pending. */
    private val _scheduledCall = MutableStateFlow<ScheduledCallDto?>(null)
    val scheduledCall: StateFlow<ScheduledCallDto?> = _scheduledCall

    /** Re-emits every 60s so "last seen X ago" updates periodically. */
    private val statusTicker: Flow<Unit> = flow {
        while (true) {
            emit(Unit)
            delay(60_000)
        }
    }

    /** Peer online status text from OnlineStatusManager, refreshed by statusTicker. */
    val peerStatusText: StateFlow<String?> = combine(
        onlineStatusManager.presence(peerUserId),
        statusTicker,
    ) { pm, _ -> pm }.map { pm ->
        when (pm.state) {
            OnlineStatusManager.State.ONLINE -> "online"
            OnlineStatusManager.State.TYPING -> "typing..."
            // OFFLINE and UNKNOWN are treated alike: show "last seen" text when a timestamp
            // exists, otherwise emit null so no status line is shown.
            OnlineStatusManager.State.OFFLINE, OnlineStatusManager.State.UNKNOWN -> {
                val lastSeen = pm.lastSeenAt
                if (lastSeen != null) formatLastSeen(lastSeen) else null
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Display title for chat header: first non-empty from:
     * alias → contact username → nav arg → "Chat".
     */
    val displayTitle: StateFlow<String> = combine(
        cryptoPeerId,
        contactsRepository.getContactAliasMapFlow(),
    ) { peerId, aliasMap -> Pair(peerId, aliasMap) }
        .flatMapLatest { (peerId, aliasMap) ->
            val alias = (aliasMap[peerId] ?: "").trim()
            if (alias.isNotEmpty()) {
                flowOf(alias)
            } else {
                contactsRepository.getContactByUserIdFlow(peerId).map { contact ->
                    val navInvalid = chatTitle == peerId || chatTitle == "chat_dialog" || chatTitle.isBlank()
                    when {
                        contact?.username?.trim()?.isNotEmpty() == true -> contact.username.trim()
                        !navInvalid -> chatTitle
                        else -> "Chat"
                    }
                }
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), chatTitle)

    val contactAliasMap: StateFlow<Map<String, String>> = contactsRepository
        .getContactAliasMapFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    /** Whether peer is in contacts. */
    val isContact: StateFlow<Boolean> = cryptoPeerId
        .flatMapLatest { peerId -> contactsRepository.isContactFlow(peerId) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /** Peer ids whose add-contact prompt was dismissed. */
    val dismissedPrompts: StateFlow<List<String>> =
        contactPromptDismissalRepository.dismissedPeerIdsFlow()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Show add-contact banner only when: not contact, conversation has content, and peer not dismissed. */
    val showAddContactBanner: StateFlow<Boolean> = combine(
        cryptoPeerId.flatMapLatest { peerId -> contactsRepository.isContactFlow(peerId) },
        _uiState,
        dismissedPrompts,
        cryptoPeerId,
    ) { isContact, uiState, dismissed, peerId ->
        !isContact && uiState.messages.isNotEmpty() && peerId !in dismissed
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /** IDs of messages currently selected in select mode. */
    private val _selectedMessageIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedMessageIds: StateFlow<Set<String>> = _selectedMessageIds

    /** True when in select mode (1+ messages long-pressed). */
    val isPickerMode: StateFlow<Boolean> = _selectedMessageIds
        .map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /** Current user's encryption private key, loaded on first use. */
    private val myEncPrivateKey: String? by lazy {
        // Blocks the calling thread on first access until the key lookup returns; the account
        // keys' primary private key wins, the keys repository is the fallback, and null means
        // neither has one.
        runBlocking {
            userRepository.getKeysData()?.primaryPrivateKey
                ?: keysRepository.getEncPrivateKey()
        }
    }

    /** Single active voice playback (only one at a time). */
    private val _voicePlaybackState = MutableStateFlow(VoicePlaybackState())
    val voicePlaybackState: StateFlow<VoicePlaybackState> = _voicePlaybackState

    /** Single active video-note playback. */
    private val _videoNotePlaybackState = MutableStateFlow(VideoNotePlaybackState())
    val videoNotePlaybackState: StateFlow<VideoNotePlaybackState> = _videoNotePlaybackState

    /** Lazily created ExoPlayer for video notes. */
    private val videoNoteExoPlayerLazy: kotlin.Lazy<ExoPlayer> = lazy {
        ExoPlayer.Builder(appContext).build()
    }

    /** Pre-decoded video thumbnails: messageId -> Bitmap. */
    private val _videoThumbs = MutableStateFlow<Map<String, Bitmap>>(emptyMap())
    val videoThumbs: StateFlow<Map<String, Bitmap>> = _videoThumbs

    /** Fullscreen video overlay state. */
    private val _videoPlayerState = MutableStateFlow(VideoPlayerState())
    val videoPlayerState: StateFlow<VideoPlayerState> = _videoPlayerState

    /** One-shot toast events for the chat screen. */
    private val _toastEvents = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val toastEvents: SharedFlow<String> = _toastEvents.asSharedFlow()

    /** Pinned messages of this chat. */
    private val _pinnedMessages = MutableStateFlow<List<MessageDto>>(emptyList())
    val pinnedMessages: StateFlow<List<MessageDto>> = _pinnedMessages

    /** Message currently being edited. */
    private val _editingMessage = MutableStateFlow<MessageDto?>(null)
    val editingMessage: StateFlow<MessageDto?> = _editingMessage

    companion object {
        /**
         * Number of messages requested on first load.
         */
        private const val INITIAL_PAGE_SIZE = 30
        /**
         * Delay after the last keystroke before typing is treated as stopped.
         */
        private const val TYPING_DEBOUNCE_MS = 2000L
    }
}
