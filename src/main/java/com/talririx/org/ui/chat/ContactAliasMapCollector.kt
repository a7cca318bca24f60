/*
 * For each contact-list emission, builds a new map from contact id to aliasName() and emits it
 * downstream.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.ContactDto
import com.talririx.org.data.api.dto.aliasName

import kotlinx.coroutines.flow.FlowCollector

class ContactAliasMapCollector(
    private val collector: FlowCollector<Map<String, String>>,
) : FlowCollector<List<ContactDto>> {
    override suspend fun emit(value: List<ContactDto>) {
        val contacts = value
        // Keys keep list order; a repeated id keeps its first position but holds the later
        // contact's alias.
        val aliasMap = linkedMapOf<String, String>()
        contacts.forEach { contact ->
            aliasMap[contact.id] = contact.aliasName()
        }
        collector.emit(aliasMap)
    }
}
