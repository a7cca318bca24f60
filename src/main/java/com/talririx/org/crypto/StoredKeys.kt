/*
 * Holds one encryption key pair and one signature key pair as strings.
 */
package com.talririx.org.crypto

data class StoredKeys(
    val encPriv: String,
    val encPub: String,
    val sigPriv: String,
    val sigPub: String,
)
