/*
 * Wraps the view model's new-password handler as a (String) -> Unit callback that forwards each
 * typed value unchanged.
 */
package com.talririx.org.ui.profile

internal class CloudPasswordNewPasswordChangeRef(
    private val viewModel: CloudPasswordViewModel
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        viewModel.onNewPasswordChange(value)
    }
}
