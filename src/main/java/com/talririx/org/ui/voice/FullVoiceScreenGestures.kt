/*
 * Starts tap and transform detectors as sibling coroutines in the caller's scope and writes their
 * results straight into Compose state that the screen reads. The zoom detector starts only when a
 * screen share is on stage.
 */
package com.talririx.org.ui.voice

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts the stage gesture detectors: a tap toggles [uiVisible] and calls [onUnpinStage];
 * while a screen share is on stage, pinch and drag zoom (1x to 5x) and pan it.
 */
internal fun CoroutineScope.launchGestureDetectors(
    isScreenShareOnStage: Boolean,
    pointerScope: PointerInputScope,
    onUnpinStage: () -> Unit,
    uiVisible: MutableState<Boolean>,
    zoomScale: MutableState<Float>,
    zoomOffsetX: MutableState<Float>,
    zoomOffsetY: MutableState<Float>
) {
    // Tap detection keeps suspending while it waits for further taps, so it runs in its own child
    // coroutine. This lets the zoom detector start beside it instead of waiting behind it.
    launch { pointerScope.detectTapToggleUi(onUnpinStage, uiVisible) }
    if (isScreenShareOnStage) {
        launch { pointerScope.detectZoomAndPan(zoomScale, zoomOffsetX, zoomOffsetY) }
    }
}

private suspend fun PointerInputScope.detectTapToggleUi(
    onUnpinStage: () -> Unit,
    uiVisible: MutableState<Boolean>
) {
    detectTapGestures(
        onTap = {
            uiVisible.value = !uiVisible.value
            onUnpinStage()
        }
    )
}

private suspend fun PointerInputScope.detectZoomAndPan(
    zoomScale: MutableState<Float>,
    zoomOffsetX: MutableState<Float>,
    zoomOffsetY: MutableState<Float>
) {
    detectTransformGestures { _, pan, zoom, _ ->
        val newScale = (zoomScale.value * zoom).coerceIn(1f, 5f)
        zoomScale.value = newScale
        if (newScale > 1f) {
            zoomOffsetX.value = zoomOffsetX.value + pan.x
            zoomOffsetY.value = zoomOffsetY.value + pan.y
        } else {
            zoomOffsetX.value = 0f
            zoomOffsetY.value = 0f
        }
    }
}
