/*
 * Orders messages by createdAt, ascending; compareValues puts a null value first.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.MessageDto

class MessageCreatedAtComparator : Comparator<MessageDto> {
    override fun compare(first: MessageDto, second: MessageDto): Int =
        compareValues(first.createdAt, second.createdAt)
}
