/*
 * Suspends to load a contact by user id through the view model; the result may be null.
 */
package com.talririx.org.ui.chat

internal class ContactUserLoader(private val viewModel: ChatViewModel) : suspend (String) -> Triple<String, String, String>? {
    override suspend fun invoke(userId: String) = viewModel.loadContactUser(userId)
}
