/*
 * Lists the chats from AddToCallSheetViewModel as invite candidates, hides anyone the call already
 * knows about, and hands a tap to CallViewModel.addToCall. The call view model is passed in by the
 * overlay, while the candidate list comes from the sheet's own view model.
 */
package com.talririx.org.ui.call

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.talririx.org.core.toFullUrl
import com.talririx.org.ui.components.Avatar

/**
 * Bottom sheet of people to add to the live call: the other users of the private chats, less those
 * already in the call or invited. Picking one invites them and closes the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddToCallSheet(
    callViewModel: CallViewModel,
    onDismiss: () -> Unit,
    viewModel: AddToCallSheetViewModel = hiltViewModel(),
) {
    val candidates by viewModel.candidates.collectAsStateWithLifecycle()
    val loading by viewModel.loading.collectAsStateWithLifecycle()
    val participants by callViewModel.remoteParticipants.collectAsStateWithLifecycle()
    val pending by callViewModel.pendingInvites.collectAsStateWithLifecycle()
    // The identities of connected participants and pending invites are merged into one set, and
    // candidates are matched by their chat's otherUserId, so a person stays hidden while their
    // invite is pending. Example: participants {u1}, pending {u2} and candidates for u1, u2 and u3
    // leave only u3.
    val inCall = (participants + pending).map { it.identity }.toSet()
    val shown = candidates.filter { it.otherUserId !in inCall }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Text(
            "Добавить в звонок",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        )
        // Loading is checked first, so "Некого добавить" appears only after the load ends. A
        // failed first load also ends up here, because the list is still empty.
        when {
            loading -> Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            shown.isEmpty() -> Text(
                "Некого добавить",
                modifier = Modifier.padding(20.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            else -> LazyColumn(modifier = Modifier.padding(bottom = 24.dp)) {
                // Rows are keyed by chat id. The resolved name is both shown and passed to
                // addToCall, so an empty string is passed when the chat has neither displayName
                // nor name.
                items(shown, key = { it.id }) { chat ->
                    val name = chat.displayName ?: chat.name ?: ""
                    val avatar = chat.displayAvatar ?: chat.avatar
                    // The otherUserId!! holds because the view model keeps only chats whose
                    // otherUserId is non-null. onDismiss is given to addToCall as its trailing
                    // callback rather than called directly here.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { callViewModel.addToCall(chat.otherUserId!!, name, avatar) { onDismiss() } }
                            .padding(horizontal = 20.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Avatar(name = name, avatarUrl = avatar.toFullUrl(), size = 44)
                        Spacer(Modifier.width(12.dp))
                        Text(name, style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
        }
    }
}
