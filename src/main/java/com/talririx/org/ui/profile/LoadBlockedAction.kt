/*
 * A no-argument function object that asks the view model to load blocked users.
 */
package com.talririx.org.ui.profile

internal class LoadBlockedAction(private val viewModel: BlockedUsersViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadBlocked()
    }
}
