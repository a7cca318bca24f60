package com.talririx.org.data.media

import com.talririx.org.data.api.dto.ChatDto

/**
 * Domain-модель для загрузки зашифрованного медиа-блоба через Coil.
 *
 * @param url URL медиа-блоба.
 * @param peerUserId собеседник (для расшифровки через ECDH). Если задан,
 *   используется вместо [groupChat].
 * @param mimeType mime, который отдаётся Coil вместе с байтами.
 * @param groupChat для группового блоба — чат, по которому ищется групповой ключ.
 */
data class EncryptedMedia(
    val url: String,
    val peerUserId: String? = null,
    val mimeType: String,
    val groupChat: ChatDto? = null,
    /** Версия группового ключа, под которую зашифрован блоб. */
    val groupKeyVersion: Int? = null,
)
