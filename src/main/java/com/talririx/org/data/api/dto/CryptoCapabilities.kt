package com.talririx.org.data.api.dto

/**
 * Crypto feature keys this client supports.
 */
object CryptoCapabilities {
  /**
   * Highest crypto protocol version this client accepts.
   */
  const val MAX_VERSION = 2
  val SUPPORTED: List<String> = listOf("aad", "envelope-v2")
}
