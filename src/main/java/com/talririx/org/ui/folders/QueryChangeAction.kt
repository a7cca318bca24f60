/*
 * Forwards each new query string to viewModel.onQueryChange, as a callback with one argument.
 */
package com.talririx.org.ui.folders

internal class QueryChangeAction(
    private val viewModel: FolderItemsViewModel,
) : (String) -> Unit {

    override fun invoke(it: String) {
        viewModel.onQueryChange(
            it,
        )
    }
}
