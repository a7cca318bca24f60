package com.talririx.org.crypto

import com.talririx.org.data.api.dto.EncryptedPayloadDto

/** Итог [MessageEncryptor.encryptForChat]: копия на каждое устройство и общий шифротекст. */
data class EncryptResult(
    val payloads: List<EncryptedPayloadDto>,
    val ciphertext: String,
)
