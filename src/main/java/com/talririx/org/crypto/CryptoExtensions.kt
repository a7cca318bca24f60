/*
 * Converts between bytes and lowercase hex, two digits per byte, and Base64. Encoding is standard
 * Base64. Decoding uses the MIME decoder, which tolerates line breaks.
 */
package com.talririx.org.crypto

import java.util.Base64

fun String.hexToBytes(): ByteArray {
    require(length % 2 == 0) { "Hex must have even length" }
    return ByteArray(length / 2) { i ->
        ((this[i * 2].digitToInt(16) shl 4) or this[i * 2 + 1].digitToInt(16)).toByte()
    }
}

/**
 * Masking with 0xFF turns a negative byte such as -1 into "ff".
 */
fun ByteArray.toHex(): String =
    joinToString("") { byte ->
        val i = byte.toInt() and 0xFF
        "${Integer.toString(i ushr 4, 16)}${Integer.toString(i and 0x0F, 16)}"
    }

fun String.fromBase64(): ByteArray = Base64.getMimeDecoder().decode(this)

fun ByteArray.toBase64(): String = Base64.getEncoder().encodeToString(this)
