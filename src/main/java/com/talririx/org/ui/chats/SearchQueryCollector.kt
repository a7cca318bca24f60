/*
 * Passes each emitted search query, trimmed of surrounding whitespace, to the view model's users
 * search.
 */
package com.talririx.org.ui.chats

import kotlinx.coroutines.flow.FlowCollector

internal class SearchQueryCollector(
    private val model: ChatListViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        model.runUsersSearch(value.trim())
    }
}
