/*
 * Suspends while passing each change in the chat list's scroll position to a divider visibility
 * updater.
 */
package com.talririx.org.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop

internal suspend fun collectDividerVisibility(listState: LazyListState, dividerVisible: MutableState<Boolean>) {
    snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
        .drop(1)
        .collectLatest(DividerVisibilityUpdater(dividerVisible))
}
