package com.talririx.org.data.call

/**
 * Sealed so a `when` over the call state must handle every case; each non-idle state carries the
 * chat id it belongs to.
 */
sealed class CallState {
    data object Idle : CallState()

    /**
     * Both flags default to false, so a plain incoming ring needs neither.
     */
    data class Incoming(
        val chatId: String,
        val callerId: String,
        val callerName: String,
        val callerAvatar: String? = null,
        /** True when somebody is being added to an already-live call. */
        val isAddToCall: Boolean = false,
        /** True for a scheduled-call alert rather than a live call. */
        val isScheduledCall: Boolean = false,
    ) : CallState()

    data class Outgoing(
        val chatId: String,
        val peerId: String,
        val peerName: String,
        val peerAvatar: String? = null,
    ) : CallState()

    /** Call is live. */
    data class Active(
        val chatId: String,
        val peerId: String,
        val peerName: String,
        val peerAvatar: String? = null,
        val startedAt: Long,
    ) : CallState()

    /** Call ended. */
    data class Ended(
        val chatId: String,
        val cancelled: Boolean,
        val durationMs: Long = 0,
    ) : CallState()
}
