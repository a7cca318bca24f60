/*
 * Presents a contact-list flow as a flow of titles; each collect runs source once, mapping every
 * list through ChatTitleCollector.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.ContactDto

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatTitleFlow(
    private val source: Flow<List<ContactDto>>,
    private val viewModel: ChatViewModel,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(ChatTitleCollector(collector, viewModel))
    }
}
