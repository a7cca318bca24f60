package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ── Chat ──────────────────────────────────────────────────────────────────────
@JsonClass(generateAdapter = true)
data class ChatDto(
    @Json(name = "_id")                  val id: String,
    @Json(name = "type")                 val type: String,
    @Json(name = "name")                 val name: String? = null,
    @Json(name = "avatar")               val avatar: String? = null,
    @Json(name = "description")          val description: String = "",
    @Json(name = "participants")         val participants: List<ParticipantDto> = emptyList(),
    @Json(name = "lastMessage")          val lastMessage: LastMessageDto? = null,
    @Json(name = "isSaved")              val isSaved: Boolean = false,
    @Json(name = "isSystem")             val isSystem: Boolean = false,
    @Json(name = "isSupport")            val isSupport: Boolean = false,
    @Json(name = "scheduledCall")        val scheduledCall: ScheduledCallDto? = null,
    @Json(name = "createdAt")            val createdAt: String? = null,
    @Json(name = "updatedAt")            val updatedAt: String? = null,
    @Json(name = "displayName")          val displayName: String? = null,
    @Json(name = "displayAvatar")        val displayAvatar: String? = null,
    @Json(name = "otherUserId")          val otherUserId: String? = null,
    @Json(name = "unreadCount")          val unreadCount: Int = 0,
    @Json(name = "isPinned")             val isPinned: Boolean = false,
    @Json(name = "isMuted")              val isMuted: Boolean = false,
    @Json(name = "groupKeyVersion")      val groupKeyVersion: Int = 0,
    @Json(name = "encryptedGroupKeys")   val encryptedGroupKeys: List<EncryptedGroupKeyDto> = emptyList()
)
