/*
 * Orders messages by ascending id using the natural ordering of the id, with compareValues placing
 * null ids first.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.MessageDto

    class ChatViewModelMergeMessagesByIdComparator : Comparator<MessageDto> {
        override fun compare(first: MessageDto, second: MessageDto): Int = compareValues(first.id, second.id)
    }
