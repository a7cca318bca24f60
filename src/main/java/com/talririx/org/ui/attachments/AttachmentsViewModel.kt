/*
 * Backs a chat's attachments screen: it loads up to 200 messages of the selected tab's types and
 * exposes them as a Loading, Success or Error state, and it turns per-item actions (play,
 * thumbnail, save, jump to message) into calls on the file downloader. Encrypted media are
 * decrypted with the crypto peer id or, when no peer id was passed, with the group chat record
 * looked up at init. For saved chats the user's own id replaces the peer id. The group key version
 * is taken from the loaded messages, so it is found only while the state is Success. One-off
 * results reach the UI through shared flows for toasts and navigation.
 */
package com.talririx.org.ui.attachments

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.MediaDto
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.media.FileDownloader
import com.talririx.org.data.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AttachmentsViewModel @Inject constructor(
    private val apiService: ApiService,
    private val fileDownloader: FileDownloader,
    private val chatRepository: ChatRepository,
    private val tokenStorage: TokenStorage,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The chatId argument is required: checkNotNull throws IllegalStateException if it is missing,
     * so the view model cannot be built without it.
     */
    val chatId: String = checkNotNull(savedStateHandle.get<String>("chatId"))
    /**
     * The argument is read as Any and safe-cast, so a non-string value becomes null, and so does a
     * blank one. A null value triggers the chat lookup in init.
     */
    val peerUserId: String? = (savedStateHandle.get<Any>("peerUserId") as? String)
        ?.takeIf { it.isNotBlank() }

    /** Для сохранённых чатов — собственный userId. */
    private val _cryptoPeerId = MutableStateFlow(peerUserId)
    /**
     * The media actions read this when they are called, so an action started before the init
     * lookup finishes uses the initial peerUserId.
     */
    val cryptoPeerId: StateFlow<String?> = _cryptoPeerId

    /**
     * This is set only by the init lookup, when the chat's type is "group". It stays null for
     * other chats, and until that lookup completes.
     */
    var groupChatDto: ChatDto? = null
        private set

    private val _tab = MutableStateFlow(AttachmentsTab.IMAGES)
    val tab: StateFlow<AttachmentsTab> = _tab

    private val _uiState = MutableStateFlow<AttachmentsUiState>(AttachmentsUiState.Loading)
    val uiState: StateFlow<AttachmentsUiState> = _uiState

    private val _toastEvents = MutableSharedFlow<String>()
    val toastEvents: SharedFlow<String> = _toastEvents

    private val _goToMessageEvents = MutableSharedFlow<GoToMessageEvent>()
    val goToMessageEvents: SharedFlow<GoToMessageEvent> = _goToMessageEvents

    /**
     * Thumbnails are keyed by full URL. Each addition assigns a new map, so collectors of the
     * StateFlow see a change.
     */
    private val _videoThumbs = MutableStateFlow<Map<String, Bitmap>>(emptyMap())
    val videoThumbs: StateFlow<Map<String, Bitmap>> = _videoThumbs

    /**
     * This holds the latest list request so that the next load() can cancel it.
     */
    private var loadJob: Job? = null

    init {
        // The list request starts first, without waiting for the chat lookup below.
        load()
        // Без peerUserId: загружаем ChatDto группового чата для расшифровки, для сохранённого — свой userId.
        if (peerUserId == null) {
            viewModelScope.launch {
                try {
                    val dto = chatRepository.getChats().firstOrNull { it.id == chatId }
                    if (dto?.type == "group") groupChatDto = dto
                    if (dto?.isSaved == true) _cryptoPeerId.value = tokenStorage.getUserId()
                } catch (e: Exception) {
                    // The failure is only logged: groupChatDto stays null and cryptoPeerId keeps
                    // its initial value.
                    Log.w("Talririx", "AttachmentsViewModel: load groupChat failed: ${e.message}")
                }
            }
        }
    }

    /** groupKeyVersion сообщения-владельца медиа (для групповых ключей). */
    private fun groupKeyVersionFor(media: MediaDto): Int? {
        // This returns null unless the state is Success. For example, during a tab reload the
        // state is Loading, so decryption gets no key version.
        val messages = (_uiState.value as? AttachmentsUiState.Success)?.messages ?: return null
        // The first message whose single media, or any of whose mediaFiles, has the same url
        // supplies the version.
        return messages.firstOrNull { m ->
            m.media?.url == media.url || m.mediaFiles.any { it.url == media.url }
        }?.groupKeyVersion
    }

    /** Расшифровать зашифрованное видео в кэш и вернуть uri для проигрывания. */
    suspend fun prepareVideoUri(media: MediaDto): Uri? {
        val url = media.url.toFullUrl() ?: return null
        // The ".enc" suffix is removed from the name, so "clip.mp4.enc" is passed as "clip.mp4".
        val filename = (media.filename ?: "video.mp4").removeSuffix(".enc")
        return try {
            // The peer id and group chat are passed only for encrypted media. groupKeyVersion is
            // passed in every case.
            fileDownloader.downloadAndDecrypt(
                url = url,
                peerUserId = if (media.encrypted) cryptoPeerId.value else null,
                originalName = filename,
                groupChat = if (media.encrypted) groupChatDto else null,
                groupKeyVersion = groupKeyVersionFor(media),
            )
        } catch (e: Exception) {
            // Any failure is logged and turned into a null uri for the caller.
            Log.e("Talririx", "prepareVideoUri failed", e)
            null
        }
    }

    fun requestVideoThumbnail(media: MediaDto) {
        val url = media.url.toFullUrl() ?: return
        // A url that already has a cached thumbnail is not requested again.
        if (_videoThumbs.value.containsKey(url)) return
        val filename = (media.filename ?: "video.mp4").removeSuffix(".enc")
        // The crypto values are captured before launch, so the request uses those current when it
        // was made.
        val peerUserId = if (media.encrypted) cryptoPeerId.value else null
        val chatDto = if (media.encrypted) groupChatDto else null
        viewModelScope.launch {
            val bitmap = fileDownloader.getVideoThumbnail(
                url = url,
                peerUserId = peerUserId,
                originalName = filename,
                groupChat = chatDto,
                groupKeyVersion = groupKeyVersionFor(media),
            )
            // A null result is not stored, so a later request for the same url tries again.
            if (bitmap != null) {
                _videoThumbs.value = _videoThumbs.value + (url to bitmap)
            }
        }
    }

    /** Переход к исходному сообщению: эмитим событие для открытия чата. */
    fun goToMessage(messageId: String) {
        viewModelScope.launch {
            try {
                // The chat list is fetched on every jump. If the chat is not found, the title
                // falls back to an empty string and the avatar input is null.
                val chat = chatRepository.getChats().firstOrNull { it.id == chatId }
                val displayName = chat?.displayName ?: chat?.name ?: ""
                val rawAvatar = chat?.displayAvatar ?: chat?.avatar
                _goToMessageEvents.emit(
                    GoToMessageEvent(
                        chatId = chatId,
                        peerUserId = peerUserId,
                        chatTitle = displayName,
                        chatAvatar = rawAvatar.toFullUrl(),
                        messageId = messageId,
                    )
                )
            } catch (e: Exception) {
                Log.e("Talririx", "goToMessage failed", e)
                // On any failure the user gets a toast instead of navigation.
                _toastEvents.emit("Не удалось перейти к сообщению")
            }
        }
    }

    fun downloadMedia(media: MediaDto, isVideo: Boolean) {
        val url = media.url.toFullUrl() ?: return
        // The default name depends on isVideo. The mime type prefers originalMimeType, then
        // mimeType, then "video/mp4" or "image/jpeg".
        val filename = media.filename ?: if (isVideo) "video.mp4" else "photo.jpg"
        val cleanFilename = filename.removeSuffix(".enc")
        val mimeType = media.originalMimeType ?: media.mimeType
        ?: if (isVideo) "video/mp4" else "image/jpeg"
        viewModelScope.launch {
            val success = fileDownloader.saveToGallery(
                url = url,
                peerUserId = if (media.encrypted) cryptoPeerId.value else null,
                originalName = cleanFilename,
                mimeType = mimeType,
                isVideo = isVideo,
                groupChat = if (media.encrypted) groupChatDto else null,
                groupKeyVersion = groupKeyVersionFor(media),
            )
            // The toast text follows the boolean returned by saveToGallery.
            _toastEvents.emit(if (success) "Сохранено в галерею" else "Не удалось сохранить")
        }
    }

    fun setTab(t: AttachmentsTab) {
        // Selecting the current tab again does nothing, so no reload is started.
        if (_tab.value == t) return
        _tab.value = t
        load()
    }

    fun load() {
        // The tab is captured before launch, so the request uses the tab that was active when
        // load() was called.
        val currentTab = _tab.value
        // Loading is set at once, before the request, so the old tab's list is cleared
        // immediately.
        _uiState.value = AttachmentsUiState.Loading
        // load() cancels an earlier request, so after a quick tab switch a slower earlier
        // response cannot overwrite the newer tab's state.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val response = apiService.getMessages(
                    chatId = chatId,
                    limit = 200,
                    types = currentTab.types,
                )
                // An unsuccessful response gives a generic error, and its messages are not shown.
                if (!response.success) {
                    _uiState.value = AttachmentsUiState.Error("Не удалось загрузить")
                    return@launch
                }
                _uiState.value = AttachmentsUiState.Success(response.messages)
            } catch (e: Exception) {
                // Cancellation is rethrown, so a request cancelled by a tab switch ends quietly
                // instead of setting Error over the new tab's state.
                if (e is CancellationException) throw e
                Log.e("Talririx", "AttachmentsViewModel.load failed", e)
                _uiState.value = AttachmentsUiState.Error(e.message ?: "Ошибка")
            }
        }
    }
}
