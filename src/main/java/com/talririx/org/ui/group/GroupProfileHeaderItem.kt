/*
 * Builds the top of the group profile list: a round avatar, the title with an optional edit
 * button, and a member count. Editing depends on viewModel.canEdit. When it is true, tapping the
 * avatar launches the supplied image picker and the edit button sets editNameDialogOpen, which the
 * caller watches to show the rename dialog. The saved-messages chat is treated specially: it gets
 * its own avatar and fixed title, and no member count. Participant data comes in already filtered
 * as activeParticipants; this item only counts it.
 */
package com.talririx.org.ui.group

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.ParticipantDto
import com.talririx.org.ui.chats.SavedChatAvatar
import com.talririx.org.ui.theme.TalririxPalette

private class GroupProfileHeaderItem(
    private val chat: ChatDto,
    private val palette: TalririxPalette,
    private val viewModel: GroupProfileViewModel,
    private val avatarPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val activeParticipants: List<ParticipantDto>,
    private val editNameDialogOpen: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Resolved once per composition; null when the chat has no avatar, which sends drawing
            // to the initials branch below.
            val avatar = chat.avatar?.toFullUrl()
            Box(
                modifier = Modifier
                    .size(96.dp)
                    .clip(CircleShape)
                    .background(palette.surface)
                    .then(
                        if (viewModel.canEdit) Modifier.clickable {
                            avatarPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        } else Modifier
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The saved chat is checked first, so it shows its own avatar even if an avatar
                // URL is present.
                if (chat.isSaved) {
                    SavedChatAvatar(size = 96.dp)
                } else if (avatar != null) {
                    AsyncImage(
                        model = avatar,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // Uses at most the first two characters: "alpha" gives "AL", "x" gives "X",
                    // and a missing name gives "?".
                    val initials = (chat.name ?: "?").take(2).uppercase()
                    Text(
                        text = initials,
                        color = palette.text,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = if (chat.isSaved) "Избранное" else (chat.name ?: "Группа"),
                    color = palette.text,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f, fill = false)
                )
                if (viewModel.canEdit) {
                    Spacer(Modifier.width(8.dp))
                    IconButton(
                        onClick = { editNameDialogOpen.value = true },
                        modifier = Modifier.size(28.dp)
                    ) {
                        GroupProfileEditIcon(palette)
                    }
                }
            }
            // The count uses the size of activeParticipants, passed both as the number and to
            // pluralize: for example, 3 members gives "3 " followed by pluralize(3).
            if (!chat.isSaved) {
                Text(
                    text = "${activeParticipants.size} ${pluralize(activeParticipants.size)}",
                    color = palette.textSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
