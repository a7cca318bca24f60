/*
 * Renders a danger-coloured button for leaving a group: a tap closes the leave dialog through
 * shared state, then asks the view model to leave.
 */
package com.talririx.org.ui.group

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talririx.org.ui.theme.TalririxPalette

private class LeaveGroupButton(
    private val viewModel: GroupProfileViewModel,
    private val leaveDialogOpen: MutableState<Boolean>,
    private val palette: TalririxPalette,
) {
    @Composable
    operator fun invoke() {
        // The dialog flag is cleared before leave() runs, so the dialog is hidden even if that
        // call fails.
        TextButton(onClick = {
            leaveDialogOpen.value = false
            viewModel.leave()
        }) { Text("Покинуть", color = palette.danger) }
    }
}
