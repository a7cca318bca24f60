/*
 * Wraps the view model's edit cancellation as a reusable no-argument function object.
 */
package com.talririx.org.ui.chat

private class CancelEditAction(private val viewModel: ChatViewModel) : () -> Unit {
    override fun invoke() = viewModel.cancelEdit()
}
