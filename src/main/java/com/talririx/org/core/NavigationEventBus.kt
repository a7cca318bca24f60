/*
 * A singleton shared flow carries navigation events from emitters to collectors, and reset clears
 * the replayed event.
 */
package com.talririx.org.core

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.channels.BufferOverflow

@Singleton
class NavigationEventBus @Inject constructor() {

    /**
     * Replay 1 hands late collectors the last event. Dropping the oldest on overflow keeps emit
     * from suspending.
     */
    private val _events = MutableSharedFlow<NavigationEvent>(
        replay = 1,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val events: SharedFlow<NavigationEvent> = _events.asSharedFlow()

    suspend fun emit(event: NavigationEvent) = _events.emit(event)

    fun reset() = _events.resetReplayCache()
}
