/*
 * Renders the dialog's save button, which sends the current draft text to the view model's name
 * update.
 */
package com.talririx.org.ui.group

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun EditNameConfirmButton(
    viewModel: GroupProfileViewModel,
    draft: MutableState<String>,
    editNameDialogOpen: MutableState<Boolean>
) {
    TextButton(onClick = {
        viewModel.updateName(draft.value) {
            // The dialog is closed from the callback handed to updateName, not right after the
            // click.
            editNameDialogOpen.value = false
        }
    }) {
        Text("Сохранить")
    }
}
