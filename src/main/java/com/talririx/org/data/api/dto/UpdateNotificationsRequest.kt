package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

/**
 * Partial update: only the switches that are not null change.
 */
data class UpdateNotificationsRequest(
    @Json(name = "sound") val sound: Boolean? = null,
    @Json(name = "vibration") val vibration: Boolean? = null,
    @Json(name = "preview") val preview: Boolean? = null,
    @Json(name = "chats") val chats: Boolean? = null,
    @Json(name = "groups") val groups: Boolean? = null,
    @Json(name = "communities") val communities: Boolean? = null,
    @Json(name = "publicChannels") val publicChannels: Boolean? = null,
    @Json(name = "events") val events: Boolean? = null,
    @Json(name = "eventRemind") val eventRemind: Boolean? = null,
    @Json(name = "calls") val calls: Boolean? = null,
    @Json(name = "missedCalls") val missedCalls: Boolean? = null,
)
