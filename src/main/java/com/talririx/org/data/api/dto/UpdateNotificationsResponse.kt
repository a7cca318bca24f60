package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

/**
 * The whole settings block as stored after the update.
 */
data class UpdateNotificationsResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "notifications") val notifications: NotificationsDto,
)
