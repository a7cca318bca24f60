package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A chat message. "_id" maps to id and "chat" to chatId; id, chat, type and createdAt are
 * required, sender may be missing.
 */
@JsonClass(generateAdapter = true)
data class MessageDto(
    @Json(name = "_id") val id: String,
    @Json(name = "chat") val chatId: String,
    @Json(name = "sender") val sender: ChatUserDto?,
    @Json(name = "type") val type: String,
    @Json(name = "text") val text: String = "",
    @Json(name = "media") val media: MediaDto? = null,
    @Json(name = "mediaFiles") val mediaFiles: List<MediaFileDto> = emptyList(),
    @Json(name = "replyTo") val replyTo: ReplyToDto? = null,
    @Json(name = "forwardedFrom") val forwardedFrom: ForwardedFromDto? = null,
    @Json(name = "isEdited") val isEdited: Boolean = false,
    @Json(name = "editedAt") val editedAt: String? = null,
    @Json(name = "encrypted") val encrypted: Boolean = false,
    @Json(name = "isDeleted") val isDeleted: Boolean = false,
    @Json(name = "createdAt") val createdAt: String,
    @Json(name = "updatedAt") val updatedAt: String? = null,
    @Json(name = "encryptedPayloads") val encryptedPayloads: List<EncryptedPayloadDto>? = null,
    @Json(name = "readBy") val readBy: List<ReadByDto> = emptyList(),
    @Json(name = "reactions") val reactions: List<ReactionDto> = emptyList(),
    @Json(name = "groupKeyVersion") val groupKeyVersion: Int? = null,
)
