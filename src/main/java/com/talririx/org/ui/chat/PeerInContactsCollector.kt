/*
 * Emits, per contact-list emission, whether the view model's peer user appears in that list.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.ContactDto

import kotlinx.coroutines.flow.FlowCollector

class PeerInContactsCollector(
    private val collector: FlowCollector<Boolean>,
    private val viewModel: ChatViewModel,
) : FlowCollector<List<ContactDto>> {
    override suspend fun emit(value: List<ContactDto>) {
        val contacts = value
        // A null peerUserId gives false without scanning; an empty list also gives false.
        val isInContacts =
            viewModel.peerUserId != null && contacts.any { it.id == viewModel.peerUserId }
        collector.emit(isInContacts)
    }
}
