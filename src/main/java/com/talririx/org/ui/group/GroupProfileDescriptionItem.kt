/*
 * Renders the group description as a lazy-list card, showing a prompt when the text is blank and
 * opening the description dialog through shared state when editing is allowed.
 */
package com.talririx.org.ui.group

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talririx.org.data.api.dto.ChatDto

private class GroupProfileDescriptionItem(
    private val chat: ChatDto,
    private val viewModel: GroupProfileViewModel,
    private val editDescriptionDialogOpen: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EditableInfoCard(
            title = "О группе",
            value = chat.description?.takeIf { it.isNotBlank() } ?: "Добавить описание",
            isPlaceholder = chat.description.isNullOrBlank(),
            canEdit = viewModel.canEdit,
            onEdit = { if (viewModel.canEdit) editDescriptionDialogOpen.value = true }
        )
    }
}
