/*
 * Row of decrypted_message_cache keyed by messageId, storing cipherText and iv byte arrays plus
 * chatId and cachedAt.
 */
package com.talririx.org.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "decrypted_message_cache")
data class DecryptedMessageCacheEntity(
    @PrimaryKey val messageId: String,
    val chatId: String,
    val cipherText: ByteArray,
    val iv: ByteArray,
    val cachedAt: Long
)
