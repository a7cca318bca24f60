/*
 * Implements an edge-swipe back gesture. A pointerInput handler feeds horizontal drag deltas into
 * an Animatable, and Modifier.offset shifts the wrapped content by that value. The drag callbacks
 * launch coroutines on a remembered scope to snap or animate the Animatable. onBack is read
 * through rememberUpdatedState.
 */
package com.talririx.org.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Wraps a whole screen: a drag that starts at the left edge moves the screen right, and releasing
 * it past a third of the width calls [onBack]; otherwise (or when onBack keeps the screen) it
 * slides back.
 */
@Composable
fun SwipeToGoBack(onBack: () -> Unit, content: @Composable () -> Unit) {
    // pointerInput(Unit) is never restarted, so the gesture reads onBack through this state to
    // reach the newest lambda rather than the first one.
    val currentOnBack by rememberUpdatedState(onBack)
    val scope = rememberCoroutineScope()
    // Holds the content's horizontal offset in pixels, starting at 0.
    val offsetX = remember { Animatable(0f) }
    Box(
        Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // Set per gesture. Only a drag that starts within 32dp of the left edge moves the
                // screen, which is 96px at 3x density.
                var tracking = false
                // On drag end, the offset is compared with a third of the box width: on a 1080px
                // box, more than 360px calls onBack. The offset then always animates back to 0. A
                // cancel only animates back.
                detectHorizontalDragGestures(
                    onDragStart = { tracking = it.x <= 32.dp.toPx() },
                    onDragEnd = {
                        if (tracking && offsetX.value > size.width / 3f) currentOnBack()
                        tracking = false
                        scope.launch { offsetX.animateTo(0f) }
                    },
                    onDragCancel = {
                        tracking = false
                        scope.launch { offsetX.animateTo(0f) }
                    },
                ) { change, dragAmount ->
                    if (tracking) {
                        // Consumed only while tracking, so drags that start away from the edge
                        // still reach scrolling children.
                        change.consume()
                        // The offset is never allowed below 0, so dragging left past the start
                        // cannot move the screen left.
                        scope.launch { offsetX.snapTo((offsetX.value + dragAmount).coerceAtLeast(0f)) }
                    }
                }
            }
            .offset { IntOffset(offsetX.value.roundToInt(), 0) }
    ) {
        content()
    }
}
