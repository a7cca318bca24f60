/*
 * Renders a user's profile page. Entering with a userId asks the view model to load that user, and
 * the result drives one of three views: a spinner, an error with a retry button, or the profile
 * itself. The profile shows the avatar, the alias or name, the username, online and blocked
 * indicators, a row of action buttons, an optional bio card and, when opened from a chat, a card
 * that leads to attachments. All data comes from the view model's flows; the only local state is
 * the index at which a fullscreen avatar viewer is open. The private composables below share the
 * theme palette and card shape, so all sections look alike.
 */
package com.talririx.org.ui.contact

import android.util.Log
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.composables.icons.lucide.Bell
import com.composables.icons.lucide.ChevronRight
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.MessageCircle
import com.composables.icons.lucide.Phone
import com.composables.icons.lucide.Search
import com.composables.icons.lucide.Video
import com.talririx.org.core.toFullUrl
import com.talririx.org.ui.components.Avatar
import com.talririx.org.ui.components.SimpleImageViewer
import com.talririx.org.ui.theme.TalririxRadius
import com.talririx.org.ui.theme.talririx

/**
 * The fromChat flag picks the variant. Inside a chat the screen hides the message button, adds a
 * search button and shows the attachments card. onCreateChat defaults to a no-op and is only
 * passed on to the top bar.
 */
@Composable
fun ContactProfileScreen(
    userId: String,
    fromChat: Boolean,
    onBack: () -> Unit,
    onOpenChat: (chatId: String, name: String, avatarUrl: String?, peerUserId: String?) -> Unit,
    onCall: () -> Unit,
    onShareContact: (contactUserId: String) -> Unit,
    onOpenAttachments: () -> Unit,
    onCreateChat: (chatId: String, name: String, avatarUrl: String?, memberId: String?) -> Unit = { _, _, _, _ -> },
    viewModel: ContactProfileViewModel = hiltViewModel()
) {
    // Each collected flow recomposes the screen when it emits; the alias and contact flag are kept
    // apart from uiState, so they can change without a reload.
    val uiState by viewModel.uiState.collectAsState()
    val avatarHistory by viewModel.avatarHistory.collectAsState()
    val contactAlias by viewModel.contactAlias.collectAsState()
    val isContact by viewModel.isContact.collectAsState()
    // Null means the fullscreen viewer is hidden; a number is the starting index into the URL list
    // built from the avatar history.
    var fullscreenStartIndex by remember { mutableStateOf<Int?>(null) }
    val context = LocalContext.current

    // Keyed on userId, so loading runs on first entry and again only when the userId changes, not
    // on every recomposition; the retry button calls load directly.
    LaunchedEffect(userId) { viewModel.load(userId) }

    // The viewer is drawn before the Scaffold, with the list rebuilt on each recomposition so it
    // follows avatarHistory updates.
    fullscreenStartIndex?.let { startIndex ->
        val allAvatarUrls = avatarHistory.mapNotNull { (it.originalUrl ?: it.url).toFullUrl() }
        if (allAvatarUrls.isNotEmpty()) {
            SimpleImageViewer(
                images = allAvatarUrls,
                initialIndex = startIndex,
                onDismiss = { fullscreenStartIndex = null }
            )
        } else {
            // With no usable URLs the index is cleared instead of opening an empty viewer, which
            // hides the viewer on the next composition.
            fullscreenStartIndex = null
        }
    }

    // The top bar gets the view model itself, plus the contact flag and the create and share
    // callbacks, so its actions are handled outside this screen body.
    Scaffold(
        topBar = {
            ContactProfileTopBar(
                onBack = onBack,
                uiState = uiState,
                model = viewModel,
                userId = userId,
                isContact = isContact,
                onCreateChat = onCreateChat,
                onShareContact = onShareContact
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Binding uiState to a local val lets the branches smart-cast to reach state.message
            // and state.user.
            when (val state = uiState) {
                is ContactProfileUiState.Loading -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                is ContactProfileUiState.Error -> {
                    Column(
                        Modifier
                            .fillMaxSize()
                            .padding(24.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(state.message)
                        Spacer(Modifier.height(16.dp))
                        // Retry reuses the same load call as the initial effect, so it goes
                        // through the same Loading, Error or Success flow.
                        Button(onClick = { viewModel.load(userId) }) { Text("Повторить") }
                    }
                }
                is ContactProfileUiState.Success -> {
                    val user = state.user
                    // A saved alias overrides the user's own name for both the avatar and the
                    // heading.
                    val displayName = contactAlias ?: user.name
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(top = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The avatar is tappable only when its resolved URL is non-blank.
                        val fullUrl = user.avatar.toFullUrl()
                        Box(
                            modifier = if (!fullUrl.isNullOrBlank()) {
                                // Tapping opens the viewer at index 0 of the history-based list,
                                // not at user.avatar itself.
                                Modifier.clickable { fullscreenStartIndex = 0 }
                            } else Modifier,
                            contentAlignment = Alignment.TopStart
                        ) {
                            Avatar(
                                name = displayName,
                                avatarUrl = fullUrl,
                                size = 120,
                                isOnline = user.isOnline ?: false
                            )
                        }
                        Spacer(Modifier.height(16.dp))
                        Text(
                            displayName,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.SemiBold
                        )
                        // A null or blank username hides the line and its spacer together.
                        if (!user.username.isNullOrBlank()) {
                            Spacer(Modifier.height(4.dp))
                            Text(
                                "@" + user.username,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                        if (user.isOnline == true) {
                            Spacer(Modifier.height(4.dp))
                            Text(
                                "в сети",
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        // The blocked flag both shows this banner and, below, removes the whole
                        // action row with its trailing spacer.
                        if (user.isBlocked) {
                            Spacer(Modifier.height(8.dp))
                            Surface(
                                shape = RoundedCornerShape(8.dp),
                                color = MaterialTheme.colorScheme.errorContainer
                            ) {
                                Text(
                                    "Этот пользователь вас заблокировал",
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                                    color = MaterialTheme.colorScheme.onErrorContainer,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }

                        Spacer(Modifier.height(24.dp))
                        // Every button gets weight 1f, so the row splits evenly. Both variants
                        // have four buttons: message, call, video and notifications outside a
                        // chat, or call, video, notifications and search inside one.
                        if (!user.isBlocked) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // The message button asks the view model to resolve a chat with
                                // this user and passes the chat id, title, avatar and peer id to
                                // onOpenChat. A failure is only logged, so the user sees no
                                // feedback.
                                if (!fromChat) {
                                    ActionButton(
                                        icon = Lucide.MessageCircle,
                                        label = "Сообщение",
                                        onClick = {
                                            viewModel.openChatWith(
                                                userId,
                                                onSuccess = { chatId, title, avatarUrl, peerId ->
                                                    onOpenChat(chatId, title, avatarUrl, peerId)
                                                },
                                                onError = { msg -> Log.w("Talririx", "openChatWith failed: $msg") }
                                            )
                                        },
                                        modifier = Modifier.weight(1f)
                                    )
                                }
                                // The call button passes onCall straight through; no userId is
                                // attached here, so the caller must already know which user to
                                // call.
                                ActionButton(
                                    icon = Lucide.Phone,
                                    label = "Звонок",
                                    onClick = onCall,
                                    modifier = Modifier.weight(1f)
                                )
                                ActionButton(
                                    icon = Lucide.Video,
                                    label = "Видео",
                                    onClick = {},
                                    modifier = Modifier.weight(1f)
                                )
                                ActionButton(
                                    icon = Lucide.Bell,
                                    label = "Уведомл.",
                                    onClick = {},
                                    modifier = Modifier.weight(1f)
                                )
                                if (fromChat) {
                                    ActionButton(
                                        icon = Lucide.Search,
                                        label = "Поиск",
                                        onClick = {},
                                        modifier = Modifier.weight(1f)
                                    )
                                }
                            }
                            Spacer(Modifier.height(24.dp))
                        }

                    // The bio is rendered with its formatting entities and links in the primary
                    // color, and only when it is non-blank.
                    if (!user.bio.isNullOrBlank()) {
                        ProfileSection(title = "О себе") {
                            com.talririx.org.ui.chat.RichMessageText(
                                text = user.bio,
                                entities = user.bioEntities,
                                linkColor = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }

                    if (fromChat) {
                        // No count is passed, so the card shows its label and chevron without a
                        // number.
                        MediaLinksFilesCard(onClick = onOpenAttachments)
                    }

                        // Bottom spacer, so the last card does not sit against the edge when the
                        // column is scrolled to its end.
                        Spacer(Modifier.height(24.dp))
                    }
                }
            }
        }
    }
}

/**
 * A full-width card that is clickable as a whole. A null count hides both the number and its
 * spacer, so the chevron sits right after the label. With count 12, "12" appears before the
 * chevron with a 6dp gap.
 */
@Composable
private fun MediaLinksFilesCard(onClick: () -> Unit, count: Int? = null) {
    val palette = MaterialTheme.talririx
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(TalririxRadius.card),
        color = palette.surface,
        border = BorderStroke(1.dp, palette.border)
    ) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f lets the label take all space left by the optional count and the fixed
                // 18dp chevron, pushing them to the right edge.
                Text(
                    "Медиа, ссылки и файлы",
                    modifier = Modifier.weight(1f),
                    color = palette.textSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
                if (count != null) {
                    Text(count.toString(), color = palette.textMuted, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.width(6.dp))
                }
                Icon(Lucide.ChevronRight, null, Modifier.size(18.dp), tint = palette.textMuted)
            }
        }
    }
}

/**
 * A fixed-height 72dp tile whose width comes entirely from the caller's modifier, which is how the
 * profile row shares width through weights. The Surface onClick overload makes the whole tile the
 * click target.
 */
@Composable
private fun ActionButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val palette = MaterialTheme.talririx
    Surface(
        modifier = modifier
            .height(72.dp),
        shape = RoundedCornerShape(20.dp),
        color = palette.surface,
        border = BorderStroke(1.dp, palette.border),
        onClick = onClick
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The label doubles as the icon's content description, so screen readers announce the
            // same text shown below it.
            Icon(icon, label, Modifier.size(22.dp), tint = palette.accent)
            Spacer(Modifier.height(6.dp))
            Text(
                label,
                color = palette.textSecondary,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Wraps any content in a titled card. The outer padding is 16dp horizontal and 6dp vertical, the
 * same as MediaLinksFilesCard, so stacked sections line up with it.
 */
@Composable
private fun ProfileSection(title: String, content: @Composable () -> Unit) {
    val palette = MaterialTheme.talririx
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(TalririxRadius.card),
            color = palette.surface,
            border = BorderStroke(1.dp, palette.border)
        ) {
            Column(
                Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title is rendered smaller and muted above the content, with a 4dp gap, so it
                // reads as a label rather than as part of the section text.
                Text(
                    title,
                    modifier = Modifier.padding(bottom = 4.dp),
                    color = palette.textMuted,
                    style = MaterialTheme.typography.labelSmall
                )
                content()
            }
        }
    }
}
