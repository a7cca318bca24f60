/*
 * Shows one privacy setting as a three-option radio list, keeps the user's unsaved choice locally,
 * and either saves it through the view model or discards it. The uiState and saving flows from
 * PrivacyViewModel drive the screen. initialValue is read from the Success state for the given
 * field, pendingValue is seeded from it once, and hasChanged compares the two. Each save path sets
 * requestedSave before calling model.update, and an effect calls onBack when requestedSave is true
 * and saving reads false. The swipe wrapper, the top-bar icon and the system back each open the
 * save-or-discard dialog while a change is pending.
 */
package com.talririx.org.ui.profile

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MediumTopAppBar
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.talririx.org.R
import com.talririx.org.ui.components.SwipeToGoBack

/**
 * Single privacy-field settings page (3 options) shared by all privacy fields.
 * Swipe / back surfaces a save-or-discard confirmation whenever the user
 * has picked a value different from what was loaded.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivacyOptionScreen(
    field: PrivacyField,
    onBack: () -> Unit,
    model: PrivacyViewModel = hiltViewModel(),
) {
    // Converts the view model's state flow into Compose state, so each new emission recomposes the
    // screen and recomputes initialValue.
    val uiState by model.uiState.collectAsState()
    // Drives the disabled rows, the "pending" label on the Save action, the BackHandler gate and
    // the auto-back effect.
    val saving by model.saving.collectAsState()

    // Keyed on uiState and field, so the stored value is re-read on every new state. It is null
    // while loading or on error, which keeps hasChanged false and leaves pendingValue unseeded.
    val initialValue = remember(uiState, field) {
        when (val state = uiState) {
            is PrivacyUiState.Success -> when (field) {
                PrivacyField.ONLINE_STATUS -> state.privacy.onlineStatus
                PrivacyField.AVATAR -> state.privacy.avatar
                PrivacyField.BIRTHDAY -> state.privacy.birthday
                PrivacyField.BIO -> state.privacy.bio
                PrivacyField.USERNAME -> state.privacy.username
                PrivacyField.CALLS -> state.privacy.calls
                PrivacyField.GROUPS -> state.privacy.groups
                PrivacyField.DM -> state.privacy.dm
            }
            else -> null
        }
    }

    // Holds the user's unsaved choice. It stays null until the first Success state supplies an
    // initial value.
    var pendingValue by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(initialValue) {
        // Seeds only while pendingValue is null, so a later re-emission of uiState does not
        // overwrite a choice the user already made. For example, if the loaded value is "contacts"
        // and the user picks "nobody", a reload that still says "contacts" leaves pendingValue at
        // "nobody".
        if (pendingValue == null && initialValue != null) {
            pendingValue = initialValue
        }
    }

    // Auto-back once the requested save is no longer in progress.
    var requestedSave by remember { mutableStateOf(false) }
    // Restarts whenever requestedSave or saving changes, and navigates back when a save has been
    // requested and saving is false.
    LaunchedEffect(requestedSave, saving) {
        if (requestedSave && !saving) {
            onBack()
        }
    }

    // True only after seeding and only when the choice differs. For example, pending "nobody"
    // against loaded "everyone" gives true, and picking "everyone" again gives false.
    val hasChanged = pendingValue != null && pendingValue != initialValue
    var showConfirm by remember { mutableStateOf(false) }

    // System back (gesture or hardware) interceptor — only active while
    // there are unsaved changes and no save is running, so the normal
    // back stack still works otherwise.
    BackHandler(enabled = hasChanged && !saving) { showConfirm = true }

    // Used by the swipe wrapper and the top-bar back icon. Unlike the BackHandler, it does not
    // check saving before opening the dialog.
    val guardedBack: () -> Unit = {
        if (hasChanged) showConfirm = true else onBack()
    }

    if (showConfirm) {
        // Tapping outside the dialog only closes it and keeps the pending choice, so the user
        // stays on the screen with the change still unsaved.
        AlertDialog(
            onDismissRequest = { showConfirm = false },
            title = { Text(text = stringResource(R.string.privacy_discard_title)) },
            text = { Text(text = stringResource(R.string.privacy_discard_body)) },
            confirmButton = {
                TextButton(onClick = {
                    showConfirm = false
                    pendingValue?.let { chosen ->
                        requestedSave = true
                        // requestedSave is set before update so that the auto-back effect leaves
                        // the screen once saving reports false. If pendingValue is null, nothing
                        // is saved and the screen stays open.
                        model.update(field, chosen)
                    }
                }) {
                    // Confirming saves the pending value, while the dismiss button below discards
                    // it and leaves.
                    Text(text = stringResource(R.string.privacy_option_save))
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showConfirm = false
                    // Drop the pending choice before leaving.
                    pendingValue = initialValue
                    onBack()
                }) {
                    // Resetting pendingValue to initialValue before onBack makes hasChanged false,
                    // so no later back attempt reopens the dialog.
                    Text(text = stringResource(R.string.privacy_option_dont_save))
                }
            },
        )
    }

    // guardedBack is passed as the swipe callback, so a swipe with unsaved changes opens the
    // dialog instead of leaving.
    SwipeToGoBack(onBack = guardedBack) {
        Scaffold(
            topBar = {
                MediumTopAppBar(
                    title = {
                        Text(
                            text = field.labelRu,
                            style = MaterialTheme.typography.headlineSmall,
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = guardedBack) {
                            Icon(
                                painter = androidx.compose.ui.res.painterResource(R.drawable.ic_back),
                                contentDescription = stringResource(R.string.cd_back),
                            )
                        }
                    },
                    actions = {
                        if (pendingValue != null && pendingValue != initialValue) {
                            // Shown under the same condition as hasChanged. It is disabled while a
                            // save runs, which prevents a second update call.
                            TextButton(
                                onClick = {
                                    pendingValue?.let { chosen ->
                                        requestedSave = true
                                        model.update(field, chosen)
                                    }
                                },
                                enabled = !saving,
                            ) {
                                Text(
                                    text = if (saving) stringResource(R.string.privacy_option_save_pending)
                                    else stringResource(R.string.privacy_option_save),
                                )
                            }
                        }
                    },
                    colors = TopAppBarDefaults.largeTopAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                    ),
                )
            },
        ) { padding ->
            when (uiState) {
                // The spinner replaces the option list until the first Success state arrives.
                PrivacyUiState.Loading -> Box(
                    Modifier.fillMaxSize().padding(padding),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator() }

                is PrivacyUiState.Error -> Box(
                    Modifier.fillMaxSize().padding(padding),
                    contentAlignment = Alignment.Center,
                ) {
                    // The explicit cast is needed because uiState is a delegated property, which
                    // Kotlin cannot smart-cast inside the when branch.
                    Text(
                        text = (uiState as PrivacyUiState.Error).message,
                        color = MaterialTheme.colorScheme.error,
                    )
                }

                is PrivacyUiState.Success -> OptionList(
                    selected = pendingValue ?: initialValue ?: PrivacyViewModel.DEFAULT_OPTION,
                    enabled = !saving,
                    modifier = Modifier.padding(padding),
                    onSelect = { pendingValue = it },
                    description = description(field),
                    title = sectionLabel(field),
                )
            }
        }
    }
}

/**
 * Receives pendingValue as selected, falling back to initialValue and then
 * PrivacyViewModel.DEFAULT_OPTION. If selected matches none of the three row values, no radio
 * button is checked.
 */
@Composable
private fun OptionList(
    selected: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onSelect: (String) -> Unit,
    description: String,
    title: String = "КТО МОЖЕТ ВИДЕТЬ",
) {
    Column(modifier = modifier.fillMaxSize()) {
        SectionLabel(title = title)
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
        ) {
            // The value strings "everyone", "contacts" and "nobody" are what onSelect stores in
            // pendingValue and what model.update receives. The labels are only shown to the user.
            Column {
                OptionRow(
                    label = "Все",
                    value = "everyone",
                    selected = selected,
                    enabled = enabled,
                    onSelect = onSelect,
                )
                // Dividers sit only between rows, so there is none above the first row or below
                // the last.
                RowDivider()
                OptionRow(
                    label = "Мои контакты",
                    value = "contacts",
                    selected = selected,
                    enabled = enabled,
                    onSelect = onSelect,
                )
                RowDivider()
                OptionRow(
                    label = "Никто",
                    value = "nobody",
                    selected = selected,
                    enabled = enabled,
                    onSelect = onSelect,
                )
            }
        }
        // Adds a gap between the rounded option card and the description text below it.
        Spacer(Modifier.height(8.dp))
        Text(
            text = description,
            modifier = Modifier.padding(horizontal = 32.dp, vertical = 8.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * The whole row is the tap target. Tapping the already selected row is ignored, so pendingValue is
 * not reassigned to the same value.
 */
@Composable
private fun OptionRow(
    label: String,
    value: String,
    selected: String,
    enabled: Boolean,
    onSelect: (String) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled) { if (value != selected) onSelect(value) }
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.weight(1f),
        )
        // onClick is null, so the radio button takes no taps of its own and every tap goes through
        // the row's clickable.
        RadioButton(
            selected = value == selected,
            onClick = null,
            enabled = enabled,
        )
    }
}

/**
 * Uses the same 32dp horizontal inset as the description text, so the heading and description line
 * up outside the 16dp-inset card.
 */
@Composable
private fun SectionLabel(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(horizontal = 32.dp, vertical = 8.dp),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        letterSpacing = 0.08.sp,
    )
}

/**
 * The 20dp start padding matches the rows' horizontal padding, so each divider begins under the
 * label text.
 */
@Composable
private fun RowDivider() {
    HorizontalDivider(
        modifier = Modifier.padding(start = 20.dp),
        color = MaterialTheme.colorScheme.outlineVariant,
    )
}

/**
 * The when has no else branch, so adding a PrivacyField value will not compile until a description
 * is added here and in the value lookup inside PrivacyOptionScreen.
 */
private fun description(field: PrivacyField): String = when (field) {
    PrivacyField.ONLINE_STATUS -> "Кто видит, что вы сейчас в сети, и когда вы были в сети последний раз."
    PrivacyField.AVATAR -> "Кто видит аватар вашего профиля."
    PrivacyField.BIRTHDAY -> "Кто в профиле может видеть дату вашего рождения."
    PrivacyField.BIO -> "Кто может видеть информацию \"О себе\" в вашем профиле."
    PrivacyField.USERNAME -> "Кто может видеть ваш @username в вашем профиле."
    PrivacyField.CALLS -> "Кто может вам звонить."
    PrivacyField.GROUPS -> "Кто может добавлять вас в групповые чаты."
    PrivacyField.DM -> "Кто может первым написать вам. Если вы сами напишете кому-то — переписка дальше будет работать в обе стороны."
}

/**
 * CALLS, GROUPS and DM control what others may do rather than what they may see, so they get the
 * shorter heading. Every other field falls to the else branch, which is also OptionList's default
 * title.
 */
private fun sectionLabel(field: PrivacyField): String = when (field) {
    PrivacyField.CALLS, PrivacyField.GROUPS, PrivacyField.DM -> "КТО МОЖЕТ"
    else -> "КТО МОЖЕТ ВИДЕТЬ"
}
