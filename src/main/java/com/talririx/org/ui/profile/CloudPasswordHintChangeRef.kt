/*
 * Wraps the view model's hint handler as a (String) -> Unit callback that forwards each value
 * unchanged.
 */
package com.talririx.org.ui.profile

internal class CloudPasswordHintChangeRef(
    private val viewModel: CloudPasswordViewModel
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        viewModel.onHintChange(value)
    }
}
