package com.talririx.org.ui.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Shows the divider for a moment, then hides it again.
internal suspend fun flashDivider(dividerVisible: MutableState<Boolean>, pair: Pair<Int, Int>) {
    // The divider is visible for about 1.2 seconds, then hidden; the pair argument is not read.
    setDividerVisible(dividerVisible, true)
    delay(1_200)
    setDividerVisible(dividerVisible, false)
}
