/*
 * Scrolls the chat list to a replied-to message, then marks that message as highlighted.
 */
package com.talririx.org.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlin.math.abs

internal suspend fun scrollToReply(
    listState: LazyListState,
    targetIndex: Int,
    replyId: String,
    highlightedMessageId: MutableState<String?>
) {
    // Far targets jump directly; near ones are animated.
    val delta = abs(listState.firstVisibleItemIndex - targetIndex)
    // Example: moving from index 40 to 20 gives a delta of 20, so the list jumps; moving to 30
    // gives 10, so it animates.
    if (delta > 15) {
        listState.scrollToItem(targetIndex)
    } else {
        listState.animateScrollToItem(targetIndex)
    }
    // Set only after the scroll call returns, so the highlight is applied once the target is in
    // place.
    highlightedMessageId.value = replyId
}
