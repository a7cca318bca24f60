/*
 * Sets the held state to true on every emitted value; the integer itself is ignored.
 */
package com.talririx.org.ui.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class HasScrolledCollector(
    private val hasScrolledDelegate: MutableState<Boolean>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        setHasScrolled(hasScrolledDelegate, true)
    }
}
