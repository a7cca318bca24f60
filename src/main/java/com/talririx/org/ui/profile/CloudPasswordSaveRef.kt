/*
 * Wraps the view model's save call as a no-argument callback.
 */
package com.talririx.org.ui.profile

internal class CloudPasswordSaveRef(
    private val viewModel: CloudPasswordViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.save()
    }
}
