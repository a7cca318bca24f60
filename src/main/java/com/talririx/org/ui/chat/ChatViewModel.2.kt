package com.talririx.org.ui.chat

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.talririx.org.core.ChatReadBus
import com.talririx.org.core.formatLastSeen
import com.talririx.org.crypto.KeyMaterial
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
import com.talririx.org.data.socket.SocketManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URLDecoder
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class ChatViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val messageRepository: MessageRepository,
    internal val keysRepository: KeysRepository,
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
    @ApplicationContext private val appContext: Context,
    tokenStorage: TokenStorage,
) : ViewModel() {

    /**
     * The chat id is required navigation input, so a missing key fails construction instead of
     * opening a chat with no target.
     */
    private val chatId: String = savedStateHandle["chatId"]
        ?: throw IllegalArgumentException("chatId is required")

    /**
     * The title comes URL-encoded from navigation; if decoding fails, the raw string is kept
     * instead of dropping the title.
     */
    private val chatTitle: String = savedStateHandle.get<String>("chatTitle")
        ?.let { try { URLDecoder.decode(it, "UTF-8") } catch (_: Exception) { it } }
        ?: ""

    private val chatAvatar: String? = savedStateHandle.get<String>("chatAvatar")
        ?.let { try { URLDecoder.decode(it, "UTF-8") } catch (_: Exception) { it } }

    /** peerUserId из навигации (личка); пустой — null. */
    val peerUserId: String? = (savedStateHandle.get<Any>("peerUserId") as? String)?.takeIf { it.isNotBlank() }

    private val currentUserId: String? = tokenStorage.getUserId()

    /**
     * This is a var so the pending highlight can be changed after construction; a blank value is
     * treated as no highlight.
     */
    private var pendingHighlightMessageId: String? = (savedStateHandle.get<Any>("highlightMessageId") as? String)
        ?.takeIf { it.isNotBlank() }

    /**
     * A buffered channel holds scroll events sent before the screen starts collecting, and each
     * event goes to one collector only.
     */
    private val _scrollToMessageEvents = Channel<String>(Channel.BUFFERED)
    val scrollToMessageEvents: Flow<String> = _scrollToMessageEvents.receiveAsFlow()

    private val _uiState = MutableStateFlow<ChatUiState>(ChatUiState.Loading)
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    private val _groupParticipantsCount = MutableStateFlow<Int?>(null)
    val groupParticipantsCount: StateFlow<Int?> = _groupParticipantsCount

    /** Текущий статус избранного для диалога. */
    private val _isSaved = MutableStateFlow(false)
    val isSaved: StateFlow<Boolean> = _isSaved

    /** Собеседник для E2E: меняется при отправке в избранное (saved) на себя. */
    val cryptoPeerId: StateFlow<String?> = _isSaved.map { saved ->
        if (saved) currentUserId else peerUserId
    }.stateIn(viewModelScope, SharingStarted.Eagerly, peerUserId)

    /** Запланированное собрание из чата. */
    private val _scheduledCall = MutableStateFlow<ScheduledCallDto?>(null)
    val scheduledCall: StateFlow<ScheduledCallDto?> = _scheduledCall

    /** Онлайн/последний визит собеседника в подзаголовке TopBar (ЛС). */
    private val statusTicker = kotlinx.coroutines.flow.flow {
        // Re-emitting every 30 seconds re-runs the combine, so a relative "last seen" text keeps
        // ageing even when presence data does not change.
        while (true) {
            emit(Unit)
            kotlinx.coroutines.delay(30_000L)
        }
    }
    /**
     * Group chats have no peer, so this stays null and never subscribes to presence.
     */
    val peerStatusText: StateFlow<String?> =
        if (peerUserId == null) {
            kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
        } else {
            combine(
                onlineStatusManager.onlineUserIds,
                onlineStatusManager.lastSeenMillis,
                statusTicker,
            ) { online, lastSeen, _ ->
                when {
                    // Online status wins over any stored last-seen time for the same user.
                    peerUserId in online -> "в сети"
                    lastSeen[peerUserId] != null ->
                        formatLastSeen(lastSeen.getValue(peerUserId))
                    else -> null
                }
            }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
        }

    /** Отображаемое имя: alias или displayName контакта, иначе заголовок из перехода. */
    val displayTitle: StateFlow<String> = contactsRepository.getContacts()
        .map { contacts ->
            if (peerUserId != null) {
                // Only a null alias falls back to displayName, so a blank alias is still shown;
                // with no matching contact the navigation title is used.
                contacts.find { it.userId == peerUserId }?.let { it.alias ?: it.displayName } ?: chatTitle
            } else chatTitle
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), chatTitle)

    /** Карта userId -> alias для отображения под сообщениями. */
    val contactAliasMap: StateFlow<Map<String, String>> =
        contactsRepository.getContacts().map { contacts ->
            contacts.mapNotNull { c ->
                if (c.alias.isNullOrBlank()) null else c.userId to c.alias!!
            }.toMap()
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    /** Есть ли собеседник в контактах (для показа баннера «Добавить в контакты»). */
    val isContact: StateFlow<Boolean> = contactsRepository.getContacts()
        .map { list -> peerUserId != null && list.any { it.userId == peerUserId } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /** Список userId, по которым подсказка «сохранить контакт» отключена. */
    private val dismissedPrompts = contactPromptDismissalRepository.observe(currentUserId ?: "")
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Показывать баннер «Добавьте <контакт> в контакты?» (не контакт, не отключена кнопкой «нет»). */
    val showAddContactBanner: StateFlow<Boolean> = combine(isContact, dismissedPrompts) { isC, dismissed ->
        peerUserId != null && !isC && peerUserId !in dismissed
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /** Long-press: выбранные сообщения. */
    val _selectedMessageIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedMessageIds: StateFlow<Set<String>> = _selectedMessageIds
    /**
     * This collector runs in viewModelScope from construction, so picker mode follows the
     * selection even when the UI is not collecting.
     */
    val isPickerMode: StateFlow<Boolean> = MutableStateFlow(false).also { flow ->
        viewModelScope.launch {
            _selectedMessageIds.collect { flow.value = it.isNotEmpty() }
        }
    }

    /** Приватный ключ пользователя (lazy). */
    private val myEncPrivateKey by lazy {
        // Lazy also caches a null result, so missing or unimportable keys are not tried again for
        // the life of this ViewModel.
        val stored = keysRepository.getMyKeys() ?: return@lazy null
        try {
            KeyMaterial.importPrivateKey(stored.encPriv)
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка импорта приватного ключа", e)
            null
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so the properties declared below this block
     * are not yet set while it runs. Anything called from here must not touch them before init
     * finishes.
     */
    init {
        loadInitial()
        loadChatMeta()
        loadPinnedMessages()
        observeIncomingMessages()
        observeTyping()
        observeReadStatuses()
        observePinnedUpdates()
        observeScheduledCallUpdates()
        observeMessageEdits()
        observeMessageDeletions()
        // The socket joins the chat only after the socket observers are set up above.
        socketManager.joinChat(chatId)
        markChatAsRead()
        loadPeerStatus()
        viewModelScope.launch {
            try {
                // A contacts load failure is only logged; the contact-based flows then keep their
                // initial values.
                contactsRepository.ensureLoaded()
            } catch (e: Exception) {
                Log.w(TAG, "ensureLoaded contacts failed: ${e.message}")
            }
        }
    }

    private val _voicePlaybackState = MutableStateFlow(VoicePlaybackState())
    val voicePlaybackState: StateFlow<VoicePlaybackState> = _voicePlaybackState

    private val _videoNotePlaybackState = MutableStateFlow(VideoNotePlaybackState())
    val videoNotePlaybackState: StateFlow<VideoNotePlaybackState> = _videoNotePlaybackState

    /** Один ExoPlayer для видеокружков на весь чат. */
    private val videoNoteExoPlayerLazy: Lazy<ExoPlayer> = lazy {
        // One shared player serves every video note, so starting one note replaces whatever note
        // was playing.
        ExoPlayer.Builder(appContext).build().apply {
            repeatMode = Player.REPEAT_MODE_OFF
            volume = 1f
            addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    // The media id is taken to be the message id, which is how state is matched to
                    // a bubble; items without an id do not change state.
                    val mediaId = videoNoteExoPlayer.currentMediaItem?.mediaId
                    if (mediaId != null) {
                        _videoNotePlaybackState.value = _videoNotePlaybackState.value.copy(
                            messageId = mediaId,
                            isPlaying = isPlaying,
                            isLoading = false,
                        )
                    }
                }
                // Only the ended state is handled here; play and pause changes come through
                // onIsPlayingChanged.
                override fun onPlaybackStateChanged(playbackState: Int) {
                    val mediaId = videoNoteExoPlayer.currentMediaItem?.mediaId
                    if (mediaId != null) {
                        val isEnded = playbackState == Player.STATE_ENDED
                        if (isEnded) {
                            _videoNotePlaybackState.value = _videoNotePlaybackState.value.copy(
                                messageId = mediaId,
                                isPlaying = false,
                                isLoading = false,
                            )
                        }
                    }
                }
            })
        }
    }
    private val videoNoteExoPlayer: ExoPlayer get() = videoNoteExoPlayerLazy.value

    private val _videoThumbs = MutableStateFlow<Map<String, Bitmap>>(emptyMap())
    val videoThumbs: StateFlow<Map<String, Bitmap>> = _videoThumbs

    private val _videoPlayerState = MutableStateFlow(VideoPlayerState())
    val videoPlayerState: StateFlow<VideoPlayerState> = _videoPlayerState

    private val _toastEvents = MutableSharedFlow<String>()
    val toastEvents: SharedFlow<String> = _toastEvents

    /** Закреплённые сообщения чата. */
    val _pinnedMessages = MutableStateFlow<List<MessageDto>>(emptyList())
    val pinnedMessages: StateFlow<List<MessageDto>> = _pinnedMessages.asStateFlow()

    private val _editingMessage = MutableStateFlow<MessageDto?>(null)
    val editingMessage: StateFlow<MessageDto?> = _editingMessage.asStateFlow()

    companion object {
        private const val TAG = "Talririx"
    }
}
