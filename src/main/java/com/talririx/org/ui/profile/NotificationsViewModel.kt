/*
 * Holds the notification settings screen's state as a StateFlow. The state moves from Loading to
 * Success or Error as the profile loads from UserRepository. Each switch change is shown at once
 * from a local copy, then sent to the repository. The server's reply replaces the local copy, or
 * the previous settings come back if the call throws.
 */
package com.talririx.org.ui.profile

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.userMessage
import com.talririx.org.data.api.dto.NotificationsDto
import com.talririx.org.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class NotificationsViewModel @Inject constructor(
    private val userRepository: UserRepository,
) : ViewModel() {

    /**
     * Starts in Loading, so collectors never see an empty or null state before the first load
     * finishes.
     */
    private val _uiState = MutableStateFlow<NotificationsUiState>(NotificationsUiState.Loading)
    val uiState: StateFlow<NotificationsUiState> = _uiState.asStateFlow()

    /**
     * Loading begins as soon as the view model is created, so the screen does not need to trigger
     * it.
     */
    init { loadNotifications() }

    /** Настройки уведомлений берутся из профиля (`getMe`); если их нет — значения по умолчанию. */
    fun loadNotifications() {
        viewModelScope.launch {
            // Reset to Loading on every call, including retries after an Error, so stale data is
            // not shown during a reload.
            _uiState.value = NotificationsUiState.Loading
            try {
                val me = userRepository.getMe()
                // A profile with null notifications still yields Success, built from
                // NotificationsDto's default values.
                _uiState.value = NotificationsUiState.Success(me.notifications ?: NotificationsDto())
            } catch (e: Exception) {
                _uiState.value = NotificationsUiState.Error(
                    e.userMessage("Не удалось загрузить настройки")
                )
            }
        }
    }

    /** Обновление одного тумблера с оптимистичным откатом при ошибке. */
    fun toggle(field: NotificationField, newValue: Boolean) {
        // Toggles are ignored while Loading or Error is shown, because there is no settings object
        // to change.
        val current = _uiState.value as? NotificationsUiState.Success ?: return
        val notif = current.notifications ?: return
        // мгновенно локально
        _uiState.value = NotificationsUiState.Success(notif.applyChange(field, newValue))

        // The switch already shows newValue from the local copy, so the user is not waiting on the
        // network here.
        viewModelScope.launch {
            try {
                // Each enum entry passes only its own named argument to updateNotifications.
                // Because this when is an expression, adding a NotificationField entry will not
                // compile until it is mapped here.
                val updatedNotif = when (field) {
                    NotificationField.SOUND           -> userRepository.updateNotifications(sound = newValue)
                    NotificationField.VIBRATION       -> userRepository.updateNotifications(vibration = newValue)
                    NotificationField.PREVIEW         -> userRepository.updateNotifications(preview = newValue)
                    NotificationField.CHATS           -> userRepository.updateNotifications(chats = newValue)
                    NotificationField.GROUPS          -> userRepository.updateNotifications(groups = newValue)
                    NotificationField.COMMUNITIES     -> userRepository.updateNotifications(communities = newValue)
                    NotificationField.PUBLIC_CHANNELS -> userRepository.updateNotifications(publicChannels = newValue)
                    NotificationField.EVENTS          -> userRepository.updateNotifications(events = newValue)
                    NotificationField.EVENT_REMIND    -> userRepository.updateNotifications(eventRemind = newValue)
                    NotificationField.CALLS           -> userRepository.updateNotifications(calls = newValue)
                    NotificationField.MISSED_CALLS    -> userRepository.updateNotifications(missedCalls = newValue)
                }
                // The DTO returned by the repository replaces the local copy, so the screen ends
                // up matching what was saved.
                _uiState.value = NotificationsUiState.Success(updatedNotif)
            } catch (e: Exception) {
                Log.e("Talririx", "toggle notification failed: ${e.message}")
                // notif was captured before the local change, so this puts the switch back to its
                // old value.
                _uiState.value = NotificationsUiState.Success(notif)  // откат
            }
        }
    }
}

/**
 * Builds the local copy for one field and must stay in step with the mapping in toggle, so that
 * the local change and the request touch the same field.
 */
private fun NotificationsDto.applyChange(field: NotificationField, value: Boolean) = when (field) {
    NotificationField.SOUND           -> copy(sound = value)
    NotificationField.VIBRATION       -> copy(vibration = value)
    NotificationField.PREVIEW         -> copy(preview = value)
    NotificationField.CHATS           -> copy(chats = value)
    NotificationField.GROUPS          -> copy(groups = value)
    NotificationField.COMMUNITIES     -> copy(communities = value)
    NotificationField.PUBLIC_CHANNELS -> copy(publicChannels = value)
    NotificationField.EVENTS          -> copy(events = value)
    NotificationField.EVENT_REMIND    -> copy(eventRemind = value)
    NotificationField.CALLS           -> copy(calls = value)
    NotificationField.MISSED_CALLS    -> copy(missedCalls = value)
}
