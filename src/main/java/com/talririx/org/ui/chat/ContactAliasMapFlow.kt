/*
 * Presents a contact-list flow as a flow of id-to-alias maps, collecting source anew through
 * ContactAliasMapCollector each time.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.ContactDto

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ContactAliasMapFlow(
    private val source: Flow<List<ContactDto>>,
) : Flow<Map<String, String>> {
    override suspend fun collect(collector: FlowCollector<Map<String, String>>) {
        source.collect(ContactAliasMapCollector(collector))
    }
}
