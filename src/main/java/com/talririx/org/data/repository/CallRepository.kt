/*
 * Forwards each call lifecycle action for a chat to the API, keyed by chatId: fetching a call
 * token, inviting, accepting, declining, leaving and ending. Only getCallToken returns a result;
 * the other responses are discarded. Errors from the suspend calls propagate to the caller.
 */
package com.talririx.org.data.repository

import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.CallTokenResponse
import com.talririx.org.data.api.dto.EndCallRequest
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CallRepository @Inject constructor(
    private val apiService: ApiService
) {
    suspend fun getCallToken(chatId: String): CallTokenResponse =
        apiService.getCallToken(chatId)

    suspend fun inviteCall(chatId: String) {
        apiService.inviteCall(chatId)
    }

    /** Завершить звонок целиком. */
    suspend fun endCall(chatId: String, cancelled: Boolean = false, missed: Boolean = false) {
        // Both flags default to false, so a plain endCall(chatId) sends an end marked neither
        // cancelled nor missed.
        apiService.endCall(chatId, EndCallRequest(cancelled = cancelled, missed = missed))
    }

    /** Выход юзера из комнаты звонка. Не путать с endCall. */
    suspend fun leaveCall(chatId: String) {
        apiService.leaveCall(chatId)
    }

    /** Получатель принимает входящий звонок. */
    suspend fun acceptCall(chatId: String) {
        apiService.acceptCall(chatId)
    }

    /** Получатель отклоняет инвайт в звонок. */
    suspend fun declineInvite(chatId: String) {
        apiService.declineInvite(chatId)
    }
}
