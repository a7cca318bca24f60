/*
 * Renders the body of a chat screen from a ChatUiState: a spinner while loading, an error text
 * with a retry button, an empty-chat hint, or the message feed with its banners, dialogs and
 * sheets. ChatScreenContent holds the view model, the shared LazyListState and many Compose State
 * holders, and invoke reads their values during composition, so any change to them recomposes the
 * screen. In the feed branch, several LaunchedEffects watch the list and the state. They keep the
 * view at the newest message, count arrivals while the user reads older ones, page in older
 * history near the top, and scroll to messages the view model asks for. Dialog and viewer state
 * lives in MutableState objects created here and handed by reference to ChatScreenMessageItem, so
 * a tap inside an item opens the sheet or viewer drawn at the end of invoke.
 */
package com.talririx.org.ui.chat

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.talririx.org.core.forwardableText
import com.talririx.org.core.groupMessagesByDay
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.api.dto.ScheduledCallDto
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Keeps nothing of its own beyond constructor references. The State parameters are read with
 * .value inside invoke, so the caller can pass stable holders and still drive recomposition.
 * pickerDeleteDialogOpenDelegate is the only MutableState passed in: the caller can open the
 * picker delete dialog, and this code closes it.
 */
internal class ChatScreenContent(
    private val viewModel: ChatViewModel,
    private val listState: LazyListState,
    private val stateDelegate: State<ChatUiState>,
    private val onJoinScheduledCall: (String, String, String?) -> Unit,
    private val scheduledCallDelegate: State<com.talririx.org.data.api.dto.ScheduledCallDto?>,
    private val displayTitleDelegate: State<String>,
    private val onAddContact: (String, String, String?) -> Unit,
    private val pinnedMessagesDelegate: State<List<MessageDto>>,
    private val cryptoPeerIdDelegate: State<String?>,
    private val voicePlaybackStateDelegate: State<ChatViewModel.VoicePlaybackState>,
    private val videoNotePlaybackStateDelegate: State<ChatViewModel.VideoNotePlaybackState>,
    private val isPickerMode: Boolean,
    private val selectedIdsDelegate: State<Set<String>>,
    private val videoThumbsDelegate: State<Map<String, Bitmap>>,
    private val contactAliasMapDelegate: State<Map<String, String>>,
    private val ctx: android.content.Context,
    private val onOpenContactProfile: (String) -> Unit,
    private val onOpenCommunity: (String) -> Unit,
    private val playingVideoNoteVisibleDelegate: State<Boolean>,
    private val onForwardMessage: (MessageDto, String?) -> Unit,
    private val pickerDeleteDialogOpenDelegate: MutableState<Boolean>,
) {
        /**
         * The opt-in is needed for stickyHeader in the LazyColumn below, which Compose Foundation
         * marks as experimental.
         */
        @OptIn(ExperimentalFoundationApi::class)
        @Composable
        operator fun invoke(padding: PaddingValues) {
            // The scaffold padding goes on the outer Box, so the scroll-to-bottom button aligned
            // to BottomEnd in this Box stays inside the padded area.
            Box(modifier = Modifier.padding(padding).fillMaxSize()) {
                // Reading .value here subscribes this composition to every change of the UI state.
                val state = stateDelegate.value
                when (state) {
                    is ChatUiState.Loading -> {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator()
                        }
                    }
                    is ChatUiState.Error -> {
                        Column(
                            Modifier
                                .fillMaxSize()
                                .padding(24.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
                        ) {
                            Text(state.message, style = MaterialTheme.typography.bodyMedium)
                            Spacer(Modifier.height(16.dp))
                            // retry is passed as a function reference, so the view model decides
                            // how to reload.
                            Button(onClick = viewModel::retry) { Text("Повторить") }
                        }
                    }
                    is ChatUiState.Success -> {
                        // An empty Success shows a hint instead of the feed, which also keeps
                        // state.messages.last() in the next branch from throwing.
                        if (state.messages.isEmpty()) {
                            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Text("Сообщений пока нет", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        } else {
                            // ─── Auto-scroll + скролл ────────────────────────────────
                            val scope = rememberCoroutineScope()
                            // lastIndex is the newest message's index in the LazyColumn, not its
                            // position in state.messages. The list also holds an optional loading
                            // row at the top and one sticky header before each day, so with two
                            // days of 3 and 2 messages, at least two headers come before the
                            // newest one.
                            val lastIndex = listIndexOf(state, state.messages.last().id)

                            // Флаг "пользователь стоит рядом с нижней границей" — обновляем при скролле.
                            val isNearBottom by remember(lastIndex) {
                                // Re-evaluated on each layout change, but it only notifies readers
                                // when the Boolean flips. remember is keyed on lastIndex, so the
                                // threshold follows new messages. With lastIndex 40, the flag is
                                // true once item 38 or later is the last visible one. An empty
                                // layout gives -1, which reads as false unless lastIndex is at
                                // most 1.
                                androidx.compose.runtime.derivedStateOf {
                                    val v = listState.layoutInfo.visibleItemsInfo
                                    val lastVisible = v.lastOrNull()
                                    (lastVisible?.index ?: -1) >= lastIndex - 2
                                }
                            }

                            // Сколько новых сообщений пришло, пока пользователь был не у низа.
                            var newMessagesBelow by remember { mutableStateOf(0) }
                            // Set only on the first composition, so the effect below can tell a
                            // newly arrived message from the one already last when the chat
                            // opened.
                            var previousLastMessageId by remember { mutableStateOf(state.messages.lastOrNull()?.id) }

                            // Новое сообщение внизу: у низа (или своё) — докручиваем, иначе копим счётчик.
                            val lastMessageId = state.messages.lastOrNull()?.id
                            // Restarts whenever the newest id changes. state and lastIndex here
                            // are the values from the composition that launched it.
                            LaunchedEffect(lastMessageId) {
                                // While older pages load, the effect exits early and leaves
                                // previousLastMessageId unchanged, so the next change of
                                // lastMessageId compares against the older id.
                                if (state.isLoadingMore) {
                                    return@LaunchedEffect
                                }
                                if (lastMessageId != null && lastMessageId != previousLastMessageId) {
                                    // A message sent by the current user always scrolls into view,
                                    // even when the user had scrolled far up; a null sender counts
                                    // as someone else.
                                    val isOwn = state.messages.last().sender?.id == viewModel.currentUserId
                                    // The two-item margin in isNearBottom means a user who sat on
                                    // the old last item still counts as near the bottom after
                                    // lastIndex grows by one.
                                    if (isOwn || isNearBottom) {
                                        listState.animateScrollToItem(lastIndex)
                                    } else {
                                        // The count is shown on the scroll-to-bottom button and
                                        // cleared by the effect keyed on isNearBottom.
                                        newMessagesBelow += 1
                                    }
                                }
                                // Updating after the check lets the comparison above see the id
                                // from the previous run.
                                previousLastMessageId = lastMessageId
                            }

                            // Первый показ чата — сразу к последнему сообщению.
                            LaunchedEffect(Unit) {
                                // Keyed on Unit, so it runs once each time this branch enters
                                // composition and jumps, without animation, to the newest message.
                                listState.scrollToItem(lastIndex)
                            }
                            // У низа счётчик новых сообщений сбрасывается.
                            LaunchedEffect(isNearBottom) {
                                // Once the user is back within two items of the end, the unread
                                // counter is cleared.
                                if (isNearBottom) {
                                    newMessagesBelow = 0
                                }
                            }

                            // Скролл вниз при появлении клавиатуры
                            val ime = WindowInsets.ime
                            // The bottom IME inset in pixels. It is 0 when the keyboard is hidden,
                            // and the effect below then does nothing.
                            val imeBottom = ime.getBottom(LocalDensity.current)
                            LaunchedEffect(imeBottom) {
                                // The list only follows the keyboard when the user was already
                                // near the end, so opening it while reading history keeps the
                                // position. state.messages.isNotEmpty() always holds in this
                                // branch.
                                if (imeBottom > 0 && state.messages.isNotEmpty() && isNearBottom) {
                                    listState.animateScrollToItem(lastIndex)
                                }
                            }

                            // ─── Диалоги и sheets ────────────────────────────────────────
                            val messageActionsState = remember { mutableStateOf<MessageActionsState?>(null) }
                            // The MutableState objects themselves go to ChatScreenMessageItem,
                            // while the by-delegates give this function read and write access to
                            // the same values.
                            var messageActions by messageActionsState
                            var deleteConfirmMessage by remember { mutableStateOf<MessageDto?>(null) }
                            // Delegates to the caller's MutableState, so writing false here also
                            // closes the dialog for the caller.
                            var showPickerDeleteDialog by pickerDeleteDialogOpenDelegate
                            val fullscreenState = remember { mutableStateOf<FullscreenViewerState?>(null) }
                            var fullscreenImageViewer by fullscreenState
                            val clipboard = LocalClipboardManager.current
                            val highlightState = remember { mutableStateOf<String?>(null) }
                            var highlightMessageId by highlightState
                            // Открытие по ссылке на сообщение: прокрутка к нему и подсветка.
                            LaunchedEffect(Unit) {
                                // Runs for as long as this branch stays composed, and handles each
                                // id fully, including the wait below, before taking the next one.
                                // It reads stateDelegate.value instead of the captured state, so
                                // the index comes from the latest Success state.
                                viewModel.scrollToMessageEvents.collect { id ->
                                    val s = stateDelegate.value as? ChatUiState.Success ?: return@collect
                                    // On an older page the event comes with the state that adds it: the list lays that state out first.
                                    snapshotFlow { listState.layoutInfo.totalItemsCount }.first { it > listIndexOf(s, s.messages.last().id) }
                                    // scrollToReply receives highlightState, so the target message
                                    // is highlighted and then cleared by the effect below.
                                    scrollToReply(listState, listIndexOf(s, id), id, highlightState)
                                }
                            }

                            // Подсветка сообщения гаснет через короткое время.
                            LaunchedEffect(highlightMessageId) {
                                // A null id means nothing is highlighted, so no timer starts.
                                if (highlightMessageId == null) return@LaunchedEffect
                                // The effect is keyed on the id, so highlighting another message
                                // cancels this delay and starts a new 900 ms one.
                                delay(900)
                                highlightMessageId = null
                            }

                            // Подгрузка старых сообщений при прокрутке к началу ленты.
                            LaunchedEffect(Unit) {
                                // snapshotFlow emits only when the index changes. loadMore is
                                // therefore called again on each move among the first four items
                                // (indices 0 to 3), not on every frame, and any guard against
                                // overlapping loads is left to loadMore.
                                snapshotFlow { listState.firstVisibleItemIndex }.collect { firstVisible ->
                                    if (firstVisible <= 3) {
                                        viewModel.loadMore()
                                    }
                                }
                            }

                            // A second scope, used only by the pinned-banner click. Both scopes
                            // are cancelled when this branch leaves composition.
                            val scope2 = rememberCoroutineScope()

                            // ─── Баннер добавления незнакомца в контакты ─────────────────
                            val showAddBanner by viewModel.showAddContactBanner.collectAsState()

                            // The banners stack above the feed. The feed takes the remaining
                            // height through weight(1f), so the banners do not scroll away with
                            // the messages.
                            Column(Modifier.fillMaxSize()) {
                                // animateContentSize smooths the height change when a banner
                                // appears or disappears, moving the feed down or up.
                                Column(Modifier.animateContentSize()) {
                                    AnimatedVisibility(
                                        visible = showAddBanner,
                                        exit = shrinkVertically() + fadeOut(),
                                    ) {
                                        // The banner shrinks and fades on exit; no enter
                                        // transition is given, so AnimatedVisibility's default one
                                        // is used.
                                        addContactBanner(viewModel, onAddContact, displayTitleDelegate)
                                    }
                                    val scheduledCall = scheduledCallDelegate.value
                                    // The click reads scheduledCallDelegate.value again instead of
                                    // the captured scheduledCall, so it uses the title current at
                                    // click time and falls back to the chat's display title when
                                    // the call or its title is null.
                                    ScheduledCallBanner(
                                        scheduledCall = scheduledCall,
                                        onClick = {
                                            onJoinScheduledCall(
                                                viewModel.chatId,
                                                scheduledCallDelegate.value?.title ?: displayTitleDelegate.value,
                                                viewModel.chatAvatar,
                                            )
                                        }
                                    )
                                    // ─── Контекстный баннер закреплённого сообщения ───────────────────
                                    val pinnedMsgs = pinnedMessagesDelegate.value
                                    // Keyed on the pinned list and the messages. Inside,
                                    // derivedStateOf also tracks visibleItemsInfo, so the chosen
                                    // pinned index updates while the user scrolls.
                                    val pinnedIdx by remember(pinnedMsgs, state.messages) {
                                        androidx.compose.runtime.derivedStateOf {
                                            // The first visible item whose key equals a message id
                                            // gives the viewport position. Sticky headers and the
                                            // loading row match no message, so they are skipped,
                                            // and 0 is used when nothing matches. For visible keys
                                            // day_x, m7, m8, with m7 at position 12 in
                                            // state.messages, 12 is passed.
                                            viewModel.pickPinnedIndexForViewport(
                                                allMessages = state.messages,
                                                firstVisibleMessageIndex = listState.layoutInfo.visibleItemsInfo.firstNotNullOfOrNull { item ->
                                                    state.messages.indexOfFirst { it.id == item.key }.takeIf { it >= 0 }
                                                } ?: 0,
                                            )
                                        }
                                    }
                                    PinnedMessageBanner(
                                        pinnedMessages = pinnedMsgs,
                                        selectedIndex = pinnedIdx,
                                        onClick = { activeMsg ->
                                            val index = state.messages.indexOfFirst { it.id == activeMsg.id }
                                            if (index >= 0) {
                                                // Scrolling suspends, so it is launched in scope2. A
                                                // pinned message no longer in state.messages gives
                                                // index -1 and is ignored.
                                                scope2.launch {
                                                    scrollToActiveMessage(listState, state, index, activeMsg, highlightState)
                                                }
                                            }
                                        }
                                    )
                                }

                                // ─── Sticky day headers ───
                                val dayGroups = remember(state.messages) {
                                    // Regrouped only when the messages list changes. Each group
                                    // becomes one sticky header followed by that day's messages.
                                    groupMessagesByDay(state.messages) { it.createdAt }
                                }

                                // Плавающий маркер даты: виден во время скролла, прячется после остановки.
                                var dateDividerVisible by remember { mutableStateOf(false) }
                                // collect handles emissions one at a time, so a scroll that starts
                                // during the 1200 ms delay is only handled after the delay ends
                                // and the marker has been hidden.
                                LaunchedEffect(listState) {
                                    snapshotFlow { listState.isScrollInProgress }.collect { scrolling ->
                                        if (scrolling) {
                                            dateDividerVisible = true
                                        } else {
                                            delay(1200)
                                            dateDividerVisible = false
                                        }
                                    }
                                }
                                // The alpha is passed as a State to each DayStickyHeader. This
                                // function never reads the value itself, so the 220 ms fade
                                // recomposes only where the State is read.
                                val dividerAlpha = androidx.compose.animation.core.animateFloatAsState(
                                    targetValue = if (dateDividerVisible) 1f else 0f,
                                    animationSpec = androidx.compose.animation.core.tween(220),
                                    label = "dateDividerAlpha"
                                )

                                // TopStart alignment keeps the list anchored to the top of the
                                // space left below the banners.
                                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                                    LazyColumn(
                                        state = listState,
                                        modifier = Modifier.fillMaxSize(),
                                        contentPadding = PaddingValues(vertical = 8.dp),
                                    ) {
                                        // Вверху — индикатор подгрузки старых сообщений.
                                        if (state.isLoadingMore) {
                                            // While older pages load, this optional first row
                                            // shifts the list index of every later item by one.
                                            item {
                                                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                                    CircularProgressIndicator()
                                                }
                                            }
                                        }
                                        // Header keys are prefixed with day_ to keep them apart
                                        // from the message-id keys of the items.
                                        dayGroups.forEach { (dayKey, msgsForDay) ->
                                            stickyHeader(key = "day_$dayKey") {
                                                DayStickyHeader(msgsForDay, dividerAlpha)
                                            }
                                            // Keys are message ids, so the LazyColumn keeps item
                                            // state and the scroll anchor when older pages are
                                            // inserted above. Ids must be unique across the whole
                                            // list, because duplicate keys make LazyColumn throw.
                                            // A new ChatScreenMessageItem is built for each item,
                                            // and its invoke renders entry i of the day.
                                            items(count = msgsForDay.size, key = { msgsForDay[it].id }) { i ->
                                                with(ChatScreenMessageItem(
                                                    msgsForDay, viewModel, state, isPickerMode, ctx, scope, listState,
                                                    onOpenContactProfile, onOpenCommunity, pinnedMessagesDelegate,
                                                    cryptoPeerIdDelegate, highlightState, voicePlaybackStateDelegate,
                                                    videoNotePlaybackStateDelegate, playingVideoNoteVisibleDelegate,
                                                    selectedIdsDelegate, videoThumbsDelegate, contactAliasMapDelegate,
                                                    fullscreenState, messageActionsState,
                                                )) { invoke(i) }
                                            }
                                        }
                                    }
                                }
                            }
                            // ─── FAB прокрутки вниз (видна когда не в самом низу) ───
                            val showScrollToBottomFab = !isNearBottom
                            // Shown whenever the last visible item is more than two places before
                            // the newest message. It floats over the feed at the bottom end of the
                            // outer Box.
                            AnimatedVisibility(
                                visible = showScrollToBottomFab,
                                enter = fadeIn(),
                                exit = fadeOut(),
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(end = 16.dp, bottom = 16.dp)
                            ) {
                                // Receives lastIndex and newMessagesBelow as of this composition.
                                scrollToBottomButton(viewModel, listState, lastIndex, scope, newMessagesBelow)
                            }

                            // ─── Sheet действий с сообщением (Reply/Copy/Delete…) ───────
                            val actions = messageActions
                            // The sheet is open while messageActions is non-null. Message items
                            // set it through messageActionsState, and the dismiss callback clears
                            // it.
                            if (actions != null) {
                                val message = actions.message
                                val isOwn = message.sender?.id == viewModel.currentUserId
                                // isPinned is taken at composition for display, while the pin
                                // toggle re-checks the pinned list at click time.
                                val isPinned = pinnedMessagesDelegate.value.any { it.id == message.id }
                                // The arguments are positional, so reordering them here or in
                                // MessageActionsSheet would silently swap actions of the same
                                // function type.
                                MessageActionsSheet(
                                    message,
                                    actions.bubbleBounds,
                                    isOwn,
                                    { viewModel.startReply(message) },
                                    { clipboard.setText(AnnotatedString(message.text)) },
                                    { emoji -> viewModel.toggleReaction(message, emoji) },
                                    { onForwardMessage(message, message.forwardableText()) },
                                    { viewModel.startEdit(message) },
                                    { viewModel.startPickerWith(message.id) },
                                    { deleteConfirmMessage = message },
                                    {
                                        if (pinnedMessagesDelegate.value.any { it.id == message.id }) {
                                            viewModel.unpinMessage(message)
                                        } else {
                                            viewModel.pinMessage(message)
                                        }
                                    },
                                    isPinned,
                                    { messageActions = null },
                                )
                            }

                            // ─── Диалог подтверждения удаления одного сообщения ──────
                            val toDelete = deleteConfirmMessage
                            // The delete action only opens this dialog. Both confirm callbacks
                            // pass the message to deleteMessage and differ only in the Boolean,
                            // and every path clears deleteConfirmMessage so the dialog closes.
                            if (toDelete != null) {
                                // A message with a null sender counts as not own.
                                val isOwn = toDelete.sender?.id == viewModel.currentUserId
                                DeleteMessageDialog(
                                    isOwn,
                                    {
                                        viewModel.deleteMessage(toDelete, false)
                                        deleteConfirmMessage = null
                                    },
                                    {
                                        viewModel.deleteMessage(toDelete, true)
                                        deleteConfirmMessage = null
                                    },
                                    { deleteConfirmMessage = null },
                                )
                            }

                            // ─── Диалог удаления из picker-режима ────────────────────────
                            if (showPickerDeleteDialog) {
                                // Удаление «для всех» доступно, только если все выбранные сообщения свои.
                                val allOwn = selectedIdsDelegate.value.all { id ->
                                    val sender = (stateDelegate.value as? ChatUiState.Success)
                                        ?.messages
                                        ?.firstOrNull { it.id == id }
                                        ?.sender
                                    // A selected id missing from the current messages, or a
                                    // message with no sender, counts as not own. An empty
                                    // selection gives true, because all() on an empty set is true.
                                    sender?.id == viewModel.currentUserId
                                }
                                // Same dialog as for a single message, but deletion goes through
                                // deleteSelected, and every path writes false to the caller's
                                // MutableState.
                                DeleteMessageDialog(
                                    allOwn,
                                    {
                                        viewModel.deleteSelected(false)
                                        showPickerDeleteDialog = false
                                    },
                                    {
                                        viewModel.deleteSelected(true)
                                        showPickerDeleteDialog = false
                                    },
                                    { showPickerDeleteDialog = false },
                                )
                            }

                            // ─── Полноэкранный просмотр изображений ──
                            val fsv = fullscreenImageViewer
                            if (fsv != null) {
                                // Message items open the viewer through fullscreenState with
                                // images, messages and a start index. The crypto peer id and group
                                // chat data are read at composition time.
                                FullscreenMediaViewer(
                                    fsv.images,
                                    fsv.messages,
                                    fsv.startIndex,
                                    cryptoPeerIdDelegate.value,
                                    viewModel.groupChatDto,
                                    { fullscreenImageViewer = null },
                                    { media, _ ->
                                        viewModel.downloadMedia(media, false)
                                    },
                                    { msg ->
                                        viewModel.startReply(msg)
                                        // Reply and forward both close the viewer after their
                                        // call, while a download leaves it open.
                                        fullscreenImageViewer = null
                                    },
                                    { msg ->
                                        onForwardMessage(msg, msg.forwardableText())
                                        fullscreenImageViewer = null
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }

}
