/*
 * Renders a group's profile screen from the view model's flows: a spinner shows until the state is
 * Success with a chat, then one lazy list shows the avatar, name and description cards, the media
 * entry, an optional scheduled call, the participant list and a leave button. Editing is gated by
 * the caller's role string: only "owner" or "admin" can change the avatar, name and description,
 * add members or open the member menu. The dialogs are driven by local remembered flags and sit
 * outside the Scaffold, and each confirmation calls a view model method. After leave() the view
 * model's left flag turns true, and a LaunchedEffect then navigates back.
 */
package com.talririx.org.ui.group

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.ChevronRight
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pencil
import com.talririx.org.R
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.ParticipantDto
import com.talririx.org.data.api.dto.ScheduledCallDto
import com.talririx.org.ui.theme.TalririxRadius
import com.talririx.org.ui.theme.getTalririx
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupProfileScreen(
    onBack: () -> Unit,
    onOpenAttachments: (String) -> Unit,
    onOpenMemberProfile: (String) -> Unit,
    onAddParticipants: (String) -> Unit,
    onOpenScheduledCall: (String) -> Unit,
    viewModel: GroupProfileViewModel = hiltViewModel()
) {
    // Collected with collectAsStateWithLifecycle, so collection pauses while the lifecycle is
    // below STARTED and each new value triggers recomposition.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val leaving by viewModel.leaving.collectAsStateWithLifecycle()
    // Once this becomes true, the LaunchedEffect below calls onBack. This is how a successful
    // leave() leaves the screen.
    val left by viewModel.leftEvent.collectAsStateWithLifecycle()
    val talririx = MaterialTheme.getTalririx()

    // These flags use remember, not rememberSaveable, so an open dialog closes after a
    // configuration change recreates the composition.
    var showLeaveDialog by remember { mutableStateOf(false) }
    var showNameDialog by remember { mutableStateOf(false) }
    var showDescDialog by remember { mutableStateOf(false) }
    // A non-null value opens the member menu dialog. Only a long press on a row that allows it
    // sets this value.
    var selectedParticipant by remember { mutableStateOf<ParticipantDto?>(null) }
    val context = LocalContext.current

    // The launcher is registered on every composition, not only on click, as the activity result
    // API requires. The uri is null when the user backs out of the picker, so nothing is uploaded
    // then.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) viewModel.updateAvatar(uri, context)
    }

    // Keyed on left, so the effect restarts whenever the flag changes, but it navigates only when
    // the new value is true.
    LaunchedEffect(left) { if (left) onBack() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.group_profile_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Lucide.ArrowLeft, contentDescription = null, tint = talririx.text)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        },
        content = { padding ->
            val success = state as? GroupProfileUiState.Success
            val chat = success?.chat
            if (success == null || chat == null) {
                Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = talririx.accent)
                }
            } else {
                // Role is read again on each recomposition. For example, "admin" gives canEdit =
                // true, while "member" or any other value gives false and hides every edit
                // affordance below.
                val myRole = viewModel.myRole()
                val canEdit = myRole == "owner" || myRole == "admin"
                // Compared with each participant's user id to mark the caller's own row and block
                // long-press on it.
                val myId = viewModel.currentUserId
                // Only members who have not left, as the view model counts them.
                val participants = chat.participants.filter { it.leftAt == null }
                // Collected inside the Success branch, so the alias map is only observed while the
                // list is shown. It is looked up by user id for each row's display name.
                val contactAliases by viewModel.contactAliasMap.collectAsStateWithLifecycle()

                LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {

                    // Аватар группы: нажатие открывает выбор изображения.
                    item {
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // With clickable(enabled = canEdit), non-editors see the avatar but
                            // taps do nothing.
                            Box(
                                modifier = Modifier.size(96.dp).clip(CircleShape).background(talririx.surface)
                                    .clickable(enabled = canEdit) {
                                        // ImageOnly limits the system photo picker to images. The
                                        // result comes back through the launcher callback above.
                                        launcher.launch(
                                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                                        )
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                // With no avatar URL, the first character of the name is shown
                                // instead. An empty or null name gives an empty circle, since
                                // take(1) of "" is "".
                                val avatar = chat.avatar?.toFullUrl()
                                if (avatar != null) {
                                    AsyncImage(model = avatar, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                                } else {
                                    Text(chat.name.orEmpty().take(1), color = talririx.text, fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                    }

                    item {
                        // isEmpty is fixed to false, so the name always uses the normal text
                        // colour, even when it is empty.
                        EditableInfoCard(
                            title = stringResource(R.string.group_profile_name),
                            content = chat.name.orEmpty(),
                            isEmpty = false,
                            canEdit = canEdit,
                            onClick = { showNameDialog = true }
                        )
                    }
                    item {
                        // A blank description is replaced by the placeholder string and drawn
                        // muted through isEmpty. The edit dialog still starts from the stored
                        // value, not the placeholder.
                        val description = chat.description.orEmpty()
                        EditableInfoCard(
                            title = stringResource(R.string.group_profile_description),
                            content = description.ifBlank { stringResource(R.string.group_profile_description_placeholder) },
                            isEmpty = description.isBlank(),
                            canEdit = canEdit,
                            onClick = { showDescDialog = true }
                        )
                    }

                    // Медиа, ссылки и файлы.
                    item { MediaCard(onClick = { onOpenAttachments(chat.id) }) }

                    // Планируемый звонок.
                    chat.scheduledCall?.let { sc ->
                        item {
                            // This item exists only when the chat has a scheduled call, so the
                            // number of list items changes with it.
                            ScheduledCallCard(
                                sc,
                                canEdit = canEdit,
                                onClick = { onOpenScheduledCall(chat.id) }
                            )
                        }
                    }

                    // Заголовок списка участников.
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The count and the word come from the same filtered list. For
                            // example, 21 gives "21 участник" and 12 gives "12 участников".
                            Text(
                                "${participants.size} ${pluralize(participants.size)}",
                                color = talririx.textMuted,
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.weight(1f)
                            )
                            if (canEdit) {
                                TextButton(onClick = { onAddParticipants(chat.id) }) {
                                    Text(stringResource(R.string.group_participants_add))
                                }
                            }
                        }
                    }

                    // One row per participant without leftAt. Rows whose user is null draw
                    // nothing, but the header above still counts them.
                    items(participants) { dto ->
                        val isMe = dto.user?.id == myId
                        ParticipantRow(
                            dto = dto,
                            isMe = isMe,
                            subtitle = dto.user?.let { contactAliases[it.id] },
                            onClick = { dto.user?.let { onOpenMemberProfile(it.id) } },
                            onLongClick = if (canEdit && !isMe && dto.role != "owner") {
                                { selectedParticipant = dto }
                            } else null
                        )
                    }

                    // Покинуть группу.
                    item {
                        // While leave() is running, the button is disabled and shows a small
                        // spinner, so the confirm dialog cannot be reopened.
                        Surface(
                            shape = RoundedCornerShape(TalririxRadius.card),
                            color = talririx.danger.copy(alpha = 0.16f),
                            border = BorderStroke(1.dp, talririx.danger.copy(alpha = 0.25f)),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
                                .clickable(enabled = !leaving) { showLeaveDialog = true }
                        ) {
                            Box(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                if (leaving) {
                                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = talririx.danger)
                                } else {
                                    Text(stringResource(R.string.group_leave), color = talririx.danger, fontWeight = FontWeight.Medium)
                                }
                            }
                        }
                    }
                }
            }
        }
    )

    // === Диалог: название группы ===
    if (showNameDialog) {
        // The draft starts from the current name. remember(name) resets it when the stored name
        // changes while the dialog is open, and the draft is dropped when the dialog leaves
        // composition.
        val name = (state as? GroupProfileUiState.Success)?.chat?.name ?: ""
        var draft by remember(name) { mutableStateOf(name) }
        // Save hands the draft to updateName. The dialog closes only when updateName runs the
        // callback it was given, so it stays open until then.
        AlertDialog(
            onDismissRequest = { showNameDialog = false },
            confirmButton = {
                TextButton(onClick = { viewModel.updateName(draft) { showNameDialog = false } }) {
                    Text(stringResource(R.string.group_save))
                }
            },
            dismissButton = {
                TextButton(onClick = { showNameDialog = false }) {
                    Text(stringResource(R.string.group_cancel))
                }
            },
            title = { Text(stringResource(R.string.group_profile_name)) },
            text = {
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
            }
        )
    }

    // === Диалог: описание группы ===
    if (showDescDialog) {
        val description = (state as? GroupProfileUiState.Success)?.chat?.description ?: ""
        // Same draft pattern as the name dialog. maxLines = 4 only caps the field's visible
        // height; it does not limit the text length.
        var draft by remember(description) { mutableStateOf(description) }
        AlertDialog(
            onDismissRequest = { showDescDialog = false },
            confirmButton = {
                TextButton(onClick = { viewModel.updateDescription(draft) { showDescDialog = false } }) {
                    Text(stringResource(R.string.group_save))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDescDialog = false }) {
                    Text(stringResource(R.string.group_cancel))
                }
            },
            title = { Text(stringResource(R.string.group_profile_description)) },
            text = {
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    modifier = Modifier.fillMaxWidth(),
                    maxLines = 4
                )
            }
        )
    }

    // === Диалог: покинуть группу ===
    if (showLeaveDialog) {
        // The dialog is hidden before leave() is called, so progress shows in the leave button
        // instead.
        AlertDialog(
            onDismissRequest = { showLeaveDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showLeaveDialog = false
                        viewModel.leave()
                    }
                ) { Text(stringResource(R.string.group_leave_confirm), color = talririx.danger) }
            },
            dismissButton = {
                TextButton(onClick = { showLeaveDialog = false }) {
                    Text(stringResource(R.string.group_cancel))
                }
            },
            title = { Text(stringResource(R.string.group_leave_title)) },
            text = { Text(stringResource(R.string.group_leave_message)) }
        )
    }

    // === Диалог: меню участника ===
    selectedParticipant?.let { dto ->
        val user = dto.user
        // A participant with a null user never reaches here from the list, because ParticipantRow
        // draws nothing for such a row.
        if (user != null) {
            // Role is checked again when the menu is built. Only the owner gets the promote and
            // demote buttons, and only for the roles "member" and "admin". Anyone who can open the
            // menu (owner or admin) gets the remove action.
            val myRole = viewModel.myRole()
            AlertDialog(
                onDismissRequest = { selectedParticipant = null },
                confirmButton = {
                    TextButton(onClick = { selectedParticipant = null }) { Text(stringResource(R.string.group_cancel)) }
                },
                title = { Text(user.name) },
                text = {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        if (myRole == "owner") {
                            if (dto.role == "member") {
                                // Each action closes the menu right after calling the view model,
                                // without waiting for a result.
                                TextButton(onClick = {
                                    viewModel.setRole(user.id, "admin")
                                    selectedParticipant = null
                                }) {
                                    Text("Сделать админом")
                                }
                            } else if (dto.role == "admin") {
                                TextButton(onClick = {
                                    viewModel.setRole(user.id, "member")
                                    selectedParticipant = null
                                }) {
                                    Text("Снять с админки")
                                }
                            }
                        }
                        TextButton(onClick = {
                            viewModel.removeParticipant(user.id)
                            selectedParticipant = null
                        }) {
                            Text("Удалить из группы", color = talririx.danger)
                        }
                    }
                }
            )
        }
    }
}

/**
 * A read-only card with a muted title above body text, using the same surface, border and padding
 * as the editable cards.
 */
@Composable
private fun InfoCard(title: String, content: String) {
    val talririx = MaterialTheme.getTalririx()
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        shape = RoundedCornerShape(TalririxRadius.card),
        color = talririx.surface,
        border = BorderStroke(1.dp, talririx.border)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(title, color = talririx.textMuted, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(bottom = 4.dp))
            Text(content, color = talririx.text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun EditableInfoCard(title: String, content: String, isEmpty: Boolean, canEdit: Boolean, onClick: () -> Unit) {
    val talririx = MaterialTheme.getTalririx()
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
            .then(if (canEdit) Modifier.clickable(onClick = onClick) else Modifier),
        shape = RoundedCornerShape(TalririxRadius.card),
        color = talririx.surface,
        border = BorderStroke(1.dp, talririx.border)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = talririx.textMuted, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(bottom = 4.dp))
                Text(content, color = if (isEmpty) talririx.textMuted else talririx.text, style = MaterialTheme.typography.bodyMedium)
            }
            if (canEdit) Icon(Lucide.Pencil, contentDescription = null, modifier = Modifier.size(16.dp), tint = talririx.textMuted)
        }
    }
}

@Composable
private fun MediaCard(onClick: () -> Unit) {
    val talririx = MaterialTheme.getTalririx()
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(TalririxRadius.card),
        color = talririx.surface,
        border = BorderStroke(1.dp, talririx.border)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Медиа, ссылки и файлы", modifier = Modifier.weight(1f), color = talririx.text, style = MaterialTheme.typography.bodyMedium)
            Icon(Lucide.ChevronRight, contentDescription = null, modifier = Modifier.size(18.dp), tint = talririx.textMuted)
        }
    }
}

@Composable
private fun ScheduledCallCard(scheduledCall: ScheduledCallDto, canEdit: Boolean, onClick: () -> Unit) {
    val talririx = MaterialTheme.getTalririx()
    // startAt must be an ISO-8601 instant string for Instant.parse. Any parse failure becomes
    // null, which leaves the date text empty. Valid times are shown in the device's default zone.
    val time = try {
        Instant.parse(scheduledCall.startAt).atZone(ZoneId.systemDefault())
    } catch (_: Exception) { null }
    // The pattern gives day.month.year, then the quoted literal "в", then 24-hour hours and
    // minutes.
    val dateText = time?.format(DateTimeFormatter.ofPattern("dd.MM.yyyy 'в' HH:mm")) ?: ""

    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
            .clickable(enabled = canEdit, onClick = onClick),
        shape = RoundedCornerShape(TalririxRadius.card),
        color = talririx.surface,
        border = BorderStroke(1.dp, talririx.border)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("📅 ${scheduledCall.title}", color = talririx.text, style = MaterialTheme.typography.bodyMedium)
                // The repeat suffix is added after the date. If the date failed to parse, the line
                // starts with the separator, as in " · повторяется".
                Text(dateText + if (scheduledCall.repeat.enabled) " · повторяется" else "", color = talririx.textMuted, style = MaterialTheme.typography.labelSmall)
            }
            if (canEdit) Icon(Lucide.ChevronRight, contentDescription = null, modifier = Modifier.size(18.dp), tint = talririx.textMuted)
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ParticipantRow(
    dto: ParticipantDto,
    isMe: Boolean,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    subtitle: String? = null
) {
    val talririx = MaterialTheme.getTalririx()
    // Returns before drawing anything when the participant has no user, so the row takes up no
    // space.
    val u = dto.user ?: return
    // Показываемое имя: переданное явно, иначе имя пользователя.
    val displaySub = subtitle ?: u.name

    Row(
        modifier = Modifier.fillMaxWidth()
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.size(44.dp).clip(CircleShape).background(talririx.surface), contentAlignment = Alignment.Center) {
            val avatar = u.avatar?.toFullUrl()
            if (avatar != null) {
                AsyncImage(model = avatar, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                Text(displaySub.take(1), color = talririx.text, fontWeight = FontWeight.SemiBold)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                if (isMe) "${displaySub} (вы)" else displaySub,
                color = talririx.text,
                style = MaterialTheme.typography.bodyLarge
            )
            // Вторичная строка: @username.
            if (!u.username.isNullOrBlank()) {
                // Shown only when the username is neither null nor blank, so rows without a handle
                // are one line shorter.
                Text("@${u.username}", color = talririx.textMuted, style = MaterialTheme.typography.labelSmall)
            }
        }
        // Only "owner" and "admin" get a badge. Any other role value shows no badge.
        when (dto.role) {
            "owner" -> RoleBadge("Владелец", talririx.warning)
            "admin" -> RoleBadge("Админ", talririx.accent)
        }
    }
}

@Composable
private fun RoleBadge(text: String, color: Color) {
    // The badge background is the role colour at 15% alpha, with the label in the full colour.
    Box(
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(color.copy(alpha = 0.15f)).padding(horizontal = 8.dp, vertical = 3.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(text, color = color, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Medium)
    }
}

/**
 * Picks the Russian plural form from the last one and two digits. For example, 1 and 21 give
 * "участник"; 11 gives "участников" because n % 100 == 11; 2, 3, 4 and 22 give "участника"; 12–14
 * give "участников"; 0, 5–20 and 25 give "участников".
 */
private fun pluralize(n: Int): String = when {
    n % 10 == 1 && n % 100 != 11 -> "участник"
    n % 10 in 2..4 && n % 100 !in 12..14 -> "участника"
    else -> "участников"
}
