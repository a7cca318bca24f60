/*
 * Follows a single press until release, writing the clamped rightward offset into dragX so the
 * caller can move the floating video note. On release it either dismisses or resets the offset.
 */
package com.talririx.org.ui.chat

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

// Tracks one press: a rightward drag beyond dismissPx dismisses, a press with no drag over 10px toggles pause.
internal suspend fun AwaitPointerEventScope.trackFloatingVideoNoteDrag(
    dismissPx: Float,
    onDismiss: () -> Unit,
    onTogglePause: () -> Unit,
    dragX: MutableState<Float>,
) {
    // Passing requireUnconsumed = false means the press is still tracked if another handler
    // already consumed the down event.
    val down = awaitFirstDown(requireUnconsumed = false)
    var hasDragged = false
    var event = awaitPointerEvent()
    while (true) {
        val change = event.changes.find { it.id == down.id }
        // A lift, or losing the tracked pointer, ends the gesture.
        if (change == null || !change.pressed) {
            if (dragX.value > dismissPx) {
                onDismiss()
            } else {
                // The offset resets only here, so a dismissed note keeps its last offset.
                if (!hasDragged) onTogglePause()
                dragX.value = 0f
            }
            return
        }
        val delta = change.position.x - down.position.x
        // Leftward motion clamps to zero. For example, a 30px move left gives 0.
        val dx = delta.coerceAtLeast(0f)
        if (dx > 10f) hasDragged = true
        dragX.value = dx
        change.consume()
        event = awaitPointerEvent()
    }
}
