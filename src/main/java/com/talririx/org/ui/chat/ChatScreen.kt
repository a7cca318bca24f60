/*
 * Builds the chat screen from ChatViewModel flows collected as Compose state. The top bar switches
 * between a selection toolbar and a header with a call button. The body goes to ChatScreenContent
 * and the bottom bar to ChatBottomBar. Local state is created here and handed down, so this screen
 * and its children share it: the picker delete-dialog flag, video-note visibility and the forward
 * callback. An audio call checks the microphone permission first; if it is missing, the call is
 * parked until the permission result arrives. The rest of the file is helpers: the list-row lookup
 * for a message id, the scroll-to-bottom button, banners, a date chip, participant plurals and
 * small state setters.
 */
package com.talririx.org.ui.chat

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.composables.icons.lucide.Forward
import com.composables.icons.lucide.Lucide
import com.talririx.org.core.forwardableText
import com.talririx.org.core.groupMessagesByDay
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.api.dto.ScheduledCallDto
import com.talririx.org.ui.theme.talririx
import com.talririx.org.ui.video.VideoPlayerScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The chat: header (or the selection bar), message list with its banners and dialogs, composer. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(
    onBack: () -> Unit,
    onForward: (MessageDto, String) -> Unit,
    onOutgoingCall: (String, String, String, String?) -> Unit,
    onJoinScheduledCall: (String, String, String?) -> Unit,
    onOpenContactProfile: (String) -> Unit,
    onOpenGroupProfile: (String) -> Unit,
    onOpenCommunity: (String) -> Unit,
    onOpenAddContact: (String, String, String?) -> Unit,
    viewModel: ChatViewModel = hiltViewModel(),
) {
    val ctx = LocalContext.current
    val listState = rememberLazyListState()
    // uiState, displayTitle and selectedIds stay State objects instead of being unwrapped, so
    // children that receive them read the latest value at their own recomposition.
    val uiState = viewModel.uiState.collectAsState()
    val displayTitle = viewModel.displayTitle.collectAsState()
    val isPickerMode by viewModel.isPickerMode.collectAsState()
    val selectedIds = viewModel.selectedMessageIds.collectAsState()
    val pickerDeleteDialogOpen = remember { mutableStateOf(false) }
    val playingVideoNoteVisible = remember { mutableStateOf(false) }
    // Keyed on Unit, so the toast collector starts once and keeps running for as long as
    // ChatScreen stays in composition.
    LaunchedEffect(Unit) { viewModel.toastEvents.collect(ChatToastCollector(ctx)) }
    // Callers of forward may pass a null body; onForward always gets a string, with null turned
    // into an empty one.
    val forward: (MessageDto, String?) -> Unit = { msg, body -> onForward(msg, body.orEmpty()) }
    // A call asks for the microphone first and starts once it is granted.
    val pendingCall = remember { mutableStateOf<(() -> Unit)?>(null) }
    // A result clears pendingCall whether or not it was granted, so a denied request drops the
    // call, and a later grant cannot replay an old one.
    val micLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) pendingCall.value?.invoke()
        pendingCall.value = null
    }
    Scaffold(
        topBar = {
            if (isPickerMode) {
                // The forward action takes one message only: the first in list order whose id is
                // selected. It forwards nothing unless the state is Success.
                PickerToolBar(selectedIds.value.size, { viewModel.clearPicker() }, { pickerDeleteDialogOpen.value = true }) {
                    val msg = (uiState.value as? ChatUiState.Success)?.messages?.firstOrNull { it.id in selectedIds.value }
                    // Selection is cleared only when a message was actually forwarded; if no
                    // selected id is still in the list, picker mode stays on.
                    if (msg != null) {
                        forward(msg, msg.forwardableText())
                        viewModel.clearPicker()
                    }
                }
            } else {
                // The call action appears only when the view model has a peer user id; without one
                // the header shows no call button.
                TopAppBar(
                    title = { ChatHeaderContent(viewModel, onOpenGroupProfile, onOpenContactProfile, uiState, displayTitle)() },
                    navigationIcon = { ChatBackIconContent(onBack)() },
                    actions = {
                        val peer = viewModel.peerUserId
                        if (peer != null) IconButton(onClick = {
                            val call = { onOutgoingCall(viewModel.chatId, peer, displayTitle.value, viewModel.chatAvatar) }
                            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                                call()
                            } else {
                                pendingCall.value = call
                                micLauncher.launch(Manifest.permission.RECORD_AUDIO)
                            }
                        }) { Icon(Icons.Default.Call, "Аудиозвонок") }
                    },
                )
            }
        },
        bottomBar = { ChatBottomBar(uiState, viewModel)() },
    ) { padding ->
        ChatScreenContent(
            viewModel, listState, uiState, onJoinScheduledCall, viewModel.scheduledCall.collectAsState(), displayTitle,
            onOpenAddContact, viewModel.pinnedMessages.collectAsState(), viewModel.cryptoPeerId.collectAsState(),
            viewModel.voicePlaybackState.collectAsState(), viewModel.videoNotePlaybackState.collectAsState(), isPickerMode,
            selectedIds, viewModel.videoThumbs.collectAsState(), viewModel.contactAliasMap.collectAsState(), ctx,
            onOpenContactProfile, onOpenCommunity, playingVideoNoteVisible, forward, pickerDeleteDialogOpen,
        )(padding)
    }
    // The video player is composed only while player.visible is true, and closing it goes back
    // through viewModel::closeVideoPlayer.
    val player by viewModel.videoPlayerState.collectAsState()
    if (player.visible) VideoPlayerScreen(player.uri, player.isLoading, player.errorMessage, viewModel::closeVideoPlayer)
}

/**
 * Plain readers of a State's current value, used where a lambda needs the value at the moment it
 * runs.
 */
internal fun chatScreenState(state: State<ChatUiState>): ChatUiState = state.value
internal fun chatScreenTitle(state: State<String>): String = state.value

/**
 * Wraps AddContactBannerContent in with(...) so its member extension invoke() can be called on
 * this AnimatedVisibilityScope receiver.
 */
@Composable
internal fun AnimatedVisibilityScope.addContactBanner(
    viewModel: ChatViewModel,
    onAddContact: (String, String, String?) -> Unit,
    displayTitle: State<String>,
) = with(AddContactBannerContent(viewModel, onAddContact, displayTitle)) { invoke() }

/** Row of a message in the LazyColumn: the loading row and one day header per day come first. */
internal fun listIndexOf(s: ChatUiState.Success, messageId: String): Int {
    // Example: not loading, with days of 3 and 2 messages, looking for the second message of day
    // two. Day one moves row from 0 to 0+1+3=4, and the result is 4+1+1=6: header 0, messages 1 to
    // 3, header 4, messages 5 and 6. An unknown id gives -1.
    var row = if (s.isLoadingMore) 1 else 0
    for ((_, day) in groupMessagesByDay(s.messages) { it.createdAt }) {
        val i = day.indexOfFirst { it.id == messageId }
        // The +1 skips this day's header row.
        if (i >= 0) return row + 1 + i
        row += 1 + day.size
    }
    return -1
}

@Composable
internal fun scrollToBottomButton(viewModel: ChatViewModel, listState: LazyListState, lastIndex: Int, scope: CoroutineScope, newMessagesBelow: Int) {
    // The badge appears only for a positive count, so zero or a negative value shows a bare
    // button.
    BadgedBox(badge = { if (newMessagesBelow > 0) Badge { Text("$newMessagesBelow") } }) {
        // launch returns at once, so the chat is marked read right away and does not wait for the
        // animated scroll to finish.
        SmallFloatingActionButton(onClick = {
            scope.launch { listState.animateScrollToItem(lastIndex) }
            viewModel.markChatAsReadNow()
        }) { Icon(Icons.Default.KeyboardArrowDown, "Вниз") }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PickerToolBar(count: Int, onClose: () -> Unit, onDelete: () -> Unit, onForward: () -> Unit) {
    // The count is shown as passed and is not checked here; close, forward and delete go straight
    // to the caller's lambdas.
    TopAppBar(
        title = { Text("Выбрано: $count") },
        navigationIcon = { IconButton(onClick = onClose) { Icon(Icons.Default.Close, "Отмена") } },
        actions = {
            IconButton(onClick = onForward) { Icon(Lucide.Forward, "Переслать") }
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, "Удалить") }
        },
    )
}

@Composable
fun AddContactBanner(onAdd: () -> Unit, onDismiss: () -> Unit) {
    // The text takes weight 1f, so it fills the leftover width and pushes both buttons to the
    // row's end.
    Row(Modifier.fillMaxWidth().background(MaterialTheme.talririx.surface).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text("Добавить в контакты?", Modifier.weight(1f), color = MaterialTheme.talririx.text)
        TextButton(onClick = onAdd) { Text("Добавить") }
        TextButton(onClick = onDismiss) { Text("Нет") }
    }
}

/** The chat's pending scheduled call; a tap joins it. Draws nothing without one. */
@Composable
fun ScheduledCallBanner(scheduledCall: ScheduledCallDto?, onClick: () -> Unit) {
    // A null call returns before anything is laid out, so the banner takes no space.
    if (scheduledCall == null) return
    Column(Modifier.fillMaxWidth().background(MaterialTheme.talririx.accentSubtle).clickable(onClick = onClick).padding(12.dp)) {
        Text("Запланированный звонок: ${scheduledCall.title}", color = MaterialTheme.talririx.text)
        // startAt is shown as the raw string from the DTO, with no date formatting.
        Text(scheduledCall.startAt, color = MaterialTheme.talririx.textSecondary, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
internal fun DateDividerChip(label: String, alpha: Float) {
    // alpha applies to the whole full-width box, so the chip can fade in and out without changing
    // the layout.
    Box(Modifier.fillMaxWidth().alpha(alpha), contentAlignment = Alignment.Center) {
        Text(label, Modifier.background(MaterialTheme.talririx.surface, RoundedCornerShape(12.dp)).padding(horizontal = 10.dp, vertical = 4.dp),
            color = MaterialTheme.talririx.textSecondary, style = MaterialTheme.typography.labelMedium)
    }
}

/** 1 участник, 3 участника, 12 участников, 21 участник. */
internal fun pluralParticipants(count: Int): String = when {
    // Checked first so that 11 to 14 use the many form: 11 and 112 both give участников, while 21
    // falls through to participant singular and 22 to участника.
    count % 100 in 11..14 -> "участников"
    count % 10 == 1 -> "участник"
    count % 10 in 2..4 -> "участника"
    else -> "участников"
}

/**
 * Setters that only assign a value; they let callers change these MutableStates through a
 * function.
 */
internal fun setDividerVisible(state: MutableState<Boolean>, visible: Boolean) { state.value = visible }
internal fun setHasScrolled(state: MutableState<Boolean>, scrolled: Boolean) { state.value = scrolled }
internal fun highlightMessage(state: MutableState<String?>, messageId: String) { state.value = messageId }

/**
 * Implements a suspend function type, so an instance can be passed wherever a suspend (Pair<Int,
 * Int>) -> Unit is expected. Each pair is forwarded to flashDivider together with the same
 * dividerVisible state.
 */
internal class DividerVisibilityUpdater(private val dividerVisible: MutableState<Boolean>) : suspend (Pair<Int, Int>) -> Unit {
    override suspend fun invoke(value: Pair<Int, Int>) = flashDivider(dividerVisible, value)
}
