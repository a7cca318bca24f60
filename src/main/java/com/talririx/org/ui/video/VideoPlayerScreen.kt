package com.talririx.org.ui.video

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

/**
 * Full-screen black video player over the chat: a spinner while the video is being downloaded and
 * decrypted, the error when that failed, else the local [uri] played with Media3. Back or the close
 * button calls [onClose].
 */
@Composable
fun VideoPlayerScreen(
    uri: Uri?,
    isLoading: Boolean,
    errorMessage: String?,
    onClose: () -> Unit,
) {
    BackHandler(onBack = onClose)
    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        // Loading wins over an error, and an error wins over the uri. With none of them, only the
        // close button shows.
        when {
            isLoading -> CircularProgressIndicator(color = Color.White)
            errorMessage != null -> Text(errorMessage, color = Color.White, modifier = Modifier.padding(24.dp))
            uri != null -> VideoPlayer(uri)
        }
        // The close button is drawn after the content, so it sits above the PlayerView.
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopStart).padding(top = 32.dp, start = 8.dp)) {
            Icon(Icons.Default.Close, "Закрыть", tint = Color.White)
        }
    }
}

@Composable
private fun VideoPlayer(uri: Uri) {
    val context = LocalContext.current
    // The player is keyed on the uri: a new uri builds a new player, and the DisposableEffect
    // below releases the old one.
    val player = remember(uri) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(uri))
            prepare()
            playWhenReady = true
        }
    }
    // This releases the player when the screen leaves composition or the player changes, so no
    // decoder outlives it.
    DisposableEffect(player) { onDispose { player.release() } }
    // The factory runs once, so update re-attaches the player when a new uri brings a new one.
    AndroidView(
        factory = { PlayerView(it).apply { this.player = player } },
        update = { it.player = player },
        modifier = Modifier.fillMaxSize(),
    )
}
