/*
 * Wraps the view model's confirm-password handler as a (String) -> Unit callback that forwards
 * each typed value unchanged.
 */
package com.talririx.org.ui.profile

internal class CloudPasswordConfirmPasswordChangeRef(
    private val viewModel: CloudPasswordViewModel
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        viewModel.onConfirmPasswordChange(value)
    }
}
