/*
 * Wraps viewModel.load() as a callback that takes no arguments.
 */
package com.talririx.org.ui.folders

internal class LoadAction(
    private val viewModel: FolderItemsViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.load()
    }
}
