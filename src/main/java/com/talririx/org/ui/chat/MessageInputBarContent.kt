/*
 * Builds the chat input row and switches between three layouts based on state holders passed in
 * from outside: a locked recording (timer, cancel and send), a recording still held by the finger
 * (timer, a swipe hint and a lock icon that follow the drag), and the idle composer (attach button
 * and text field). The class keeps no state of its own. It reads those MutableState values during
 * composition, and the same holders go to cancelActiveRecording, sendActiveRecording and
 * startRecordingGesture. The round trailing button appears only while the recording is not locked.
 * With text present it sends the trimmed message; with blank text it carries the press gesture
 * that starts recording.
 */
package com.talririx.org.ui.chat

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import com.composables.icons.lucide.Video
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Mic
import com.composables.icons.lucide.Send
import com.talririx.org.data.media.VideoNoteRecorder
import com.talririx.org.data.media.VoiceRecorder
import com.talririx.org.ui.theme.TalririxPalette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Содержимое строки ввода композэбла [MessageInputBar]: поле ввода, панель записи
 * и кнопка отправки / записи голосового или видеокружка.
 */
internal class MessageInputBarContent(
    private val text: MutableState<String>,
    private val recordScope: CoroutineScope,
    private val voiceRecorder: VoiceRecorder,
    private val onSendVoice: (ByteArray, Long, List<Int>) -> Unit,
    private val videoNoteRecorder: VideoNoteRecorder,
    private val context: Context,
    private val onSendVideoNote: (ByteArray, Long) -> Unit,
    private val palette: TalririxPalette,
    private val density: Density,
    private val isSending: Boolean,
    private val onSend: (String) -> Unit,
    private val recordAudioPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val videoNotePermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val isRecording: MutableState<Boolean>,
    private val isLocked: MutableState<Boolean>,
    private val recordSeconds: MutableState<Int>,
    private val recordMode: MutableState<String>,
    private val recordAmplitude: MutableState<Int>,
    private val dragX: MutableState<Float>,
    private val dragY: MutableState<Float>,
    private val recordTimerJob: MutableState<Job?>,
    private val minDurationJob: MutableState<Job?>,
    private val showAttachSheet: MutableState<Boolean>,
    private val onTyping: (() -> Unit),
    private val videoCameraReady: MutableState<Boolean>,
) {
    /**
     * Declared as the invoke operator so callers compose it by calling the instance, the same way
     * AttachIconContent(palette)() is used below. Every branch is picked from the current .value
     * of the shared holders, so a change to any of them recomposes the row.
     */
    @Composable
    operator fun invoke() {
        // Computed once per composition. Text that holds only spaces counts as blank, so the
        // trailing button then offers recording instead of sending.
        val blank = text.value.isBlank()

        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Order matters. The locked case must be tested before plain isRecording, because a
            // locked recording also has isRecording true and would otherwise get the unlocked
            // layout. If isLocked is true while isRecording is false, the composer branch is
            // shown.
            when {
                isRecording.value && isLocked.value -> {
                    // The second argument is true only when the mode is exactly "voice". Any other
                    // string, "video_note" included, is passed as false.
                    RecordingDotTimer(
                        recordSeconds.value,
                        recordMode.value == "voice",
                        recordAmplitude.value,
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // Cancelling gets the same full set of state holders as sending. Which
                    // recorder it acts on follows recordMode inside the helper.
                    TextButton(
                        onClick = {
                            cancelActiveRecording(
                                recorderScope = recordScope,
                                recordMode = recordMode,
                                voiceRecorder = voiceRecorder,
                                onSendVoice = onSendVoice,
                                isRecording = isRecording,
                                recordSeconds = recordSeconds,
                                isLocked = isLocked,
                                dragX = dragX,
                                dragY = dragY,
                                recordTimerJob = recordTimerJob,
                                videoNoteRecorder = videoNoteRecorder,
                                context = context,
                                onSendVideoNote = onSendVideoNote,
                                minDurationJob = minDurationJob,
                            )
                        },
                    ) {
                        Text("Отмена")
                    }
                    Spacer(modifier = Modifier.width(4.dp))
                    // While locked, the trailing button is not drawn (see the isLockedFin check),
                    // so this accent-colored circle is the only send control. It hands the active
                    // recording to sendActiveRecording with the shared state.
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(RoundedCornerShape(24.dp))
                            .background(palette.accent)
                            .clickable {
                                sendActiveRecording(
                                    recorderScope = recordScope,
                                    recordMode = recordMode,
                                    voiceRecorder = voiceRecorder,
                                    onSendVoice = onSendVoice,
                                    isRecording = isRecording,
                                    recordSeconds = recordSeconds,
                                    isLocked = isLocked,
                                    dragX = dragX,
                                    dragY = dragY,
                                    recordTimerJob = recordTimerJob,
                                    videoNoteRecorder = videoNoteRecorder,
                                    context = context,
                                    onSendVideoNote = onSendVideoNote,
                                    minDurationJob = minDurationJob,
                                )
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Lucide.Send,
                            contentDescription = "Отправить",
                            modifier = Modifier.size(20.dp),
                            tint = Color.White,
                        )
                    }
                }

                isRecording.value -> {
                    RecordingDotTimer(
                        recordSeconds.value,
                        recordMode.value == "voice",
                        recordAmplitude.value,
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // The hint moves sideways by dragX, which is in pixels and is converted
                    // through density. For example, dragX = -90 at density 3 shifts the text by
                    // -30.dp, so it follows the finger toward the cancel direction.
                    Text(
                        "← Проведите для отмены",
                        modifier = Modifier.offset(x = with(density) { dragX.value.toDp() }),
                        color = palette.textSecondary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // The lock icon follows vertical drag, but its upward offset stops at -32.dp.
                    // For example, dragY = -150 px at density 3 is -50.dp and is clamped to
                    // -32.dp. A downward (positive) drag is not bounded here.
                    Icon(
                        imageVector = Icons.Filled.Lock,
                        contentDescription = "Проведите вверх чтобы заблокировать",
                        modifier = Modifier
                            .size(18.dp)
                            .offset(y = with(density) { dragY.value.toDp() }.coerceAtLeast((-32).dp)),
                        tint = palette.textSecondary,
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                }

                else -> {
                    // Opening attachments only sets showAttachSheet, and the button is disabled
                    // while a send is in progress. A new AttachIconContent is created on each
                    // composition and invoked at once.
                    IconButton(
                        onClick = { showAttachSheet.value = true },
                        modifier = Modifier.size(44.dp),
                        enabled = !isSending,
                        content = { AttachIconContent(palette)() },
                    )
                    Spacer(modifier = Modifier.width(4.dp))

                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(24.dp))
                            .background(palette.surface)
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // Edits go straight into the shared text holder. onTyping fires only when
                        // the new value is not blank, so clearing the field or typing only spaces
                        // does not report typing.
                        BasicTextField(
                            value = text.value,
                            onValueChange = { newValue ->
                                text.value = newValue
                                if (newValue.isNotBlank()) {
                                    onTyping.invoke()
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !isSending,
                            textStyle = MaterialTheme.typography.bodyLarge.copy(color = palette.text),
                            maxLines = 5,
                            cursorBrush = SolidColor(palette.accent),
                            decorationBox = { inner ->
                                Box {
                                    // The placeholder checks isEmpty rather than isBlank. A field
                                    // holding only spaces therefore hides the placeholder even
                                    // though the trailing button still treats the text as blank.
                                    if (text.value.isEmpty()) {
                                        Text(
                                            "Сообщение",
                                            color = palette.textSecondary,
                                            style = MaterialTheme.typography.bodyLarge,
                                        )
                                    }
                                    inner()
                                }
                            },
                        )
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                }
            }

            // The error color marks an active recording. Otherwise the button uses the accent
            // color, whether it will send text or start recording.
            val micColor = if (isRecording.value) MaterialTheme.colorScheme.error else palette.accent
            val sendButtonModifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(micColor)

            // The locked flag is read once so the visibility check and everything after it in this
            // composition use the same value.
            val isLockedFin = isLocked.value
            // No trailing button while locked, because the locked layout above supplies its own
            // send and cancel controls.
            if (!isLockedFin) {
                val sendButtonReal = if (!blank) {
                    // The tap is ignored while sending. The message is trimmed before use, and the
                    // field is cleared only after onSend has been called with a non-empty result.
                    // The emptiness check guards the case where the text became blank after this
                    // composition chose the send path.
                    sendButtonModifier.clickable(enabled = !isSending) {
                        val msg = text.value.trim()
                        if (msg.isNotEmpty()) {
                            onSend(msg)
                            text.value = ""
                        }
                    }
                } else {
                    // Keyed on Unit, so the gesture coroutine keeps running across recompositions
                    // while this modifier stays in place. Because it is given the state holders
                    // themselves, it reads their current values rather than copies. When text
                    // appears, clickable replaces this modifier, and clearing the text installs a
                    // fresh gesture handler.
                    sendButtonModifier.pointerInput(Unit) {
                        startRecordingGesture(
                            recorderScope = recordScope,
                            recordMode = recordMode,
                            context = context,
                            recordAudioPermissionLauncher = recordAudioPermissionLauncher,
                            videoNotePermissionLauncher = videoNotePermissionLauncher,
                            voiceRecorder = voiceRecorder,
                            isRecording = isRecording,
                            videoNoteRecorder = videoNoteRecorder,
                            onSendVoice = onSendVoice,
                            isLocked = isLocked,
                            dragX = dragX,
                            dragY = dragY,
                            recordTimerJob = recordTimerJob,
                            recordSeconds = recordSeconds,
                            onSendVideoNote = onSendVideoNote,
                            videoCameraReady = videoCameraReady,
                            recordAmplitude = recordAmplitude,
                            minDurationJob = minDurationJob,
                        )
                    }
                }
                Box(
                    modifier = sendButtonReal,
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is chosen in priority order: the spinner while sending, then the
                    // send icon when there is text, then the video icon during a video note
                    // recording, then the icon for the current mode.
                    if (isSending) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = Color.White,
                            strokeWidth = 2.dp,
                        )
                    } else if (!blank) {
                        Icon(
                            imageVector = Lucide.Send,
                            contentDescription = "Отправить",
                            modifier = Modifier.size(20.dp),
                            tint = Color.White,
                        )
                    } else if (isRecording.value && recordMode.value == "video_note") {
                        Icon(
                            imageVector = Lucide.Video,
                            contentDescription = "Запись...",
                            modifier = Modifier.size(20.dp),
                            tint = Color.White,
                        )
                    } else if (recordMode.value == "voice") {
                        // When idle or recording voice, a mode of "voice" shows the microphone.
                        // The description tells the user to hold the button to record and tap to
                        // switch modes.
                        Icon(
                            imageVector = Lucide.Mic,
                            contentDescription = "Голосовое (удерживайте, тап — переключить на кружок)",
                            modifier = Modifier.size(20.dp),
                            tint = Color.White,
                        )
                    } else {
                        // Any mode other than "voice" lands here while not recording, so an
                        // unexpected mode string also shows the video icon.
                        Icon(
                            imageVector = Lucide.Video,
                            contentDescription = "Видеокружок (удерживайте, тап — переключить на голосовое)",
                            modifier = Modifier.size(20.dp),
                            tint = Color.White,
                        )
                    }
                }
            }
        }
    }
}
