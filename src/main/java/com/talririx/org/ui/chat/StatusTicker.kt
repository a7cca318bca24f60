package com.talririx.org.ui.chat

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

// Emits a tick once a minute, forever.
internal suspend fun statusTicker(collector: FlowCollector<Unit>) {
    while (true) {
        // The first tick is emitted immediately, before any delay.
        collector.emit(Unit)
        delay(60_000)
    }
}
