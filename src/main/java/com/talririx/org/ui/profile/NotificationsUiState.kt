package com.talririx.org.ui.profile

import com.talririx.org.data.api.dto.NotificationsDto

/**
 * Notification settings screen state: Loading, Success with the settings, or Error with a message.
 */
sealed class NotificationsUiState {
    data object Loading : NotificationsUiState()
    data class Success(val notifications: NotificationsDto?) : NotificationsUiState()
    data class Error(val message: String) : NotificationsUiState()
}

/** One switch of the notification settings, with its Russian label. */
enum class NotificationField(val labelRu: String) {
    SOUND("Звук"),
    VIBRATION("Вибрация"),
    PREVIEW("Предпросмотр сообщений"),
    CHATS("Личные чаты"),
    GROUPS("Группы"),
    COMMUNITIES("Сообщества"),
    PUBLIC_CHANNELS("Публичные каналы"),
    EVENTS("События"),
    EVENT_REMIND("Напоминания о событиях"),
    CALLS("Звонки"),
    MISSED_CALLS("Пропущенные звонки")
}
