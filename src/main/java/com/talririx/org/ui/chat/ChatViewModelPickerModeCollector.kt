/*
 * Turns each emitted set of selected ids into a flag that is true while at least one id is
 * selected.
 */
package com.talririx.org.ui.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

    internal class ChatViewModelPickerModeCollector(
        private val flow: MutableStateFlow<Boolean>,
    ) : FlowCollector<Set<String>> {
        override suspend fun emit(value: Set<String>) {
            flow.value = value.isNotEmpty()
        }
    }
