/*
 * Pairs a list of message DTOs with a hasMore flag carried alongside it.
 */
package com.talririx.org.data.repository

import com.talririx.org.data.api.dto.MessageDto

data class MessagesPage(
    val messages: List<MessageDto>,
    val hasMore: Boolean,
)
