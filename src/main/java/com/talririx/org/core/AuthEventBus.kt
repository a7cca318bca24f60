/*
 * A single shared channel tells collectors to force a logout, and senders call
 * notifyForceLogoutAsync without suspending.
 */
package com.talririx.org.core

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Singleton
class AuthEventBus @Inject constructor() {
    /**
     * There is no replay, so only collectors subscribed at emit time get the event; one buffered
     * slot with DROP_OLDEST means tryEmit never fails.
     */
    private val _forceLogout = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val forceLogout: SharedFlow<Unit> = _forceLogout.asSharedFlow()

    /** Не suspend: событие отправляется через tryEmit */
    fun notifyForceLogoutAsync() {
        _forceLogout.tryEmit(Unit)
    }
}
