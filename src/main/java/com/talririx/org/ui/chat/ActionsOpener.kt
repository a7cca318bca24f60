/*
 * Opens the message actions overlay: each call replaces the shared state with the given message
 * and its bounds, so the latest tap wins.
 */
package com.talririx.org.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import com.talririx.org.data.api.dto.MessageDto

internal class ActionsOpener(
    private val actionsForMessage: MutableState<MessageActionsState?>
) : (MessageDto, Rect) -> Unit {
    override fun invoke(msg: MessageDto, bounds: Rect) {
        actionsForMessage.value = MessageActionsState(msg, bounds)
    }
}
