package com.talririx.org.data.socket

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Tracks which users are currently online and when they were last seen.
 *
 * Initial status is seeded through [seedStatus]; afterwards it is kept up to
 * date by the `UserOnline` / `UserOffline` events coming from [SocketManager].
 * A user without any known status is treated as offline.
 */
@Singleton
class OnlineStatusManager @Inject constructor(
    private val socketManager: SocketManager
) {
    /**
     * Main.immediate runs each event on the main thread, so the read-then-write updates below
     * never race each other.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _onlineUserIds = MutableStateFlow<Set<String>>(emptySet())
    val onlineUserIds: StateFlow<Set<String>> = _onlineUserIds.asStateFlow()

    private val _lastSeenMillis = MutableStateFlow<Map<String, Long>>(emptyMap())

    /** user id -> last-seen time in milliseconds. */
    val lastSeenMillis: StateFlow<Map<String, Long>> = _lastSeenMillis.asStateFlow()

    init {
        scope.launch {
            // Events other than UserOnline and UserOffline are ignored; coming online leaves the
            // stored last-seen time untouched.
            socketManager.events.collect { event ->
                when (event) {
                    is SocketEvent.UserOnline -> _onlineUserIds.value = _onlineUserIds.value + event.userId
                    is SocketEvent.UserOffline -> {
                        // Going offline removes the id and records the event's last-seen time, so
                        // the map keeps the most recent disconnect per user.
                        _onlineUserIds.value = _onlineUserIds.value - event.userId
                        _lastSeenMillis.value = _lastSeenMillis.value + (event.userId to event.lastSeen)
                    }
                    else -> Unit
                }
            }
        }
    }

    fun isOnline(userId: String?): Boolean {
        // Null or blank ids are never online, even if a blank id were added to the set.
        if (userId.isNullOrBlank()) return false
        return userId in _onlineUserIds.value
    }

    /**
     * Seeding only adds: isOnline false does not remove an id already online, and a null time
     * keeps any stored value.
     */
    fun seedStatus(userId: String, isOnline: Boolean, lastSeenMillis: Long?) {
        if (isOnline) {
            _onlineUserIds.value = _onlineUserIds.value + userId
        }
        if (lastSeenMillis != null) {
            _lastSeenMillis.value = _lastSeenMillis.value + (userId to lastSeenMillis)
        }
    }
}
