/*
 * Renders one chat message row by index, turning shared screen state into the values and callbacks
 * that MessageBubble needs. Because the State fields are read inside the composable, a row
 * recomposes when pins, selection, highlight, playback, thumbnails or aliases change. Jumping to a
 * replied message scrolls the shared list state from the shared coroutine scope.
 */
package com.talririx.org.ui.chat

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.MessageDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** One row of the chat message list. */
class ChatScreenMessageItem(
    private val items: List<MessageDto>,
    private val viewModel: ChatViewModel,
    private val uiState: ChatUiState,
    private val isPickerMode: Boolean,
    private val context: Context,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val onOpenContactProfile: (String) -> Unit,
    private val onOpenCommunity: (String) -> Unit,
    private val pinnedMessages: State<List<MessageDto>>,
    private val cryptoPeerId: State<String?>,
    private val highlightedMessageId: MutableState<String?>,
    private val voicePlaybackState: State<ChatViewModel.VoicePlaybackState>,
    private val videoNotePlaybackState: State<ChatViewModel.VideoNotePlaybackState>,
    private val playingVideoNoteVisible: State<Boolean>,
    private val selectedIds: State<Set<String>>,
    private val videoThumbs: State<Map<String, Bitmap>>,
    private val contactAliasMap: State<Map<String, String>>,
    private val fullscreenState: MutableState<FullscreenViewerState?>,
    private val actionsForMessage: MutableState<MessageActionsState?>,
) {
    /**
     * As an extension on LazyItemScope, it is meant to be called from inside a lazy list's item
     * content.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val msg = items[index]
        // Ownership is decided only by comparing the sender id with the view model's current user
        // id.
        val isMe = msg.sender?.id == viewModel.currentUserId
        // This is a linear scan of the pinned list, repeated for every row that composes.
        val isPinned = pinnedMessages.value.any { it.id == msg.id }
        // Only one id is held, so at most one row is highlighted at a time.
        val shouldHighlight = highlightedMessageId.value == msg.id
        // Outside picker mode the pick callback is null. Keying on msg gives a new toggler when
        // the row shows a different message.
        val onPickMessage: (() -> Unit)? = if (isPickerMode) remember(viewModel, msg) { MessagePinToggler(viewModel, msg) } else null
        val isSelected = msg.id in selectedIds.value
        // Thumbnails are looked up by the media's full URL. The result is null when there is no
        // media URL or no cached bitmap for it.
        val videoThumbBitmap = msg.media?.url?.toFullUrl()?.let { videoThumbs.value[it] }
        // An alias from the contact map, keyed by sender id, takes precedence over the sender's
        // own name.
        val aliasName = msg.sender?.id?.let { contactAliasMap.value[it] }
        // Keying on uiState rebuilds the callback when the list changes, so the index lookup uses
        // the current messages.
        val onJumpToMessage: (String) -> Unit = remember(uiState, scope, listState) {
            { targetId ->
                val idx = listIndexOf(uiState as ChatUiState.Success, targetId)
                // Only a non-negative index scrolls, so a target that is not found in the list
                // does nothing.
                if (idx >= 0) {
                    scope.launch { scrollToReply(listState, idx, targetId, highlightedMessageId) }
                }
            }
        }
        // Each handler is remembered with the inputs it captures as keys. The bubble then gets the
        // same instances across recompositions and new ones only when those inputs change.
        MessageBubble(
            message = msg,
            isMine = isMe,
            isPinned = isPinned,
            isSelected = isSelected,
            highlighted = shouldHighlight,
            senderName = aliasName ?: msg.sender?.name,
            cryptoPeerId = cryptoPeerId.value,
            groupChat = viewModel.groupChatDto,
            videoThumb = videoThumbBitmap,
            voicePlayback = voicePlaybackState.value,
            videoNotePlayback = videoNotePlaybackState.value,
            onActions = remember { ActionsOpener(actionsForMessage) },
            onReaction = remember(viewModel) { ReactionToggler(viewModel) },
            onJumpToMessage = onJumpToMessage,
            onOpenAttachment = remember(viewModel, context) { AttachmentOpener(viewModel, context) },
            onOpenFullscreen = remember(viewModel, msg) { FullscreenOpener(viewModel, msg, fullscreenState) },
            onTogglePick = onPickMessage,
            onPlayVideoNote = remember(viewModel) { VideoNotePlayer(viewModel) },
            onRequestThumb = remember(viewModel, msg) { VideoThumbnailRequest(viewModel, msg) },
            onToggleVoice = remember(viewModel) { VoicePlaybackToggler(viewModel) },
            onSeekVoice = remember(viewModel) { VoiceSeeker(viewModel) },
            onOpenContactProfile = remember(onOpenContactProfile) { ContactProfileOpener(onOpenContactProfile) },
        )
    }
}
