/*
 * Draws the parts of a chat message and the dialogs opened from it. MessageBubble lays out one
 * message. mediaModel turns each media URL into the model that Coil loads, and the same function
 * serves the fullscreen pager. Each bubble records where it sits in the window and passes those
 * bounds with the message on long-press; MessageActionsState holds that pair. The sheet then
 * offers reactions and the actions that fit the message. PreviewBar is shared by the reply and
 * edit bars above the composer, and FullscreenMediaViewer pages through images that are
 * index-aligned with their messages.
 */
package com.talririx.org.ui.chat

import android.graphics.Bitmap
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.CheckCheck
import com.composables.icons.lucide.Download
import com.composables.icons.lucide.Forward
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pause
import com.composables.icons.lucide.Pin
import com.composables.icons.lucide.Play
import com.composables.icons.lucide.Reply
import com.composables.icons.lucide.X
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.MediaDto
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.media.EncryptedMedia
import com.talririx.org.ui.theme.talririx

/** The message the action sheet was opened for, and where its bubble sits in the window. */
data class MessageActionsState(val message: MessageDto, val bubbleBounds: Rect)

/** Coil model of a chat media file: sealed files go through the decrypting fetcher. */
private fun mediaModel(url: String, encrypted: Boolean, mime: String?, peerId: String?, chat: ChatDto?, keyVersion: Int?): Any? {
    /**
     * If the URL cannot be made absolute, the result is null and AsyncImage has no model to load.
     */
    val full = url.toFullUrl() ?: return null
    /**
     * A missing mime type defaults to image/jpeg. The chat is passed only when peerId is null, so
     * a direct peer id takes precedence over group-chat keys.
     */
    return if (encrypted) EncryptedMedia(full, peerId, mime ?: "image/jpeg", if (peerId == null) chat else null, keyVersion) else full
}

/** One message: sender, reply quote, media, text, reactions, edit/pin marks and read ticks. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessageBubble(
    message: MessageDto,
    isMine: Boolean,
    isPinned: Boolean,
    isSelected: Boolean,
    highlighted: Boolean,
    senderName: String?,
    cryptoPeerId: String?,
    groupChat: ChatDto?,
    videoThumb: Bitmap?,
    voicePlayback: ChatViewModel.VoicePlaybackState,
    videoNotePlayback: ChatViewModel.VideoNotePlaybackState,
    onActions: (MessageDto, Rect) -> Unit,
    onReaction: (MessageDto, String) -> Unit,
    onJumpToMessage: (String) -> Unit,
    onOpenAttachment: (MessageDto) -> Unit,
    onOpenFullscreen: (MediaDto) -> Unit,
    onTogglePick: (() -> Unit)?,
    onPlayVideoNote: (MessageDto) -> Unit,
    onRequestThumb: () -> Unit,
    onToggleVoice: (MessageDto) -> Unit,
    onSeekVoice: (Int) -> Unit,
    onOpenContactProfile: (String) -> Unit,
) {
    val palette = MaterialTheme.talririx
    // Updated on every layout, so a long-press always reports the bubble's latest position in the
    // window.
    var bounds by remember { mutableStateOf(Rect.Zero) }
    // Selection wins over highlight; a message that is both selected and highlighted gets the full
    // accentSubtle color.
    val rowColor = when {
        isSelected -> palette.accentSubtle
        highlighted -> palette.accentSubtle.copy(alpha = 0.5f)
        else -> Color.Transparent
    }
    Row(
        Modifier.fillMaxWidth().background(rowColor).padding(horizontal = 8.dp, vertical = 2.dp),
        horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start,
    ) {
        Column(
            Modifier
                .widthIn(max = 300.dp)
                .onGloballyPositioned { bounds = it.boundsInWindow() }
                .background(if (isMine) palette.accent else palette.surface, RoundedCornerShape(16.dp))
                .combinedClickable(
                    onClick = { onTogglePick?.invoke() },
                    onLongClick = { onTogglePick?.invoke() ?: onActions(message, bounds) },
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            val textColor = if (isMine) Color.White else palette.text
            // The sender line appears only on other people's messages in a group chat with a known
            // name. A tap opens the profile only if the sender has an id.
            if (!isMine && groupChat != null && senderName != null) {
                Text(senderName, color = palette.accent, style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.clickable { message.sender?.id?.let(onOpenContactProfile) })
            }
            // A quote with blank text shows the media placeholder, and tapping it asks the caller
            // to jump to the quoted message id.
            message.replyTo?.let { reply ->
                Text(reply.text.ifBlank { "[Медиа]" }, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    color = textColor.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.clickable { onJumpToMessage(reply.id) }.padding(bottom = 4.dp))
            }
            val media = message.media
            // A multi-file message always uses the gallery grid; the single media field and the
            // type switch are used only when mediaFiles is empty.
            if (message.mediaFiles.isNotEmpty()) {
                GalleryGrid(message.mediaFiles, { onOpenFullscreen(MediaDto(url = it.url)) }, cryptoPeerId, groupChat, message.groupKeyVersion)
            } else if (media != null) when (message.type) {
                "image" -> AsyncImage(
                    model = mediaModel(media.url, media.encrypted, media.originalMimeType ?: media.mimeType, cryptoPeerId, groupChat, message.groupKeyVersion),
                    contentDescription = "Фото", contentScale = ContentScale.Crop,
                    modifier = Modifier.size(220.dp).clickable { onOpenFullscreen(media) },
                )
                "video" -> {
                    // Keyed on the message id, so the thumbnail is requested once per message
                    // while it is missing. A thumb that arrives later does not restart the effect.
                    LaunchedEffect(message.id) { if (videoThumb == null) onRequestThumb() }
                    Box(Modifier.size(220.dp).clickable { onOpenAttachment(message) }, contentAlignment = Alignment.Center) {
                        videoThumb?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
                        Icon(Lucide.Play, "Смотреть", tint = Color.White)
                    }
                }
                "voice" -> Row(verticalAlignment = Alignment.CenterVertically) {
                    // Only the message that owns the player shows live state; every other voice
                    // bubble shows Play at position 0.
                    val mine = voicePlayback.playingMessageId == message.id
                    IconButton(onClick = { onToggleVoice(message) }) {
                        Icon(if (mine && voicePlayback.isPlaying) Lucide.Pause else Lucide.Play, "Голосовое", tint = textColor)
                    }
                    Slider(
                        value = if (mine) voicePlayback.positionMs.toFloat() else 0f,
                        onValueChange = { if (mine) onSeekVoice(it.toInt()) },
                        valueRange = 0f..(if (mine) voicePlayback.durationMs else 1).coerceAtLeast(1).toFloat(),
                        modifier = Modifier.widthIn(max = 180.dp),
                    )
                }
                "video_note" -> Box(
                    Modifier.size(160.dp).background(palette.secondaryBackground, CircleShape).clickable { onPlayVideoNote(message) },
                    contentAlignment = Alignment.Center,
                ) {
                    // Pause is shown only while this exact note is the one playing; a paused or
                    // different note shows Play.
                    val playing = videoNotePlayback.playingMessageId == message.id && videoNotePlayback.isPlaying
                    Icon(if (playing) Lucide.Pause else Lucide.Play, "Видеокружок", tint = palette.text)
                }
                else -> Text("📎 " + (media.filename ?: "Файл"), color = textColor,
                    modifier = Modifier.clickable { onOpenAttachment(message) })
            }
            if (message.text.isNotBlank()) {
                // No entities are passed, so RichMessageText works from the raw text alone. Links
                // are white on own bubbles so they stay visible on the accent background.
                RichMessageText(message.text, entities = null, linkColor = if (isMine) Color.White else palette.accent,
                    style = MaterialTheme.typography.bodyLarge.copy(color = textColor))
            }
            if (message.reactions.isNotEmpty()) Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Reactions are grouped by emoji in first-seen order, and each group shows its
                // size: three thumbs-up entries render as "👍 3". Tapping one passes that emoji
                // back.
                message.reactions.groupBy { it.emoji }.forEach { (emoji, list) ->
                    Text("$emoji ${list.size}", color = textColor, modifier = Modifier.clickable { onReaction(message, emoji) })
                }
            }
            Row(Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                val meta = textColor.copy(alpha = 0.7f)
                if (isPinned) Icon(Lucide.Pin, "Закреплено", tint = meta, modifier = Modifier.size(12.dp))
                if (message.isEdited) Text("изм. ", color = meta, style = MaterialTheme.typography.labelSmall)
                // Takes the five characters after the first 'T', so ...T14:05:33 shows 14:05.
                // Without a 'T', substringAfter returns the whole string and its first five
                // characters are shown.
                Text(message.createdAt.substringAfter('T').take(5), color = meta, style = MaterialTheme.typography.labelSmall)
                if (isMine) {
                    // Counts as read when any reader differs from the sender. If the sender is
                    // null, every readBy entry differs, so any entry marks the message as read.
                    val read = message.readBy.any { it.user != message.sender?.id }
                    Icon(if (read) Lucide.CheckCheck else Lucide.Check, if (read) "Прочитано" else "Отправлено",
                        tint = meta, modifier = Modifier.size(14.dp))
                }
            }
        }
    }
}

@Composable
private fun PreviewBar(title: String, message: MessageDto, onCancel: () -> Unit) {
    Row(Modifier.fillMaxWidth().background(MaterialTheme.talririx.surface).padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.talririx.accent, style = MaterialTheme.typography.labelMedium)
            // Blank text, as in a media-only message, shows the media placeholder in one
            // ellipsized line.
            Text(message.text.ifBlank { "[Медиа]" }, maxLines = 1, overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.talririx.textSecondary, style = MaterialTheme.typography.bodySmall)
        }
        IconButton(onClick = onCancel) { Icon(Lucide.X, "Отмена") }
    }
}

@Composable
fun ReplyPreviewBar(replyingTo: MessageDto, onCancel: () -> Unit) =
    PreviewBar("Ответ ${replyingTo.sender?.name.orEmpty()}", replyingTo, onCancel)

@Composable
fun EditPreviewBar(editing: MessageDto, onCancel: () -> Unit) = PreviewBar("Редактирование", editing, onCancel)

/** Context menu of a message: quick reactions and the actions that apply to it. */
@Composable
fun MessageActionsSheet(
    message: MessageDto,
    bubbleBounds: Rect,
    isOwn: Boolean,
    onReply: () -> Unit,
    onCopy: () -> Unit,
    onReact: (String) -> Unit,
    onForward: () -> Unit,
    onEdit: () -> Unit,
    onSelect: () -> Unit,
    onDelete: () -> Unit,
    onPinToggle: () -> Unit,
    isPinned: Boolean,
    onDismiss: () -> Unit,
) {
    // usePlatformDefaultWidth = false lets the column size to its content instead of the
    // platform's default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp)).padding(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A reaction tap sends the emoji and then closes the sheet, in that order.
                listOf("👍", "❤️", "😂", "😮", "😢", "🔥").forEach { emoji ->
                    Text(emoji, style = MaterialTheme.typography.headlineSmall,
                        modifier = Modifier.clickable { onReact(emoji); onDismiss() }.padding(4.dp))
                }
            }
            // The list is built in a fixed order on each composition. Copy needs non-blank text,
            // Edit needs an own message of type "text", and the pin entry's label follows isPinned
            // while calling the same onPinToggle either way.
            val items = buildList {
                add("Ответить" to onReply)
                if (message.text.isNotBlank()) add("Копировать" to onCopy)
                add("Переслать" to onForward)
                if (isOwn && message.type == "text") add("Изменить" to onEdit)
                add((if (isPinned) "Открепить" else "Закрепить") to onPinToggle)
                add("Выбрать" to onSelect)
                add("Удалить" to onDelete)
            }
            items.forEach { (label, action) ->
                Text(label, modifier = Modifier.fillMaxWidth().clickable { action(); onDismiss() }.padding(12.dp))
            }
        }
    }
}

/** Confirms a deletion; "for everyone" only where the caller allows it (own messages). */
@Composable
fun DeleteMessageDialog(canDeleteForAll: Boolean, onDeleteForMe: () -> Unit, onDeleteForAll: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Удалить сообщение?") },
        confirmButton = {
            Row {
                // The for-everyone button is left out entirely when not allowed, so only
                // delete-for-me and cancel remain.
                if (canDeleteForAll) TextButton(onClick = onDeleteForAll) { Text("Удалить у всех") }
                TextButton(onClick = onDeleteForMe) { Text("Удалить у меня") }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
    )
}

/** Every chat image in a pager, with save, reply and forward for the one shown. */
@Composable
fun FullscreenMediaViewer(
    images: List<MediaDto>,
    messages: List<MessageDto>,
    startIndex: Int,
    cryptoPeerId: String?,
    groupChatDto: ChatDto?,
    onDismiss: () -> Unit,
    onDownload: (MediaDto, Any) -> Unit,
    onReply: (MessageDto) -> Unit,
    onForward: (MessageDto) -> Unit,
) {
    // The page count follows images.size. startIndex is used only as the first page, when the
    // pager state is first remembered.
    val pager = rememberPagerState(initialPage = startIndex) { images.size }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            HorizontalPager(pager, Modifier.fillMaxSize()) { page ->
                val media = images[page]
                // messages[page] supplies the key version of the image on that page, so messages
                // must be at least as long as images and in the same order.
                val model = mediaModel(media.url, media.encrypted, media.originalMimeType ?: media.mimeType,
                    cryptoPeerId, groupChatDto, messages[page].groupKeyVersion)
                AsyncImage(model = model, contentDescription = "Фото", modifier = Modifier.fillMaxSize())
            }
            Row(Modifier.align(Alignment.TopEnd)) {
                // currentPage is read from pager state, so this row recomposes after a swipe and
                // every button acts on the image now shown.
                val page = pager.currentPage
                // The message is passed as the Any argument alongside the media it belongs to.
                IconButton(onClick = { onDownload(images[page], messages[page]) }) { Icon(Lucide.Download, "Сохранить", tint = Color.White) }
                IconButton(onClick = { onReply(messages[page]) }) { Icon(Lucide.Reply, "Ответить", tint = Color.White) }
                IconButton(onClick = { onForward(messages[page]) }) { Icon(Lucide.Forward, "Переслать", tint = Color.White) }
                IconButton(onClick = onDismiss) { Icon(Lucide.X, "Закрыть", tint = Color.White) }
            }
        }
    }
}
