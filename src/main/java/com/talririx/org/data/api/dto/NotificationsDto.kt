package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

/**
 * Notification settings; every switch is on unless the server says otherwise.
 */
data class NotificationsDto(
    @Json(name = "sound") val sound: Boolean = true,
    @Json(name = "vibration") val vibration: Boolean = true,
    @Json(name = "preview") val preview: Boolean = true,
    @Json(name = "chats") val chats: Boolean = true,
    @Json(name = "groups") val groups: Boolean = true,
    @Json(name = "communities") val communities: Boolean = true,
    @Json(name = "publicChannels") val publicChannels: Boolean = true,
    @Json(name = "events") val events: Boolean = true,
    @Json(name = "eventRemind") val eventRemind: Boolean = true,
    @Json(name = "calls") val calls: Boolean = true,
    @Json(name = "missedCalls") val missedCalls: Boolean = true,
)
