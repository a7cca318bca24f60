/*
 * Wraps the view model's old-password handler as a (String) -> Unit callback that forwards each
 * typed value unchanged.
 */
package com.talririx.org.ui.profile

internal class CloudPasswordOldPasswordChangeRef(
    private val viewModel: CloudPasswordViewModel
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        viewModel.onOldPasswordChange(value)
    }
}
