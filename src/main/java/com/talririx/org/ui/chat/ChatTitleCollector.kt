/*
 * Turns each contact-list emission into a chat title, using the peer contact's alias when that
 * contact is in the list.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.ContactDto
import com.talririx.org.data.api.dto.aliasName

import kotlinx.coroutines.flow.FlowCollector

class ChatTitleCollector(
    private val collector: FlowCollector<String>,
    private val viewModel: ChatViewModel,
) : FlowCollector<List<ContactDto>> {
    override suspend fun emit(value: List<ContactDto>) {
        val contacts = value
        // Any missing step falls back to chatTitle: a null peerUserId or no contact with that id.
        val title =
            viewModel.peerUserId?.let { peerId ->
                contacts.firstOrNull { it.id == peerId }?.let { contact ->
                    contact.aliasName() ?: viewModel.chatTitle
                } ?: viewModel.chatTitle
            } ?: viewModel.chatTitle
        collector.emit(title)
    }
}
