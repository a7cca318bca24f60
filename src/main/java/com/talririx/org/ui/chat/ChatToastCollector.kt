/*
 * Shows each string emitted by a flow as a short Android toast in the given context.
 */
package com.talririx.org.ui.chat

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

internal class ChatToastCollector(
    private val ctx: Context,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(ctx, value, Toast.LENGTH_SHORT).show()
    }
}
