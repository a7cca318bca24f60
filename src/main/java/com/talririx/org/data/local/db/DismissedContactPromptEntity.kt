package com.talririx.org.data.local.db

import androidx.room.Entity

/** A peer for whom the owner dismissed the contact prompt. */
@Entity(
    tableName = "dismissed_contact_prompts",
    primaryKeys = ["ownerUserId", "peerUserId"]
)
/**
 * The composite key allows one row per owner and peer pair.
 */
data class DismissedContactPromptEntity(
    val ownerUserId: String,
    val peerUserId: String
)
