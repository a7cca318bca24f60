package com.talririx.org.data.call

import android.util.Log
import com.talririx.org.data.socket.SocketEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import livekit.org.webrtc.CameraVideoCapturer
import retrofit2.HttpException

class CallManager {
    private fun onIncomingCall(
        chatId: String,
        callerId: String,
        callerName: String,
        callerAvatar: String?,
        isAddToCall: Boolean,
        isScheduledCall: Boolean,
    ) {
        // Any call already in progress or ringing makes a new invite a no-op, so the add-to-call
        // branch below can never see Active state and only logs.
        if (_callState.value !is CallState.Idle) return

        if (isAddToCall) {
            if (_callState.value is CallState.Active) {
                Log.i(TAG, "📞 Incoming add-to-call from $callerName — navigating to accept")
            }
        }

        _callState.value = CallState.Incoming(
            chatId = chatId,
            callerId = callerId,
            callerName = callerName,
            callerAvatar = callerAvatar,
            isAddToCall = isAddToCall,
            isScheduledCall = isScheduledCall,
        )
        Log.i(TAG, "📞 Incoming call stored (addToCall=$isAddToCall, scheduled=$isScheduledCall)")

        // Auto-reject if the call is still ringing once the timeout elapses
        scope.launch {
            delay(ringTimeoutMs)
            val state = _callState.value
            // The chatId check keeps a stale timer from rejecting a later, different incoming call
            // that took over the Incoming slot.
            if (state is CallState.Incoming && state.chatId == chatId) {
                rejectIncomingCall()
            }
        }
    }

    fun acceptIncomingCall() {
        val incoming = _callState.value as? CallState.Incoming ?: return

        scope.launch {
            try {
                Log.i(TAG, "📞 Accepting incoming call from ${incoming.callerName}")
                connectToRoom(incoming.chatId, incoming.callerId, incoming.callerName, incoming.callerAvatar)
            } catch (e: CancellationException) {
                throw e
            } catch (e: HttpException) {
                // A 409 means another device answered first, so the state goes back to Idle
                // quietly instead of showing a missed call.
                if (e.code() == 409) {
                    Log.i(TAG, "📞 Accept race lost — already answered elsewhere")
                    _callState.value = CallState.Idle
                } else {
                    Log.e(TAG, "📞 Accept failed: ${e.message}", e)
                    _callState.value = CallState.Ended(incoming.chatId, wasMissed = true)
                }
            } catch (e: Throwable) {
                Log.e(TAG, "📞 Accept failed: ${e.message}", e)
                _callState.value = CallState.Ended(incoming.chatId, wasMissed = true)
            }
        }
    }

    fun rejectIncomingCall() {
        val state = _callState.value
        // Calling this outside Incoming still forces Idle, which also clears any Ended or other
        // leftover state.
        if (state !is CallState.Incoming) {
            _callState.value = CallState.Idle
            return
        }

        Log.i(TAG, "📞 Rejecting incoming call from ${state.callerName}")

        scope.launch {
            try {
                when {
                    // Add-to-call and scheduled invites are declined on their own; only a direct
                    // ring ends the whole call as missed.
                    state.isAddToCall -> callRepository.declineInvite(state.chatId)
                    state.isScheduledCall -> callRepository.declineInvite(state.chatId)
                    else -> callRepository.endCall(state.chatId, isMissedCall = true)
                }
            } catch (e: Exception) {
                Log.e(TAG, "📞 Reject API failed: ${e.message}", e)
            }

            // Idle is set even when the API call throws, so a network failure never leaves the
            // ring stuck.
            _callState.value = CallState.Idle
        }
    }

    private fun onRemoteCallEnded(chatId: String, isCancelled: Boolean, isMissedCall: Boolean) {
        val state = _callState.value

        when (state) {
            is CallState.Incoming -> {
                if (state.chatId == chatId) {
                    Log.i(TAG, "📞 Remote hung up before accept — deduping; UI owns navigation")
                }
                pendingInvites.remove(chatId)
            }

            is CallState.Dialing -> {
                if (state.chatId == chatId) {
                    // Neither cancelled nor missed is read as the callee being busy; this value is
                    // only logged.
                    val isBusy = !isCancelled && !isMissedCall
                    Log.i(TAG, "📞 Remote ended dialing (cancelled=$isCancelled, missed=$isMissedCall, busy=$isBusy)")
                    disconnectFromRoom()
                    // Both a missed and a cancelled dial are recorded as missed in the ended
                    // state.
                    _callState.value = CallState.Ended(chatId, wasMissed = isMissedCall || isCancelled)
                }
                pendingInvites.remove(chatId)
            }

            is CallState.RemoteDeclined -> {
                if (state.chatId == chatId) {
                    _callState.value = CallState.Ended(chatId, wasMissed = false)
                }
            }

            is CallState.Active -> {
                Log.i(TAG, "📞 Remote ended active call")
                disconnectFromRoom()
                _callState.value = CallState.Ended(chatId, wasMissed = false)
            }

            else -> Unit
        }

        // pendingInvites is keyed by user id but is cleared here by chat id, so this removal only
        // takes effect when the two ids coincide.
        if (_pendingInvites.value.containsKey(chatId)) {
            val updated = _pendingInvites.value.toMutableMap()
            updated.remove(chatId)
            _pendingInvites.value = updated
        }
    }

    /**
     * A new map is built and assigned so the state holder sees a fresh value; mutating the current
     * map in place would not emit an update. A repeated invite for the same user replaces the
     * earlier entry.
     */
    private fun addPendingInvite(userId: String, userName: String, userAvatar: String?) {
        val updated = _pendingInvites.value.toMutableMap()
        updated[userId] = PendingInvite(userId, userName, userAvatar)
        _pendingInvites.value = updated
    }

    private fun removePendingInvite(userId: String) {
        val updated = _pendingInvites.value.toMutableMap()
        updated.remove(userId)
        _pendingInvites.value = updated
    }

    private fun onCallAnsweredElsewhere(chatId: String) {
        val state = _callState.value
        // An answer on another device dismisses only the matching ring; other states are left
        // alone.
        if (state is CallState.Incoming && state.chatId == chatId) {
            Log.i(TAG, "📞 Callee answered elsewhere — dismissing incoming ring")
            _callState.value = CallState.Idle
        }
    }

    class SwitchCameraHandler : CameraVideoCapturer.CameraSwitchHandler {
        override fun onCameraSwitchDone(isFrontFacing: Boolean) {
            Log.i(TAG, "📞 Camera switched, isFront=$isFrontFacing")
        }

        override fun onCameraSwitchError(error: String) {
            Log.e(TAG, "📞 Camera switch error: $error")
        }
    }

    class SocketEventCollector(private val callManager: CallManager) :
        kotlinx.coroutines.flow.FlowCollector<SocketEvent> {
        /**
         * Event types without a branch are ignored.
         */
        override suspend fun emit(value: SocketEvent) {
            when (value) {
                is SocketEvent.IncomingCall -> {
                    callManager.onIncomingCall(
                        chatId = value.chatId,
                        callerId = value.callerId,
                        callerName = value.callerName,
                        callerAvatar = value.callerAvatar,
                        isAddToCall = value.isAddToCall,
                        isScheduledCall = value.isScheduledCall,
                    )
                }
                is SocketEvent.CallEnded -> {
                    callManager.onRemoteCallEnded(value.chatId, value.cancelled, value.missed)
                }
                is SocketEvent.ParticipantInvited -> {
                    callManager.addPendingInvite(value.targetUserId, value.targetName, value.targetAvatar)
                }
                is SocketEvent.InviteDeclined -> {
                    callManager.removePendingInvite(value.targetUserId)
                }
                is SocketEvent.CallAnsweredElsewhere -> {
                    callManager.onCallAnsweredElsewhere(value.chatId)
                }
                else -> Unit
            }
        }
    }

    companion object {
        private const val TAG = "Talririx"
    }
}
