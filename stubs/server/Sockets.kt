/*
 * Stand-in for the app's server (test classpath only), written from the app's callers: SocketManager,
 * OnlineStatusManager and CallManager. This file: its Socket.IO side, on the served socket.io-server.
 * The handshake's auth.token must be a live access token (else a connect_error that names the jwt);
 * each socket belongs to its user and session; events the app emits are handled, and the events it
 * listens for are sent when the state changes.
 */
package stubs.server

import io.socket.engineio.server.Emitter
import io.socket.engineio.server.EngineIoServer
import io.socket.engineio.server.EngineIoSocket
import io.socket.engineio.server.parser.Packet
import io.socket.socketio.server.SocketIoServer
import io.socket.socketio.server.SocketIoSocket
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class Sockets(private val state: State, engine: EngineIoServer) {

    private class Conn(val userId: String, val sessionKey: String)

    private val conns = ConcurrentHashMap<SocketIoSocket, Conn>()

    init {
        val io = SocketIoServer(engine)
        // Auth middleware: the socket.io CONNECT packet ("0{auth}") is checked before socket.io-server
        // sees it; a bad token gets a CONNECT_ERROR packet ("4{message}") instead of a socket.
        engine.on("connection") { args ->
            val eio = args[0] as EngineIoSocket
            val inner = eio.listeners("data").toList()
            eio.off("data")
            eio.on("data", Emitter.Listener { data ->
                val packet = data.firstOrNull()
                if (packet is String && packet.startsWith("0")) {
                    val token = runCatching { JSONObject(packet.substring(packet.indexOf('{'))).optString("token") }.getOrNull()
                    val reason = synchronized(state) { rejection(token) }
                    if (reason != null) {
                        eio.send(Packet(Packet.MESSAGE, "4" + JSONObject().put("message", reason)))
                        return@Listener
                    }
                }
                inner.forEach { it.call(*data) }
            })
        }
        io.namespace("/").on("connection") { args -> onConnect(args[0] as SocketIoSocket) }
    }

    private fun rejection(token: String?): String? = when {
        token.isNullOrBlank() -> "jwt must be provided"
        state.sessionByAccess(token) != null -> null
        token in state.revoked -> "jwt expired"
        else -> "jwt malformed"
    }

    private fun onConnect(socket: SocketIoSocket) {
        val token = (socket.connectData as? JSONObject)?.optString("token")
        val session = synchronized(state) { state.sessionByAccess(token) } ?: return socket.disconnect(true)
        val userId = session.userId
        val first = !isOnline(userId)
        conns[socket] = Conn(userId, session.key)
        if (first) synchronized(state) {
            toUsers(state.peersOf(userId), "user:online", JSONObject().put("userId", userId).put("timestamp", System.currentTimeMillis()))
        }

        socket.on("ping:online") {
            synchronized(state) {
                state.users[userId]?.lastSeen = System.currentTimeMillis()
                state.sessions[session.key]?.lastActiveAt = now()
            }
        }
        socket.on("chat:join") { a ->
            val chatId = a.firstOrNull() as? String ?: return@on
            if (synchronized(state) { state.chats[chatId]?.members?.containsKey(userId) == true }) socket.joinRoom("chat:$chatId")
        }
        for (event in listOf("typing:start", "typing:stop")) socket.on(event) { a ->
            val chatId = (a.firstOrNull() as? JSONObject)?.optString("chatId") ?: return@on
            socket.broadcast("chat:$chatId", event, JSONObject().put("userId", userId).put("chatId", chatId))
        }
        socket.on("disconnect") {
            conns.remove(socket)
            if (!isOnline(userId)) synchronized(state) {
                val lastSeen = System.currentTimeMillis()
                state.users[userId]?.lastSeen = lastSeen
                toUsers(state.peersOf(userId), "user:offline", JSONObject().put("userId", userId).put("lastSeen", lastSeen))
            }
        }
    }

    fun isOnline(userId: String) = conns.values.any { it.userId == userId }

    /** Sends [event] to every socket of [userIds], but not to the sockets of [exceptSession]. */
    fun toUsers(userIds: Collection<String>, event: String, payload: JSONObject? = null, exceptSession: String? = null) {
        for ((socket, c) in conns) {
            if (c.userId !in userIds || c.sessionKey == exceptSession) continue
            if (payload == null) socket.send(event) else socket.send(event, payload)
        }
    }

    /** A terminated session: its sockets are told to log out and closed. */
    fun endSession(sessionKey: String) {
        for ((socket, c) in conns) if (c.sessionKey == sessionKey) {
            socket.send("auth:logout")
            socket.disconnect(true)
        }
    }
}
