package com.talririx.org.core

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Чат прочитан на экране чата: список чатов обнуляет его unreadCount. */
@Singleton
class ChatReadBus @Inject constructor() {
    private val _reads = MutableSharedFlow<String>(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val reads: SharedFlow<String> = _reads.asSharedFlow()

    /** Не suspend: событие отправляется через tryEmit */
    fun notifyRead(chatId: String) {
        _reads.tryEmit(chatId)
    }
}
