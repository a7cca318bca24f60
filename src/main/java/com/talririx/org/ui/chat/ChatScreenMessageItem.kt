package com.talririx.org.ui.chat

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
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
    private val fullscreenState: MutableState<fullscreenType?>,
    private val actionsForMessage: MutableState<MessageActionsForMessage?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Renders the row at index, which must be within items; an out-of-range index throws.
        val msg = items[index]
        val isMe = msg.sender?.id == viewModel.currentUserId
        val isMeForCard = !isMe
        val isPinned = pinnedMessages.value.any { it.id == msg.id }
        val currentUserId = viewModel.currentUserId
        val isCryptoPeer = cryptoPeerId.value
        val gcd = viewModel.groupChatDto
        // Casts without checking, so this row must only be composed while uiState is
        // ChatUiState.Success; any other state throws ClassCastException.
        val anyMedia = (uiState as ChatUiState.Success).messages
        val shouldHighlight = highlightedMessageId.value == msg.id
        val voicePlayback = voicePlaybackState.value
        val videoNotePlayback = videoNotePlaybackState.value
        // The shared player goes to every row while any video note is playing, not only the row
        // whose message is playing.
        val player = if (videoNotePlayback.playingMessageId != null) viewModel.videoNoteExoPlayer else null
        // This message's video note is playing while the floating player is hidden
        val isVideoNotePausedOverlay = videoNotePlayback.playingMessageId == msg.id && !playingVideoNoteVisible.value
        val onReaction = remember(viewModel) { viewModel::sendReaction }
        val onPickMessage: (() -> Unit)? = if (isPickerMode) {
            // Keyed on msg so a recycled row never picks the previous message as the forward
            // target.
            remember(viewModel, msg) { { viewModel.setForwardTarget(msg); viewModel.sendMessage() } }
        } else null
        val isSelected = msg.id in selectedIds.value
        // Thumbnails are looked up by the full URL, so a key stored in any other form misses and
        // yields null.
        val videoThumbBitmap = msg.media?.url?.toFullUrl()?.let { videoThumbs.value[it] }
        val aliasName = msg.sender?.id?.let { contactAliasMap.value[it] }
        val onOpenFullscreen: (String) -> Unit = remember(viewModel, msg) {
            { _ -> fullscreenState.value = fullscreenType(msg, viewModel.groupChatDto) }
        }
        // Keyed on context so a recreated Activity's context replaces the captured one.
        val onQuickActions: (String) -> Unit = remember(viewModel, context) {
            { url -> viewModel.openUrl(context, url) }
        }
        // Remembered without keys; it writes only to the actionsForMessage holder, which is the
        // same for the life of this item.
        val onQuickActionsForMessage: (MessageDto, Offset) -> Unit = remember {
            { message, anchor -> actionsForMessage.value = MessageActionsForMessage(message, anchor) }
        }
        // Searches the messages captured when uiState was last remembered; a target not in that
        // list does nothing, and no highlight or scroll happens.
        val onJumpToMessage: (String) -> Unit = remember(uiState, scope, listState) {
            { targetId ->
                val idx = (uiState as ChatUiState.Success).messages.indexOfFirst { it.id == targetId }
                // A missing id gives -1, which would fail animateScrollToItem, so that case is
                // skipped.
                if (idx >= 0) {
                    // Highlight is set before the scroll starts, so the row is already marked when
                    // it comes into view.
                    highlightedMessageId.value = targetId
                    scope.launch { listState.animateScrollToItem(idx) }
                }
            }
        }
        val onForwardMessage: (MessageDto) -> Unit = remember(viewModel) {
            { viewModel.setForwardTarget(it); viewModel.sendMessage() }
        }
        val onForwardSelection: (MessageDto, Set<MessageDto>) -> Unit = remember(viewModel) {
            { message, dests -> viewModel.sendForwardToMultiple(message, dests) }
        }
        val onOpenContactProfileCallback: (String) -> Unit = remember(onOpenContactProfile) {
            { name -> onOpenContactProfile(name) }
        }
        val onOpenCommunityCallback: (String) -> Unit = remember(onOpenCommunity) {
            { id -> onOpenCommunity(id) }
        }
        // Keyed on msg so the profile opened belongs to this row's sender; a message with no
        // sender does nothing.
        val onDismissMessageActions: () -> Unit = remember(viewModel, msg) {
            { msg.sender?.id?.let { id -> viewModel.openContactProfile(id) } }
        }
        val onCollapseVoiceTranscription: (String) -> Unit = remember(viewModel) {
            { id -> viewModel.toggleVoiceTranscriptionExpanded(id) }
        }
        val onTogglePickerSelected: (String) -> Unit = remember(viewModel) {
            { id -> viewModel.toggleSelected(id) }
        }
        val onSeekVideoNote: (Float) -> Unit = remember(viewModel) {
            { fr -> viewModel.seekVideoNote(fr) }
        }
        MessageBubble(
            msg,
            isMe,
            isMeForCard,
            isPinned,
            currentUserId,
            isCryptoPeer,
            gcd,
            anyMedia,
            shouldHighlight,
            onOpenFullscreen,
            onQuickActions,
            onQuickActionsForMessage,
            onJumpToMessage,
            onForwardMessage,
            onForwardSelection,
            onReaction,
            onOpenContactProfileCallback,
            onOpenCommunityCallback,
            onPickMessage,
            isSelected,
            videoThumbBitmap,
            onDismissMessageActions,
            aliasName,
            voicePlayback,
            onCollapseVoiceTranscription,
            onTogglePickerSelected,
            videoNotePlayback,
            player,
            onSeekVideoNote,
            isVideoNotePausedOverlay
        )
    }
}
