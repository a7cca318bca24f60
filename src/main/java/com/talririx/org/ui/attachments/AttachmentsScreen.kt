/*
 * Shows a chat's attachments from AttachmentsViewModel: the selected tab and a Loading, Error or
 * Success state are collected from it, and Success messages are flattened into one entry per media
 * item. Photo and video tabs show a three-column grid of MediaTile, any other tab a list of
 * FileRow, and both open ItemMenu, whose actions go back to the view model or the caller. Toasts
 * and go-to-message requests arrive as events, and a video tap opens a player that waits for the
 * view model to prepare a uri.
 */
package com.talririx.org.ui.attachments

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.MediaDto
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.media.EncryptedMedia
import com.talririx.org.ui.components.SwipeToGoBack
import com.talririx.org.ui.video.VideoPlayerScreen
import kotlinx.coroutines.launch

/**
 * A chat's attachments by tab (photos, videos, files, voice). Each item offers save, forward and
 * "go to message"; a video plays in [VideoPlayerScreen] once decrypted.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttachmentsScreen(
    onBack: () -> Unit,
    onForwardMessage: (MessageDto, String) -> Unit,
    onGoToMessage: (GoToMessageEvent) -> Unit,
    viewModel: AttachmentsViewModel = hiltViewModel(),
) {
    // Both flows are collected only while the lifecycle is at least STARTED, so updates pause in
    // the background.
    val tab by viewModel.tab.collectAsStateWithLifecycle()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Runs once while the screen stays in composition; the toast collector gets its own child
    // coroutine because collect suspends until its flow ends, and the go-to-message collector
    // would otherwise wait behind it.
    LaunchedEffect(Unit) {
        launch { viewModel.toastEvents.collect { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() } }
        viewModel.goToMessageEvents.collect { onGoToMessage(it) }
    }

    // Video player: open while loading, then the decrypted uri or the error.
    var playerOpen by remember { mutableStateOf(false) }
    // null means the uri is still being prepared, Uri.EMPTY marks a failure, and any other value
    // is the playable uri.
    var playerUri by remember { mutableStateOf<Uri?>(null) }
    // Clears the previous uri first, so the player shows loading rather than the last video; a
    // null from prepareVideoUri becomes Uri.EMPTY. The trailing Unit gives the lambda the type
    // (MediaDto) -> Unit instead of returning the Job.
    val playVideo = { media: MediaDto ->
        playerOpen = true
        playerUri = null
        scope.launch { playerUri = viewModel.prepareVideoUri(media) ?: Uri.EMPTY }
        Unit
    }

    // Forwarding passes the whole message and its text, not the tapped media item.
    val actions = ItemActions(
        onSave = { media, isVideo -> viewModel.downloadMedia(media, isVideo) },
        onForward = { msg -> onForwardMessage(msg, msg.text) },
        onGoTo = { msg -> viewModel.goToMessage(msg.id) },
    )

    SwipeToGoBack(onBack = onBack) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Медиа и файлы") },
                    navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Назад") } },
                )
            },
        ) { innerPadding ->
            Column(Modifier.padding(innerPadding).fillMaxSize()) {
                // Using the ordinal as the index holds because the tabs are drawn from
                // AttachmentsTab.entries in declaration order.
                TabRow(selectedTabIndex = tab.ordinal) {
                    AttachmentsTab.entries.forEach { t ->
                        Tab(selected = t == tab, onClick = { viewModel.setTab(t) }, text = { Text(t.label) })
                    }
                }
                // Binding uiState to s lets the branches smart-cast it, which a delegated property
                // does not allow.
                when (val s = uiState) {
                    AttachmentsUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                    is AttachmentsUiState.Error -> Column(
                        Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(s.message, color = MaterialTheme.colorScheme.error)
                        Spacer(Modifier.size(12.dp))
                        Button(onClick = { viewModel.load() }) { Text("Повторить") }
                    }
                    is AttachmentsUiState.Success -> {
                        // One pair per media item, each keeping its message: a message with three
                        // gallery files gives three pairs sharing that message, and one with
                        // neither media nor files gives none.
                        val items = s.messages.flatMap { msg -> mediaOf(msg).map { msg to it } }
                        // The empty text also shows when messages exist but none carries media.
                        if (items.isEmpty()) {
                            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Text("Здесь пока пусто", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        } else if (tab == AttachmentsTab.IMAGES || tab == AttachmentsTab.VIDEOS) {
                            // Only the video tab marks tiles as videos, so a tap on a tile in the
                            // photo tab opens the menu and a tap in the video tab starts playback.
                            LazyVerticalGrid(
                                columns = GridCells.Fixed(3),
                                contentPadding = PaddingValues(2.dp),
                                horizontalArrangement = Arrangement.spacedBy(2.dp),
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                            ) {
                                // Lazy keys must be unique or Compose throws, so each message id
                                // plus url, e.g. "12" and "/m/a.jpg" giving "12/m/a.jpg", has to
                                // occur once.
                                items(items, key = { (msg, media) -> msg.id + media.url }) { (msg, media) ->
                                    MediaTile(msg, media, tab == AttachmentsTab.VIDEOS, viewModel, actions, playVideo)
                                }
                            }
                        } else {
                            LazyColumn {
                                items(items, key = { (msg, media) -> msg.id + media.url }) { (msg, media) ->
                                    FileRow(msg, media, actions)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Drawn after the rest of the screen while playerOpen is true; closing only hides it, and the
    // next playVideo resets the uri.
    if (playerOpen) {
        val uri = playerUri
        // Null gives loading with no uri, Uri.EMPTY gives the error text with no uri, and a real
        // uri is passed on with neither.
        VideoPlayerScreen(
            uri = uri?.takeIf { it != Uri.EMPTY },
            isLoading = uri == null,
            errorMessage = if (uri == Uri.EMPTY) "Не удалось открыть видео" else null,
            onClose = { playerOpen = false },
        )
    }
}

/**
 * Bundles the three menu callbacks so tiles, rows and ItemMenu take one argument; the Boolean in
 * onSave says whether the item is saved as a video.
 */
private class ItemActions(
    val onSave: (MediaDto, Boolean) -> Unit,
    val onForward: (MessageDto) -> Unit,
    val onGoTo: (MessageDto) -> Unit,
)

/** The message's media: its single media, else its files (a gallery). */
private fun mediaOf(msg: MessageDto): List<MediaDto> = msg.media?.let { listOf(it) } ?: msg.mediaFiles.map {
    // Gallery files are copied into MediaDto so both shapes render alike: the filename falls back
    // to originalName and a missing size becomes 0, which formatSize shows as "0 Б".
    MediaDto(
        url = it.url,
        filename = it.filename ?: it.originalName,
        mimeType = it.mimeType,
        originalMimeType = it.originalMimeType,
        encrypted = it.encrypted,
        size = it.size ?: 0L,
    )
}

@Composable
private fun MediaTile(
    msg: MessageDto,
    media: MediaDto,
    isVideo: Boolean,
    viewModel: AttachmentsViewModel,
    actions: ItemActions,
    onPlay: (MediaDto) -> Unit,
) {
    // Each tile keeps its own menu flag; a tap on an image tile and the ⋮ button both set it.
    var menuOpen by remember { mutableStateOf(false) }
    // The full URL may be null; it serves as both the thumbnail map key and the image model.
    val url = media.url.toFullUrl()
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .background(Color(0xFF2A2A2A))
            .clickable { if (isVideo) onPlay(media) else menuOpen = true },
        contentAlignment = Alignment.Center,
    ) {
        if (isVideo) {
            val thumbs by viewModel.videoThumbs.collectAsStateWithLifecycle()
            // Keyed on the media url, so the thumbnail is requested when the tile enters
            // composition and again only if the tile is reused for another url.
            LaunchedEffect(media.url) { viewModel.requestVideoThumbnail(media) }
            // The lookup uses the full URL, not media.url, so thumbnails must be stored under that
            // form; until one arrives only the play icon over the dark tile shows.
            thumbs[url]?.let {
                Image(it.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            Icon(Icons.Default.PlayArrow, "Видео", tint = Color.White)
        } else {
            val peer by viewModel.cryptoPeerId.collectAsStateWithLifecycle()
            // Encrypted media with a URL goes to Coil as EncryptedMedia carrying the peer id, the
            // group chat and the message's key version, with the mime type falling back from
            // originalMimeType to mimeType to "image/jpeg"; otherwise the plain URL is the model.
            AsyncImage(
                model = if (media.encrypted && url != null) {
                    EncryptedMedia(url, peer, media.originalMimeType ?: media.mimeType ?: "image/jpeg", viewModel.groupChatDto, msg.groupKeyVersion)
                } else url,
                contentDescription = media.filename ?: "Фото",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // The menu sits in this corner box so it anchors to the ⋮ button.
        Box(Modifier.align(Alignment.TopEnd)) {
            IconButton(onClick = { menuOpen = true }, modifier = Modifier.size(28.dp)) {
                Text("⋮", color = Color.White)
            }
            // isVideo is passed through so saving a tile from the video tab takes the video path.
            ItemMenu(menuOpen, { menuOpen = false }, msg, media, isVideo, actions)
        }
    }
}

@Composable
private fun FileRow(msg: MessageDto, media: MediaDto, actions: ItemActions) {
    var menuOpen by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { menuOpen = true }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.AutoMirrored.Filled.InsertDriveFile, null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // Falls back to "Файл" and strips a trailing ".enc", e.g. "report.pdf.enc" shows as
            // "report.pdf"; only the label changes.
            Text(
                (media.filename ?: "Файл").removeSuffix(".enc"),
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(formatSize(media.size), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The Box gives the menu an anchor at the row's end; rows always save as non-video.
        Box { ItemMenu(menuOpen, { menuOpen = false }, msg, media, false, actions) }
    }
}

@Composable
private fun ItemMenu(
    open: Boolean,
    onDismiss: () -> Unit,
    msg: MessageDto,
    media: MediaDto,
    isVideo: Boolean,
    actions: ItemActions,
) {
    // Every item dismisses the menu first and then runs its action.
    DropdownMenu(expanded = open, onDismissRequest = onDismiss) {
        DropdownMenuItem(text = { Text("Сохранить") }, onClick = { onDismiss(); actions.onSave(media, isVideo) })
        DropdownMenuItem(text = { Text("Переслать") }, onClick = { onDismiss(); actions.onForward(msg) })
        DropdownMenuItem(text = { Text("Перейти к сообщению") }, onClick = { onDismiss(); actions.onGoTo(msg) })
    }
}

/**
 * Uses 1024-based steps: 1023 gives "1023 Б", 1536 gives "2 КБ" because %.0f rounds half up, and
 * 1572864 gives "1.5 МБ". Formatting uses the default locale, so the decimal mark can be a comma.
 */
private fun formatSize(bytes: Long): String = when {
    bytes >= 1024 * 1024 -> "%.1f МБ".format(bytes / (1024.0 * 1024.0))
    bytes >= 1024 -> "%.0f КБ".format(bytes / 1024.0)
    else -> "$bytes Б"
}
