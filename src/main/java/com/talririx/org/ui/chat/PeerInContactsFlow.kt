/*
 * Presents a contact-list flow as a flow of booleans telling whether the peer is a contact, via
 * PeerInContactsCollector.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.ContactDto

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PeerInContactsFlow(
    private val source: Flow<List<ContactDto>>,
    private val viewModel: ChatViewModel,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(PeerInContactsCollector(collector, viewModel))
    }
}
