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

    val cryptoPeerId: StateFlow<String?> = _isSaved.map { saved ->
        if (saved) currentUserId else peerUserId
    }.stateIn(viewModelScope, SharingStarted.Eagerly, peerUserId)

    private val statusTicker = kotlinx.coroutines.flow.flow {
        // Re-emitting every 30 seconds re-runs the combine, so a relative "last seen" text keeps
        // ageing even when presence data does not change.
        while (true) {
            emit(Unit)
            kotlinx.coroutines.delay(30_000L)
        }
    }
    val displayTitle: StateFlow<String> = contactsRepository.getContacts()
        .map { contacts ->
            if (peerUserId != null) {
                // Only a null alias falls back to displayName, so a blank alias is still shown;
                // with no matching contact the navigation title is used.
                contacts.find { it.userId == peerUserId }?.let { it.alias ?: it.displayName } ?: chatTitle
            } else chatTitle
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), chatTitle)

    val contactAliasMap: StateFlow<Map<String, String>> =
        contactsRepository.getContacts().map { contacts ->
            contacts.mapNotNull { c ->
                if (c.alias.isNullOrBlank()) null else c.userId to c.alias!!
            }.toMap()
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    val isContact: StateFlow<Boolean> = contactsRepository.getContacts()
        .map { list -> peerUserId != null && list.any { it.userId == peerUserId } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    private val _voicePlaybackState = MutableStateFlow(VoicePlaybackState())
    val voicePlaybackState: StateFlow<VoicePlaybackState> = _voicePlaybackState

    private val _videoNotePlaybackState = MutableStateFlow(VideoNotePlaybackState())
    val videoNotePlaybackState: StateFlow<VideoNotePlaybackState> = _videoNotePlaybackState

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
    private val _videoPlayerState = MutableStateFlow(VideoPlayerState())
    val videoPlayerState: StateFlow<VideoPlayerState> = _videoPlayerState

    private val _toastEvents = MutableSharedFlow<String>()

    companion object {
        private const val TAG = "Talririx"
    }
}
