/*
 * Renders the profile and settings screen from a profile view model: it collects the load state,
 * edit flag, avatar-upload flag and edit form state as Compose state and picks what to draw from
 * them. Picking an image opens a full-screen crop step that replaces the whole screen, and
 * confirming the crop hands both images to the view model for upload. Once the profile loads, a
 * scrolling column of bordered cards shows the header, the settings entries, the about row and the
 * logout row, and each entry just calls a navigation callback from the caller. Editing happens in
 * a bottom sheet whose fields write straight back to the view model.
 */
package com.talririx.org.ui.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Bell
import com.composables.icons.lucide.ChevronRight
import com.composables.icons.lucide.Folder
import com.composables.icons.lucide.Globe
import com.composables.icons.lucide.Info
import com.composables.icons.lucide.LayoutGrid
import com.composables.icons.lucide.Lock
import com.composables.icons.lucide.LogOut
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Palette
import com.composables.icons.lucide.User
import com.talririx.org.BuildConfig
import com.talririx.org.core.ServerConfig
import com.talririx.org.data.api.dto.UserDto
import com.talririx.org.ui.components.Avatar
import com.talririx.org.ui.components.SwipeToGoBack
import com.talririx.org.ui.theme.TalririxRadius
import com.talririx.org.ui.theme.talririx

/**
 * Entry composable: it holds only the picked image URI locally, and everything else comes from the
 * view model's flows, so any flow emission recomposes the screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    onBack: () -> Unit,
    onLogout: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenFolders: () -> Unit,
    onOpenDataStorage: () -> Unit,
    onOpenAppearance: () -> Unit,
    onOpenLanguage: () -> Unit,
    onOpenAbout: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    // Loading, Error or Success decides the main content below.
    val uiState by viewModel.uiState.collectAsState()
    // While true, the edit sheet is composed over the screen.
    val isEditing by viewModel.isEditing.collectAsState()
    // Drives the dimmed spinner over the avatar in the header.
    val avatarUploading by viewModel.avatarUploading.collectAsState()

    // Photo picker + crop state
    var avatarUri by remember { mutableStateOf<Uri?>(null) }
    // GetContent hands back null when the user cancels the picker, which leaves avatarUri null, so
    // nothing changes on screen.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
    ) { uri -> avatarUri = uri }

    // avatarUri is a delegated var, so Kotlin cannot smart-cast it after the null check, and the
    // call below needs !!.
    if (avatarUri != null) {
        // Both callbacks reset avatarUri to null, which brings back the normal profile content on
        // the next recomposition.
        AvatarCropScreen(
            sourceUri = avatarUri!!,
            onBack = { avatarUri = null },
            onConfirm = { cropped, orig ->
                viewModel.uploadAvatar(cropped, orig)
                avatarUri = null
            },
        )
        // Because of this early return, the edit sheet is not composed during cropping, even if
        // isEditing is true.
        return // crop screen replaces the profile content
    }

    // This call comes before the scaffold, but ModalBottomSheet still opens above the screen
    // content, so the order does not hide it.
    if (isEditing) {
        EditProfileSheet(
            viewModel = viewModel,
            onDismiss = viewModel::closeEdit,
        )
    }

    // The back arrow and the swipe gesture both call the same onBack.
    SwipeToGoBack(onBack = onBack) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Настройки") },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Lucide.ArrowLeft, contentDescription = "Назад")
                        }
                    },
                )
            },
        ) { padding ->
            val modifier = Modifier.padding(padding).fillMaxSize()
            when (val s = uiState) {
                is ProfileUiState.Loading -> Box(
                    Modifier.then(modifier),
                    Alignment.Center,
                ) { CircularProgressIndicator() }
                is ProfileUiState.Error -> Column(
                    Modifier.then(modifier),
                    Arrangement.Center,
                    Alignment.CenterHorizontally,
                ) { Text(s.message); Button(onClick = viewModel::loadProfile) { Text("Повторить") } }
                is ProfileUiState.Success -> ProfileContent(
                    dto = s.user,
                    avatarUploading = avatarUploading,
                    modifier = modifier,
                    onEditClick = viewModel::openEdit,
                    onAvatarClick = { launcher.launch("image/*") },
                    onOpenPrivacy = onOpenPrivacy,
                    onOpenNotifications = onOpenNotifications,
                    onOpenFolders = onOpenFolders,
                    onOpenDataStorage = onOpenDataStorage,
                    onOpenAppearance = onOpenAppearance,
                    onOpenLanguage = onOpenLanguage,
                    onOpenAbout = onOpenAbout,
                    onLogout = onLogout,
                )
            }
        }
    }
}

/**
 * Stateless body for the Success case. Every tap goes out through a callback, and the avatar
 * spinner depends only on the avatarUploading flag.
 */
@Composable
private fun ProfileContent(
    dto: UserDto,
    avatarUploading: Boolean,
    modifier: Modifier = Modifier,
    onEditClick: () -> Unit,
    onAvatarClick: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenFolders: () -> Unit,
    onOpenDataStorage: () -> Unit,
    onOpenAppearance: () -> Unit,
    onOpenLanguage: () -> Unit,
    onOpenAbout: () -> Unit,
    onLogout: () -> Unit,
) {
    // Custom theme palette, used for the surface, border, text and accent colours across all the
    // cards.
    val palette = MaterialTheme.talririx
    // The incoming modifier carries the scaffold padding, and verticalScroll lets the stacked
    // cards scroll when they are taller than the screen.
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()),
    ) {
        // Profile header with edit button
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            shape = RoundedCornerShape(TalririxRadius.card),
            color = palette.surface,
            border = androidx.compose.foundation.BorderStroke(1.dp, palette.border),
        ) {
            // clickable comes before padding, so the ripple and the tap area cover the padded
            // space as well as the content.
            Row(
                modifier = Modifier
                    .clickable(onClick = onEditClick)
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // This nested clickable sits inside the row's clickable and takes taps on the
                // avatar first. Tapping the picture opens the image picker, and tapping anywhere
                // else in the header opens the edit sheet.
                Box(
                    modifier = Modifier.clickable(onClick = onAvatarClick),
                    contentAlignment = Alignment.Center,
                ) {
                    // A relative avatar path is joined onto the server base URL, with any trailing
                    // slash trimmed first. For example, a base of "x/" and a path of "/a.png" give
                    // "x/a.png" with a single slash. A null avatar passes null through.
                    Avatar(
                        name = dto.name,
                        avatarUrl = dto.avatar?.let { ServerConfig.baseUrl.trimEnd('/') + it },
                        size = 56,
                    )
                    // The overlay is the later child of the Box, so it draws on top of the avatar
                    // at the same 56 dp size. Its 0.6 alpha surface colour dims the picture under
                    // the spinner.
                    if (avatarUploading) {
                        Box(
                            modifier = Modifier
                                .size(56.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.6f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                        }
                    }
                }
                Spacer(Modifier.width(14.dp))
                // weight(1f) makes this column take all the width left over, which pushes the
                // chevron to the row's right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        dto.name,
                        color = palette.text,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The @ handle appears only when a non-blank username exists, so a null or
                    // empty username leaves no stray "@".
                    if (!dto.username.isNullOrBlank()) {
                        Text(
                            "@${dto.username}",
                            color = palette.textSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Spacer(Modifier.height(2.dp))
                    // A fixed accent-coloured hint. The tap itself is handled by the whole header
                    // row.
                    Text(
                        "Изменить профиль",
                        color = palette.accent,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // Bio under the header, two lines at most
                    if (!dto.bio.isNullOrBlank()) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            dto.bio,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 2,
                        )
                    }
                }
                // Decorative only, so it has no content description.
                Icon(
                    Lucide.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = palette.textMuted,
                )
            }
        }

        // Gap between the header card and the settings card.
        Spacer(Modifier.height(8.dp))

        // Settings list in a bordered card
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            shape = RoundedCornerShape(TalririxRadius.card),
            color = palette.surface,
            border = androidx.compose.foundation.BorderStroke(1.dp, palette.border),
        ) {
            // The rows follow one another with no divider between them.
            Column {
                // The account row calls the same onEditClick as the header, so both open the edit
                // sheet.
                SettingsItem(
                    Lucide.User, "Аккаунт",
                    onClick = onEditClick,
                )
                SettingsItem(
                    Lucide.Lock, "Конфиденциальность",
                    onClick = onOpenPrivacy,
                )
                SettingsItem(
                    Lucide.Bell, "Уведомления",
                    onClick = onOpenNotifications,
                )
                SettingsItem(
                    Lucide.Folder, "Данные и хранилище",
                    onClick = onOpenDataStorage,
                )
                SettingsItem(
                    Lucide.Palette, "Оформление",
                    onClick = onOpenAppearance,
                )
                // The badge here is fixed text and does not read any current language setting.
                SettingsItem(
                    Lucide.Globe, "Язык",
                    onClick = onOpenLanguage,
                ) {
                    Text(
                        "Русский",
                        color = palette.textMuted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                SettingsItem(
                    Lucide.LayoutGrid, "Папки",
                    onClick = onOpenFolders,
                )
            }
        }

        // Gap before the about card.
        Spacer(Modifier.height(12.dp))

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            shape = RoundedCornerShape(TalririxRadius.card),
            color = palette.surface,
            border = androidx.compose.foundation.BorderStroke(1.dp, palette.border),
        ) {
            // The badge shows the build's versionName from BuildConfig.
            SettingsItem(
                Lucide.Info, "О приложении",
                onClick = onOpenAbout,
            ) {
                Text(
                    BuildConfig.VERSION_NAME,
                    color = palette.textMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // A larger gap sets the logout card apart from the settings cards.
        Spacer(Modifier.height(16.dp))

        // Logout card without the ChevronRight.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            shape = RoundedCornerShape(TalririxRadius.card),
            color = palette.surface,
            border = androidx.compose.foundation.BorderStroke(1.dp, palette.border),
        ) {
            // The logout row is built by hand rather than with SettingsItem, so it can use the
            // danger colour on both the icon and the label.
            Row(
                modifier = Modifier
                    .clickable(onClick = onLogout)
                    .padding(16.dp, 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Lucide.LogOut,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = palette.danger,
                )
                Spacer(Modifier.width(14.dp))
                Text(
                    "Выйти",
                    color = palette.danger,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        // Bottom spacing so the logout card does not sit against the screen edge when scrolled to
        // the end.
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * A small caption-style label. Its 32 dp horizontal padding puts it further in than the cards' 16
 * dp margin.
 */
@Composable
private fun SettingsSectionLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 32.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
        letterSpacing = 0.08.sp,
    )
}

/**
 * One tappable settings row laid out as icon, label, optional badge and chevron. The label's
 * weight pushes the badge and chevron to the right edge for any label length.
 */
@Composable
private fun SettingsItem(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    badge: @Composable (() -> Unit)? = null,
) {
    // Palette for the accent icon, label text and muted chevron.
    val palette = MaterialTheme.talririx
    // fillMaxWidth comes before clickable, so the whole width of the card responds to a tap, not
    // just the text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp, 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = palette.accent,
        )
        Spacer(Modifier.width(14.dp))
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = palette.text,
            style = MaterialTheme.typography.bodyLarge,
        )
        // With no badge, the chevron comes right after the label's weighted space. A badge adds a
        // 6 dp gap before the chevron.
        if (badge != null) {
            badge()
            Spacer(Modifier.width(6.dp))
        }
        Icon(
            Lucide.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = palette.textMuted,
        )
    }
}

@Composable
private fun SettingsDivider() {
    // Intentionally draws nothing
}

/**
 * Edit form in a modal sheet. Its fields show the view model's editState and send each keystroke
 * to the matching change handler, and Save calls saveProfile. The sheet stays on screen only while
 * the caller's isEditing is true.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditProfileSheet(
    viewModel: ProfileViewModel,
    onDismiss: () -> Unit,
) {
    // Holds the name, username, bio, isSaving and error values shown by the fields and buttons.
    val editState by viewModel.editState.collectAsState()

    // A swipe-down or scrim tap sends a dismiss request that goes to the same onDismiss as the
    // Cancel button.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 32.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel calls onDismiss directly and does not save anything.
                TextButton(onClick = onDismiss) {
                    Text("Отмена")
                }
                Text("Редактировать", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // Disabled while a save is running, so repeated taps cannot start a second save.
                // During that time the label becomes a small spinner.
                TextButton(
                    onClick = viewModel::saveProfile,
                    enabled = !editState.isSaving,
                ) {
                    if (editState.isSaving) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    } else {
                        Text("Сохранить")
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            // The required-field error appears only after a failed save and only while the name is
            // blank. Typing a character clears it, since onNameChange resets the error.
            OutlinedTextField(
                value = editState.name,
                onValueChange = viewModel::onNameChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Имя") },
                supportingText = {
                    if (editState.error != null && editState.name.isBlank()) {
                        Text("Обязательное поле")
                    }
                },
                isError = editState.error != null && editState.name.isBlank(),
                singleLine = true,
            )
            Spacer(Modifier.height(12.dp))
            // The "@" prefix is only drawn in front of the text and is not part of the value, so
            // editState.username holds the handle without it.
            OutlinedTextField(
                value = editState.username,
                onValueChange = viewModel::onUsernameChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Имя пользователя") },
                prefix = { Text("@") },
                singleLine = true,
            )
            Spacer(Modifier.height(12.dp))
            // The supporting text is a live character count, for example "hello" shows "5". The
            // field starts at two lines, grows up to four, and after that its text scrolls.
            OutlinedTextField(
                value = editState.bio,
                onValueChange = viewModel::onBioChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("О себе") },
                supportingText = { Text("${editState.bio.length}") },
                maxLines = 4,
                minLines = 2,
            )
            // Any error is shown under the fields as well, so a blank name shows both this
            // message and the field-level hint.
            editState.error?.let {
                Spacer(Modifier.height(8.dp))
                Text(
                    it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Keeps a gap between the last field or error and the sheet's bottom padding.
            Spacer(Modifier.height(8.dp))
        }
    }
}
