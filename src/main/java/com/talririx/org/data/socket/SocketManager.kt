/*
 * Keeps one Socket.IO connection to the server, authenticated with the stored access token, and
 * turns the server's incoming events into typed SocketEvent values on the events flow, while
 * connectionState follows the link. connect() builds the socket, registers every listener and then
 * starts it. The connect listener starts a two-minute ping loop and the disconnect listener stops
 * it. A connect_error whose text mentions jwt or the invalid-token phrase calls
 * tryRefreshAndReconnect(), which gets a new access token over Retrofit and calls connect() again.
 * disconnect() cancels both jobs and drops the socket, and each handler reads the first JSONObject
 * argument, returning silently when a required field is missing.
 */
package com.talririx.org.data.socket

import android.util.Log
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.api.dto.ScheduledCallDto
import com.talririx.org.core.ServerConfig
import com.talririx.org.data.local.TokenStorage
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URI
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit

/**
 * ─── WebSocket менеджер ────────────────────────────────────────────────────────
 *
 * Синглтон. Подключается к серверу через Socket.IO.
 * Передаёт JWT токен в handshake auth. Эмитит события через [events] SharedFlow.
 *
 * ─── Как использовать ─────────────────────────────────────────────────────────
 *
 * Через Hilt: внедрить SocketManager в любой ViewModel/Repository.
 *
 * В ViewModel чата:
 * ```
 * init {
 *     socketManager.connect()
 *     viewModelScope.launch {
 *         socketManager.events.collect { event ->
 *             when (event) {
 *                 is SocketEvent.NewMessage -> handleIncomingMessage(event)
 *                 ...
 *             }
 *         }
 *     }
 * }
 * override fun onCleared() {
 *     socketManager.disconnect()  // или не отключать — SocketManager переживает экраны
 * }
 * ```
 */
@Singleton
class SocketManager @Inject constructor(
    private val tokenStorage: TokenStorage,
    private val moshi: Moshi,
    private val retrofitProvider: Provider<Retrofit>
) {

    /**
     * The current connection. It is null before connect(), after disconnect() and while a refresh
     * swaps it. The ping coroutine, the refresh coroutine and the emit helpers all read it through
     * safe calls, so each of them skips its call while it is null.
     */
    private var socket: Socket? = null

    // Ping-джоб: каждые 2 мин эмитим ping:online.
    // Запускается при подключении, отменяется при отключении.
    private var pingJob: Job? = null

    // Джоб обновления токена; отменяется в disconnect().
    private var refreshJob: Job? = null

    // ─── Авто-рефреш токена при ошибке валидации ────────────────────────────

    /**
     * Автоматически рефрешит access-токен и переподключает сокет.
     * Вызывается при ошибке подключения с "jwt" или "Недействительный токен".
     */
    private fun tryRefreshAndReconnect() {
        Log.i("Talririx", "SocketManager: tryRefreshAndReconnect() ВЫЗВАНА")
        // Without a stored refresh token nothing is attempted, and the state set by the
        // connect_error listener is left as it is.
        val refresh = tokenStorage.refreshToken
        if (refresh.isNullOrBlank()) {
            Log.w("Talririx", "SocketManager: нет refresh-токена")
            return
        }
        // The refresh runs in a fresh scope; disconnect() cancels it through refreshJob, so it
        // does not reopen the socket after an explicit disconnect.
        refreshJob = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            try {
                // Retrofit is taken from the Provider at call time, and a fresh ApiService is
                // created for each refresh.
                val api = retrofitProvider.get().create(com.talririx.org.data.api.ApiService::class.java)
                val response = api.refreshToken(
                    com.talririx.org.data.api.dto.RefreshTokenRequest(refreshToken = refresh)
                )
                // Checked after the suspending request, so that a disconnect() arriving during the
                // request keeps the token from being stored and the socket from being rebuilt. If
                // the cancellation interrupts the request itself, the resulting exception reaches
                // the catch below instead.
                if (!isActive) return@launch
                // A response without tokens, or with a blank access value, leaves the stored token
                // unchanged and only logs.
                val newAccess = response.tokens?.access
                if (!newAccess.isNullOrBlank()) {
                    // Stored before connect() runs, because connect() reads
                    // tokenStorage.accessToken and puts that value into the handshake auth map.
                    tokenStorage.accessToken = newAccess
                    Log.i("Talririx", "SocketManager: токен обновлён, переподключаемся")
                    // Переподключаем сокет с новым токеном
                    socket?.disconnect()
                    socket?.off()
                    socket = null
                    // Because socket was set to null just above, the connected() guard in
                    // connect() cannot short-circuit, so a new socket with fresh listeners is
                    // built. This call runs on the IO dispatcher thread, not on the caller's
                    // thread.
                    connect()
                } else {
                    Log.w("Talririx", "SocketManager: refresh вернул пусто")
                }
            } catch (e: Throwable) {
                // Throwable also covers HTTP error responses, network failures and the
                // cancellation from disconnect(). None of them is retried here; the error is only
                // logged.
                Log.e("Talririx", "SocketManager: ошибка refresh", e)
            }
        }
    }

    /**
     * Starts as DISCONNECTED. connect(), disconnect() and the socket listener callbacks all write
     * to it, so collectors only ever see the most recent value written.
     */
    private val _connectionState = MutableStateFlow(SocketConnectionState.DISCONNECTED)
    val connectionState: StateFlow<SocketConnectionState> = _connectionState.asStateFlow()

    /**
     * There is no replay, and there are 64 extra buffer slots, so tryEmit never blocks a listener
     * thread. Events sent while no one collects are not kept. If a slow collector leaves 64 events
     * pending, tryEmit returns false and the new event is lost.
     */
    private val _events = MutableSharedFlow<SocketEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<SocketEvent> = _events.asSharedFlow()

    /**
     * Both adapters are built once from the injected Moshi and reused for every payload that
     * carries a MessageDto or a ScheduledCallDto.
     */
    private val messageAdapter = moshi.adapter(MessageDto::class.java)
    private val scheduledCallAdapter = moshi.adapter(ScheduledCallDto::class.java)

    // ─── Подключение / отключение ───────────────────────────────────────────

    fun connect() {
        // Only a socket that is already connected makes this a no-op; a socket still in the
        // CONNECTING phase is replaced by a new one, and the old one is disconnected first.
        if (socket?.connected() == true) return

        // A missing or blank access token leaves the state unchanged and creates no socket, so
        // nothing reaches the server until a token is stored and connect() is called again.
        val token = tokenStorage.accessToken
        if (token.isNullOrBlank()) {
            Log.w("Talririx", "SocketManager: нет токена, пропускаем connect")
            return
        }

        // Any earlier socket, including one still connecting or retrying on its own, is stopped
        // and stripped of its listeners before the new one is made. This way its callbacks can no
        // longer write state or emit events.
        socket?.disconnect()
        socket?.off()
        socket = null

        _connectionState.value = SocketConnectionState.CONNECTING

        try {
            // The websocket transport is listed first, with polling after it. The token travels in
            // the handshake auth map, so it is fixed for the life of this socket, which is why a
            // new token means building a new socket. Reconnection uses a 1-second base delay and
            // an attempt limit of Int.MAX_VALUE.
            val opts = IO.Options.builder()
                .setTransports(arrayOf("websocket", "polling"))
                .setAuth(mapOf("token" to token))
                .setReconnection(true)
                .setReconnectionDelay(1_000)
                .setReconnectionAttempts(Int.MAX_VALUE)
                .build()

            // URI.create throws IllegalArgumentException when ServerConfig.baseUrl is malformed;
            // the catch below turns that into the DISCONNECTED state.
            socket = IO.socket(URI.create(ServerConfig.baseUrl), opts)
            // Listeners are attached before connect(), so the very first connect or connect_error
            // event reaches them.
            registerListeners(socket!!)
            socket!!.connect()

        } catch (e: Exception) {
            Log.e("Talririx", "SocketManager: ошибка создания соединения", e)
            _connectionState.value = SocketConnectionState.DISCONNECTED
        }
    }

    fun disconnect() {
        // The jobs are cancelled before the socket is closed. A refresh that is still in flight
        // then sees isActive as false after its request and does not call connect() again.
        stopOnlinePing()
        refreshJob?.cancel()
        refreshJob = null
        socket?.disconnect()
        socket?.off()
        socket = null
        // Set explicitly because off() has just removed the listeners, so this path does not rely
        // on the socket's own disconnect event to update the state.
        _connectionState.value = SocketConnectionState.DISCONNECTED
    }

    // ─── Online-пинг (каждые 2 мин) ────────────────────────────────────────

    private fun startOnlinePing() {
        // Prevents a second loop if the connect event fires while a loop is still running.
        if (pingJob?.isActive == true) return
        // The first ping goes out two minutes after connecting, not at once. The loop lives in its
        // own scope until stopOnlinePing() cancels it at the delay, and on each tick it uses
        // whichever socket is current.
        pingJob = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                delay(120_000) // 2 минуты
                socket?.emit("ping:online")
            }
        }
    }

    private fun stopOnlinePing() {
        pingJob?.cancel()
        pingJob = null
    }

    // ─── Исходящие события ──────────────────────────────────────────────────

    /** Подписаться на комнату чата */
    fun joinChat(chatId: String) {
        // The chat id is sent as a bare string. The call does nothing while no socket exists; a
        // socket that exists but is not yet connected buffers the emit until it connects.
        socket?.emit("chat:join", chatId)
    }

    /** Отправить события печатания для собеседника */
    fun emitTypingStart(chatId: String) {
        // Unlike joinChat(), the chat id is wrapped in an object under the chatId key. The
        // sender's user id is not included.
        socket?.emit("typing:start", JSONObject().apply { put("chatId", chatId) })
    }

    fun emitTypingStop(chatId: String) {
        socket?.emit("typing:stop", JSONObject().apply { put("chatId", chatId) })
    }

    // ─── Регистрация входящих событий ───────────────────────────────────────

    private fun registerListeners(s: Socket) {

        // This fires on the first connection and again after each automatic reconnection, so the
        // ping loop that the disconnect listener stopped starts again.
        s.on(Socket.EVENT_CONNECT) {
            Log.i("Talririx", "✅ Socket connected")
            _connectionState.value = SocketConnectionState.CONNECTED
            // Запускаем online-пинг
            startOnlinePing()
        }

        // An automatic reconnect attempt may follow this event, but the state stays DISCONNECTED
        // until the next connect event rather than moving to CONNECTING.
        s.on(Socket.EVENT_DISCONNECT) {
            Log.w("Talririx", "⚠️ Socket disconnected")
            _connectionState.value = SocketConnectionState.DISCONNECTED
            stopOnlinePing()
        }

        s.on(Socket.EVENT_CONNECT_ERROR) { args ->
            val msg = args.firstOrNull()?.toString() ?: ""
            Log.e("Talririx", "❌ Socket connect_error: $msg")
            _connectionState.value = SocketConnectionState.DISCONNECTED
            // Если токен протух — автоматически рефрешим и переподключаемся
            if (msg.contains("jwt", ignoreCase = true) || msg.contains("Недействительный токен", ignoreCase = true)) {
                tryRefreshAndReconnect()
            }
        }

        // Входящее новое сообщение — событие "message:new"
        // Формат payload: { chatId: string, message: MessageDto }
        s.on("message:new") { args ->
            handleNewMessage(args)
        }

        // Принудительный выход
        s.on("auth:logout") {
            // The payload is not read; only the fact that the event arrived is forwarded.
            _events.tryEmit(SocketEvent.ForceLogout)
        }

        // Уведомление об окончании retention-очистки для чата
        s.on("retention:purge") {
            // As with auth:logout, the payload is ignored, so the emitted event names no chat.
            _events.tryEmit(SocketEvent.RetentionPurge)
        }

        s.on("typing:start") { args ->
            handleTyping(args, isStart = true)
        }

        s.on("typing:stop") { args ->
            handleTyping(args, isStart = false)
        }

        // Online/offline статусы — прямо из socket без HTTP
        s.on("user:online") { args ->
            val data = args.firstOrNull() as? JSONObject ?: return@on
            // optString returns an empty string for a missing key, so the blank check below drops
            // events that have no user id.
            val userId = data.optString("userId")
            if (userId.isBlank()) return@on
            // A missing timestamp falls back to the device clock in milliseconds, so the value may
            // come from either the server or the phone.
            val timestamp = data.optLong("timestamp", System.currentTimeMillis())
            _events.tryEmit(SocketEvent.UserOnline(userId, timestamp))
        }

        s.on("user:offline") { args ->
            val data = args.firstOrNull() as? JSONObject ?: return@on
            val userId = data.optString("userId")
            if (userId.isBlank()) return@on
            // The same fallback applies here: a missing lastSeen becomes the current device time,
            // not the real last activity.
            val lastSeen = data.optLong("lastSeen", System.currentTimeMillis())
            _events.tryEmit(SocketEvent.UserOffline(userId, lastSeen))
        }

        // Отметки "прочитано"
        s.on("messages:read") { args ->
            handleMessagesRead(args)
        }

        // Закрепление/открепление сообщения в чате
        s.on("message:pinned") { args ->
            handleMessagePinned(args)
        }

        // Редактирование/удаление сообщений — синхронизация между клиентами
        s.on("message:edited") { args ->
            handleMessageEdited(args)
        }
        // Only chatId and messageId are required; a payload missing either one is dropped in
        // handleMessageDeleted() without logging.
        s.on("message:deleted") { args ->
            handleMessageDeleted(args)
        }

        // Входящий звонок — call:incoming
        s.on("call:incoming") { args ->
            handleIncomingCall(args)
        }

        // Звонок завершён
        s.on("call:ended") { args ->
            handleCallEnded(args)
        }

        // Добавлен новый участник в звонок
        s.on("call:participant_invited") { args ->
            handleParticipantInvited(args)
        }

        // Приглашённый отклонил
        s.on("call:invite_declined") { args ->
            handleInviteDeclined(args)
        }

        // Звонок принят на другом устройстве
        s.on("call:answered_elsewhere") { args ->
            handleCallAnsweredElsewhere(args)
        }

        // Обновлён запланированный звонок
        s.on("scheduledCall:updated") { args ->
            handleScheduledCallUpdated(args)
        }
    }

    // ─── Обработка сообщения message:new ────────────────────────────────────

    /**
     * Парсит payload события "message:new" от сервера.
     * Формат: { chatId: string, message: MessageDto }
     */
    private fun handleNewMessage(args: Array<Any>) {
        try {
            // Unlike the other handlers, chatId is not checked for blank here, so a payload
            // without it is forwarded with an empty chatId.
            val root = args.firstOrNull() as? JSONObject ?: return
            val chatId = root.optString("chatId")
            val messageJson = root.optJSONObject("message") ?: return

            // The nested object is turned back into text and parsed by Moshi. A null result drops
            // the event, and a parse exception from a malformed message is caught and logged
            // below.
            val message = messageAdapter.fromJson(messageJson.toString()) ?: return
            _events.tryEmit(SocketEvent.NewMessage(chatId, message))
        } catch (e: Exception) {
            Log.e("Talririx", "Ошибка парсинга message:new", e)
        }
    }

    // ─── Обработка typing ───────────────────────────────────────────────────

    private fun handleTyping(args: Array<Any>, isStart: Boolean) {
        try {
            val root = args.firstOrNull() as? JSONObject ?: return
            // Both ids are required. A missing or blank userId or chatId drops the event without
            // logging.
            val userId = root.optString("userId").takeIf { it.isNotBlank() } ?: return
            val chatId = root.optString("chatId").takeIf { it.isNotBlank() } ?: return
            _events.tryEmit(
                if (isStart) SocketEvent.TypingStarted(userId, chatId)
                else SocketEvent.TypingStopped(userId, chatId)
            )
        } catch (e: Exception) {
            Log.e("Talririx", "Ошибка парсинга typing event", e)
        }
    }

    // ─── Обработка message:edited ──────────────────────────────────────────

    /**
     * Парсит payload "message:edited".
     * Формат: { chatId, messageId, text, isEdited, editedAt? }
     */
    private fun handleMessageEdited(args: Array<Any>) {
        try {
            val root = args.firstOrNull() as? JSONObject ?: return
            val chatId = root.optString("chatId").takeIf { it.isNotBlank() } ?: return
            val messageId = root.optString("messageId").takeIf { it.isNotBlank() } ?: return
            // A missing text becomes an empty string and a missing isEdited counts as true.
            // editedAt is null when it is absent or blank.
            val text = root.optString("text", "")
            val isEdited = root.optBoolean("isEdited", true)
            val editedAt = root.optString("editedAt").takeIf { it.isNotBlank() }
            _events.tryEmit(
                SocketEvent.MessageEdited(
                    chatId = chatId,
                    messageId = messageId,
                    text = text,
                    isEdited = isEdited,
                    editedAt = editedAt
                )
            )
        } catch (e: Exception) {
            Log.e("Talririx", "Ошибка парсинга message:edited", e)
        }
    }

    // ─── Обработка message:deleted ─────────────────────────────────────────

    /**
     * Парсит payload "message:deleted".
     * Формат: { chatId, messageId }
     */
    private fun handleMessageDeleted(args: Array<Any>) {
        try {
            val root = args.firstOrNull() as? JSONObject ?: return
            val chatId = root.optString("chatId").takeIf { it.isNotBlank() } ?: return
            val messageId = root.optString("messageId").takeIf { it.isNotBlank() } ?: return
            // Nothing besides the two ids is read, so the event carries no deletion time or
            // author.
            _events.tryEmit(SocketEvent.MessageDeleted(chatId = chatId, messageId = messageId))
        } catch (e: Exception) {
            Log.e("Talririx", "Ошибка парсинга message:deleted", e)
        }
    }

    // ─── Обработка message:pinned ───────────────────────────────────────────

    /**
     * Парсит payload "message:pinned".
     * Формат: { chatId, pinnedMessages: MessageDto[] }
     */
    private fun handleMessagePinned(args: Array<Any>) {
        try {
            val root = args.firstOrNull() as? JSONObject ?: return
            val chatId = root.optString("chatId").takeIf { it.isNotBlank() } ?: return
            // A missing pinnedMessages array drops the event, while an empty array emits
            // MessagePinned with an empty list.
            val pinnedArray = root.optJSONArray("pinnedMessages") ?: return

            val pinned = buildList {
                for (i in 0 until pinnedArray.length()) {
                    // Entries that are not objects, and entries Moshi returns null for, are
                    // skipped. If one entry throws while parsing, the whole event is lost in the
                    // catch below.
                    val obj = pinnedArray.optJSONObject(i) ?: continue
                    val msg = messageAdapter.fromJson(obj.toString()) ?: continue
                    add(msg)
                }
            }
            _events.tryEmit(SocketEvent.MessagePinned(chatId, pinned))
        } catch (e: Exception) {
            Log.e("Talririx", "Ошибка парсинга message:pinned", e)
        }
    }

    // ─── Обработка messages:read ────────────────────────────────────────────

    /**
     * Парсит payload "messages:read".
     * Формат: { chatId, messageIds: string[], userId, timestamp }
     */
    private fun handleMessagesRead(args: Array<Any>) {
        try {
            val root = args.firstOrNull() as? JSONObject ?: return
            val chatId = root.optString("chatId").takeIf { it.isNotBlank() } ?: return
            val userId = root.optString("userId").takeIf { it.isNotBlank() } ?: return
            // When timestamp is absent, the current device time in milliseconds is used.
            val timestamp = root.optLong("timestamp", System.currentTimeMillis())

            val idsArray = root.optJSONArray("messageIds") ?: return
            val ids = buildList {
                for (i in 0 until idsArray.length()) {
                    // Each id goes through optString, so for example [ "a", "", 5 ] yields [ "a",
                    // "5" ]: the number becomes text and the blank entry is dropped.
                    idsArray.optString(i).takeIf { it.isNotBlank() }?.let { add(it) }
                }
            }
            // When no usable id remains, nothing is emitted, so collectors never receive a
            // MessagesRead with an empty list.
            if (ids.isEmpty()) return

            _events.tryEmit(SocketEvent.MessagesRead(chatId, userId, ids, timestamp))
        } catch (e: Exception) {
            Log.e("Talririx", "Ошибка парсинга messages:read", e)
        }
    }

    // ─── Обработка call:incoming ─────────────────────────────────────────────

    /**
     * Парсит payload "call:incoming".
     * Формат: { chatId, callerId, callerName, callerAvatar, isAddToCall, isScheduledCall }
     */
    private fun handleIncomingCall(args: Array<Any>) {
        try {
            val root = args.firstOrNull() as? JSONObject ?: return
            val chatId = root.optString("chatId").takeIf { it.isNotBlank() } ?: return
            val callerId = root.optString("callerId").takeIf { it.isNotBlank() } ?: return
            // A missing or blank caller name becomes the fixed placeholder text. callerAvatar
            // stays null when it is blank, and both flags default to false.
            val callerName = root.optString("callerName").takeIf { it.isNotBlank() } ?: "Неизвестный"
            val callerAvatar = root.optString("callerAvatar").takeIf { it.isNotBlank() }
            val isAddToCall = root.optBoolean("isAddToCall", false)
            val isScheduledCall = root.optBoolean("isScheduledCall", false)

            Log.i("Talririx", "📞 Incoming call from $callerName (chat=$chatId)")
            _events.tryEmit(
                SocketEvent.IncomingCall(
                    chatId = chatId, callerId = callerId,
                    callerName = callerName, callerAvatar = callerAvatar,
                    isAddToCall = isAddToCall, isScheduledCall = isScheduledCall
                )
            )
        } catch (e: Exception) {
            Log.e("Talririx", "Ошибка парсинга call:incoming", e)
        }
    }

    // ─── Обработка scheduledCall:updated ────────────────────────────────────

    /**
     * Парсит payload "scheduledCall:updated".
     * Формат: { chatId, scheduledCall: ScheduledCallDto }
     */
    private fun handleScheduledCallUpdated(args: Array<Any>) {
        try {
            val root = args.firstOrNull() as? JSONObject ?: return
            val chatId = root.optString("chatId").takeIf { it.isNotBlank() } ?: return
            val scJson = root.optJSONObject("scheduledCall") ?: return
            // A missing scheduledCall object or a null parse drops the event. Exceptions from
            // malformed fields end in the catch below.
            val scheduledCall = scheduledCallAdapter.fromJson(scJson.toString()) ?: return
            _events.tryEmit(SocketEvent.ScheduledCallUpdated(chatId = chatId, scheduledCall = scheduledCall))
        } catch (e: Exception) {
            Log.e("Talririx", "Ошибка парсинга scheduledCall:updated", e)
        }
    }

    // ─── Обработка call:ended ────────────────────────────────────────────────

    /**
     * Парсит payload "call:ended".
     * Формат: { chatId, cancelled: boolean, missed: boolean }
     */
    private fun handleCallEnded(args: Array<Any>) {
        try {
            val root = args.firstOrNull() as? JSONObject ?: return
            val chatId = root.optString("chatId").takeIf { it.isNotBlank() } ?: return
            // Both flags default to false, so a payload carrying only chatId is reported as a
            // normal ended call.
            val cancelled = root.optBoolean("cancelled", false)
            val missed = root.optBoolean("missed", false)

            Log.i("Talririx", "📞 Call ended: chat=$chatId, cancelled=$cancelled, missed=$missed")
            _events.tryEmit(
                SocketEvent.CallEnded(chatId, cancelled, missed)
            )
        } catch (e: Exception) {
            Log.e("Talririx", "Ошибка парсинга call:ended", e)
        }
    }

    // ─── Обработка call:participant_invited ──────────────────────────────────

    /**
     * Парсит payload "call:participant_invited".
     * Формат: { chatId, targetUserId, targetName, targetAvatar }
     */
    private fun handleParticipantInvited(args: Array<Any>) {
        try {
            val root = args.firstOrNull() as? JSONObject ?: return
            val chatId = root.optString("chatId").takeIf { it.isNotBlank() } ?: return
            val targetUserId = root.optString("targetUserId").takeIf { it.isNotBlank() } ?: return
            // This uses the same placeholder as handleIncomingCall() for a missing name.
            // targetAvatar stays null when it is blank.
            val targetName = root.optString("targetName").takeIf { it.isNotBlank() } ?: "Неизвестный"
            val targetAvatar = root.optString("targetAvatar").takeIf { it.isNotBlank() }

            Log.i("Talririx", "📞 Participant invited: $targetName (chat=$chatId)")
            _events.tryEmit(
                SocketEvent.ParticipantInvited(chatId, targetUserId, targetName, targetAvatar)
            )
        } catch (e: Exception) {
            Log.e("Talririx", "Ошибка парсинга call:participant_invited", e)
        }
    }

    // ─── Обработка call:invite_declined ──────────────────────────────────────

    /**
     * Парсит payload "call:invite_declined".
     * Формат: { chatId, targetUserId }
     */
    private fun handleInviteDeclined(args: Array<Any>) {
        try {
            val root = args.firstOrNull() as? JSONObject ?: return
            val chatId = root.optString("chatId").takeIf { it.isNotBlank() } ?: return
            // Both ids are required; the event carries only the chat and the user who declined.
            val targetUserId = root.optString("targetUserId").takeIf { it.isNotBlank() } ?: return

            Log.i("Talririx", "📞 Invite declined: $targetUserId (chat=$chatId)")
            _events.tryEmit(
                SocketEvent.InviteDeclined(chatId, targetUserId)
            )
        } catch (e: Exception) {
            Log.e("Talririx", "Ошибка парсинга call:invite_declined", e)
        }
    }

    // ─── Обработка call:answered_elsewhere ───────────────────────────────────

    /**
     * Парсит payload "call:answered_elsewhere".
     * Формат: { chatId }
     */
    private fun handleCallAnsweredElsewhere(args: Array<Any>) {
        try {
            val root = args.firstOrNull() as? JSONObject ?: return
            // chatId is the only field read. A blank or missing value drops the event without
            // logging.
            val chatId = root.optString("chatId").takeIf { it.isNotBlank() } ?: return

            Log.i("Talririx", "📞 Call answered elsewhere: chat=$chatId")
            _events.tryEmit(
                SocketEvent.CallAnsweredElsewhere(chatId)
            )
        } catch (e: Exception) {
            Log.e("Talririx", "Ошибка парсинга call:answered_elsewhere", e)
        }
    }
}
