/*
 * Wraps the view model's loadStatus call as a no-argument callback.
 */
package com.talririx.org.ui.profile

internal class CloudPasswordLoadStatusRef(
    private val viewModel: CloudPasswordViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.loadStatus()
    }
}
