/*
 * Shows a day's sticky header as a date chip, faded by the shared divider alpha.
 */
package com.talririx.org.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.talririx.org.core.messageDayLabel
import com.talririx.org.data.api.dto.MessageDto

@Composable
internal fun LazyItemScope.DayStickyHeader(dayMessages: List<MessageDto>, dividerAlpha: State<Float>) {
    // Labels the chip from the first message's time, so dayMessages must not be empty because
    // first() throws on an empty list.
    DateDividerChip(messageDayLabel(dayMessages.first().createdAt), dividerAlpha.value)
}
