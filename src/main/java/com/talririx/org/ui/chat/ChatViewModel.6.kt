/*
 * Holds chat media playback state for the UI. Voice playback keeps a MediaPlayer, a ticker job and
 * a private state flow, while video notes expose a read-only StateFlow and an ExoPlayer. The
 * ExoPlayer is built on first access, and its listener calls playNextVideoNoteOrStop whenever
 * playback reaches the ended state. onCleared releases that player only if it was ever built.
 */
package com.talririx.org.ui.chat

import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.MessageDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChatViewModel : ViewModel() {

    /* -------------------------------------------------
     * Voice playback (MediaPlayer + 200 ms progress ticker)
     * ------------------------------------------------- */
    private val _voicePlaybackState = MutableStateFlow(VoicePlaybackState())
    private var voiceMediaPlayer: MediaPlayer? = null
    private var voiceProgressJob: Job? = null

    /* -------------------------------------------------
     * Video note playback (ExoPlayer + auto-advance)
     * ------------------------------------------------- */
    private val _videoNotePlaybackState = MutableStateFlow(VideoNotePlaybackState())
    val videoNotePlaybackState: StateFlow<VideoNotePlaybackState> = _videoNotePlaybackState.asStateFlow()

    /**
     * Kept as a Lazy object, not only a delegated property, so onCleared can call isInitialized
     * without forcing the player to be built.
     */
    private val videoNoteExoPlayerDelegate = lazy {
        ExoPlayer.Builder(get()).build().apply {
            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    if (state == Player.STATE_ENDED) {
                        playNextVideoNoteOrStop()
                    }
                }
            })
        }
    }
    val videoNoteExoPlayer: ExoPlayer by videoNoteExoPlayerDelegate

    override fun onCleared() {
        // Reading videoNoteExoPlayer here without this check would construct a player just to
        // release it.
        if (videoNoteExoPlayerDelegate.isInitialized()) {
            videoNoteExoPlayer.release()
        }
        super.onCleared()
    }

}
