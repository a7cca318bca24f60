package com.talririx.org.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Locally cached record of a decrypted media file, keyed by [mediaKey].
 * [iv] is the initialization vector stored alongside the file.
 */
@Entity(tableName = "decrypted_media_cache")
data class DecryptedMediaCacheEntity(
    @PrimaryKey val mediaKey: String,
    @ColumnInfo(index = true) val chatId: String?,
    val fileName: String,
    val iv: ByteArray,
    val mimeType: String,
    val cachedAt: Long
)
