/*
 * Stand-in for the app's server (test classpath only), written from the app's callers: the paths of
 * ApiService and the JSON shapes its DTOs' JsonAdapters read. This file: the REST routes, each one
 * computed from and applied to the in-memory State; the Socket.IO events that a change brings are
 * sent through Sockets. Every route but the public auth/password ones needs a live access token.
 */
package stubs.server

import java.net.URLDecoder
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.servlet.http.HttpServlet
import javax.servlet.http.Part
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import org.json.JSONArray
import org.json.JSONObject

class Rest(private val state: State, private val sockets: Sockets, private val baseUrl: () -> String) : HttpServlet() {

    private class Route(val method: String, val parts: List<String>, val public: Boolean, val handler: Call.() -> JSONObject)

    inner class Call(val req: HttpServletRequest, private val params: Map<String, String>, private val session: Session?) {
        val body: JSONObject by lazy {
            if (req.contentType?.contains("json") == true) req.reader.readText().let { if (it.isBlank()) JSONObject() else JSONObject(it) }
            else JSONObject()
        }
        val me: User get() = state.user(session!!.userId)
        val sessionKey: String get() = session!!.key
        fun p(name: String) = params.getValue(name)
        fun q(name: String): String? = req.getParameter(name)
        fun need(name: String): String = body.str(name)?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "Нет поля $name")
        fun upload(part: String): Pair<String, JSONObject>? = req.getPart(part)?.let { store(it) }
        fun store(p: Part): Pair<String, JSONObject> {
            val name = p.submittedFileName ?: p.name
            val type = p.contentType ?: "application/octet-stream"
            val bytes = p.inputStream.readBytes()
            val url = state.storeFile(name, type, bytes)
            return url to JSONObject().put("url", url).put("filename", name).put("mimeType", type).put("size", bytes.size.toLong())
        }
        fun text(part: String): String? = req.getPart(part)?.inputStream?.readBytes()?.toString(Charsets.UTF_8)
    }

    private val routes = mutableListOf<Route>()

    private fun route(method: String, path: String, public: Boolean = false, handler: Call.() -> JSONObject) {
        routes += Route(method, path.split('/').filter { it.isNotEmpty() }, public, handler)
    }

    private fun get(path: String, public: Boolean = false, h: Call.() -> JSONObject) = route("GET", path, public, h)
    private fun post(path: String, public: Boolean = false, h: Call.() -> JSONObject) = route("POST", path, public, h)
    private fun put(path: String, h: Call.() -> JSONObject) = route("PUT", path, false, h)
    private fun delete(path: String, h: Call.() -> JSONObject) = route("DELETE", path, false, h)

    private fun ok(vararg pairs: Pair<String, Any?>) = JSONObject().apply { pairs.forEach { (k, v) -> put(k, v) } }

    override fun service(req: HttpServletRequest, resp: HttpServletResponse) {
        val segments = req.requestURI.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
        if (req.method == "GET" && segments.size == 2 && segments[0] == "uploads") {
            val file = synchronized(state) { state.files[segments[1]] } ?: return resp.sendError(404)
            resp.contentType = file.first
            resp.outputStream.write(file.second)
            return
        }
        var params: Map<String, String> = emptyMap()
        val route = routes.firstOrNull { r ->
            r.method == req.method && r.parts.size == segments.size && r.parts.indices.all { i ->
                r.parts[i].startsWith("{") || r.parts[i] == segments[i]
            }
        }?.also { r -> params = r.parts.indices.filter { r.parts[it].startsWith("{") }.associate { r.parts[it].trim('{', '}') to segments[it] } }
        val (status, json) = try {
            if (route == null) throw HttpError(404, "Нет такого пути")
            200 to synchronized(state) {
                val session = state.sessionByAccess(req.getHeader("Authorization")?.removePrefix("Bearer ")?.trim())
                if (!route.public && session == null) throw HttpError(401, "Недействительный токен")
                session?.apply {
                    lastActiveAt = now()
                    client = req.getHeader("X-Client") ?: client
                    appVersion = req.getHeader("X-App-Version") ?: appVersion
                    ip = req.remoteAddr
                }
                route.handler(Call(req, params, session))
            }.apply { if (!has("success")) put("success", true) }
        } catch (e: HttpError) {
            e.status to ok("success" to false, "message" to e.message)
        } catch (e: org.json.JSONException) {
            400 to ok("success" to false, "message" to e.message)
        }
        resp.status = status
        resp.contentType = "application/json; charset=utf-8"
        resp.writer.write(json.toString())
    }

    // ─── helpers ────────────────────────────────────────────────────────────

    private fun Call.role(chat: Chat) = chat.members[me.id]?.role
    private fun Call.requireManager(chat: Chat) {
        if (role(chat) != "owner" && role(chat) != "admin") throw HttpError(403, "Недостаточно прав")
    }
    private fun Call.chatOut(chat: Chat) = state.chatJson(chat, me.id, sockets::isOnline)
    private fun Call.myFolder(id: String) =
        state.folders[id]?.takeIf { it.owner == me.id } ?: throw HttpError(404, "Папка не найдена")
    private fun Call.myCommunity(id: String) =
        state.community(id).also { if (me.id !in it.members) throw HttpError(403, "Вы не участник сообщества") }
    private fun Call.channel(c: Community, id: String) =
        c.channels.firstOrNull { it.id == id } ?: throw HttpError(404, "Канал не найден")

    /** Who sees a chat's or a channel's messages. */
    private fun audience(chatId: String): Set<String> = state.chats[chatId]?.members?.keys
        ?: state.communities.values.firstOrNull { c -> c.channels.any { it.id == chatId } }?.members?.keys
        ?: emptySet()

    private fun ids(a: JSONArray?): List<String> = (0 until (a?.length() ?: 0)).map { a!!.getString(it) }

    /** Group key rotation: a stale expectedVersion is refused; new keys raise the version. */
    private fun rotate(chat: Chat, body: JSONObject) {
        if (!body.isNull("expectedVersion") && body.optInt("expectedVersion") != chat.groupKeyVersion) {
            throw HttpError(409, "Версия ключа группы устарела: ${chat.groupKeyVersion}")
        }
        val keys = body.optJSONArray("newEncryptedGroupKeys") ?: return
        if (keys.length() == 0) return
        chat.groupKeyVersion++
        for (i in 0 until keys.length()) chat.groupKeys += JSONObject(keys.getJSONObject(i).toString()).put("version", chat.groupKeyVersion)
    }

    private fun removeMember(chat: Chat, userId: String) {
        val gone = chat.members.remove(userId) ?: throw HttpError(404, "Участник не найден")
        if (gone.role == "owner") chat.members.values.let { rest -> (rest.firstOrNull { it.role == "admin" } ?: rest.firstOrNull())?.role = "owner" }
        chat.call?.let { it.joined -= userId; it.invited -= userId }
    }

    private fun sendToChat(m: Message) {
        val chat = state.chats[m.chatId]
        if (chat != null) {
            chat.activity = m.seq
            chat.updatedAt = m.createdAt
            chat.members.values.forEach { it.hidden = false }
        }
        sockets.toUsers(audience(m.chatId), "message:new", ok("chatId" to m.chatId, "message" to state.messageJson(m)))
    }

    /** A chat [me] may write to: a member, and in a private chat neither side has blocked the other. */
    private fun Call.sendableChat(id: String): Chat {
        val chat = state.memberChat(id, me.id)
        val other = if (chat.type == "private") chat.members.keys.firstOrNull { it != me.id }?.let { state.users[it] } else null
        if (other != null && (me.id in other.blocked || other.id in me.blocked)) throw HttpError(403, "Пользователь заблокирован")
        return chat
    }

    private fun Call.forwardSource(id: String?): Message? = id?.let { state.message(it) }?.also {
        if (me.id !in audience(it.chatId)) throw HttpError(403, "Нет доступа к сообщению")
    }

    private fun liveKitToken(room: String, u: User): String {
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val t = System.currentTimeMillis() / 1000
        val grant = ok("room" to room, "roomJoin" to true, "canPublish" to true, "canSubscribe" to true)
        val claims = ok("iss" to "devkey", "sub" to u.id, "name" to u.name, "nbf" to t, "exp" to t + 6 * 3600, "video" to grant)
        val signed = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64.encodeToString(claims.toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("secret".toByteArray(), "HmacSHA256")) }
        return signed + "." + b64.encodeToString(mac.doFinal(signed.toByteArray()))
    }

    private fun liveKitUrl() = baseUrl().replaceFirst("http", "ws") + "/livekit"

    private fun callOf(chat: Chat) = chat.call ?: throw HttpError(404, "Звонка нет")

    init {
        // ─── Auth ───────────────────────────────────────────────────────────
        post("/api/auth/send-email-otp", public = true) {
            val email = need("email").trim().lowercase()
            if (!Regex("[^@\\s]+@[^@\\s]+").matches(email)) throw HttpError(400, "Некорректный e-mail")
            val code = randomDigits(6)
            state.pendingCodes[email] = code
            state.mailbox.getOrPut(email) { mutableListOf() } += code
            ok("message" to "Код отправлен на $email")
        }
        post("/api/auth/verify-email-otp", public = true) {
            val email = need("email").trim().lowercase()
            if (state.pendingCodes[email] != need("code").trim()) throw HttpError(400, "Неверный код")
            state.pendingCodes.remove(email)
            val existing = state.userByEmail(email)
            val user = existing ?: state.createUser(email)
            val s = state.newSession(user.id).apply {
                client = req.getHeader("X-Client"); appVersion = req.getHeader("X-App-Version"); ip = req.remoteAddr
            }
            ok("isNewUser" to (existing == null), "tokens" to ok("access" to s.access, "refresh" to s.refresh), "user" to state.me(user))
        }
        post("/api/auth/refresh", public = true) {
            val s = state.sessions.values.firstOrNull { it.refresh == body.str("refreshToken") }
                ?: throw HttpError(401, "Недействительный refresh-токен")
            state.revoked += s.access
            s.access = randomToken()
            ok("tokens" to ok("access" to s.access))
        }

        // ─── Cloud password, key backup ─────────────────────────────────────
        get("/api/password/check-required", public = true) {
            val u = q("email")?.let { state.userByEmail(it.trim()) }
            val required = u?.passwordHash != null
            ok("required" to required, "hint" to u?.hint?.takeIf { required }, "authVersion" to (u?.authVersion ?: 1),
                "salt" to u?.salt?.takeIf { required })
        }
        post("/api/password/verify", public = true) {
            val u = state.userByEmail(need("email").trim()) ?: throw HttpError(404, "Пользователь не найден")
            val authKey = body.str("authKey")
            val password = body.str("password")
            val good = when {
                u.passwordHash == null -> true
                authKey != null && u.authVersion >= 2 -> authKey.equals(u.authKey, ignoreCase = true)
                password != null -> sha256(u.id + password) == u.passwordHash
                else -> false
            }
            ok("success" to good, "required" to (u.passwordHash != null), "hint" to u.hint, "message" to if (good) null else "Неверный пароль")
        }
        get("/api/password/status") {
            val u = me
            val enabled = u.passwordHash != null
            ok("enabled" to enabled, "hint" to u.hint, "email" to u.email, "hasBackup" to (u.keyBackup != null),
                "authVersion" to u.authVersion, "salt" to u.salt, "backupVersion" to u.backupVersion,
                "cloudPasswordMigration" to (enabled && u.authVersion < 2))
        }
        post("/api/password") {
            if (me.passwordHash != null) throw HttpError(409, "Пароль уже установлен")
            me.apply { passwordHash = sha256(id + need("password")); hint = body.str("hint"); authVersion = 1; salt = null; authKey = null }
            ok()
        }
        put("/api/password") {
            if (me.passwordHash != sha256(me.id + need("oldPassword"))) throw HttpError(400, "Неверный текущий пароль")
            me.apply { passwordHash = sha256(id + need("newPassword")); hint = body.str("hint"); authVersion = 1; salt = null; authKey = null }
            ok()
        }
        post("/api/password/migrate") {
            if (me.passwordHash != sha256(me.id + need("password"))) throw HttpError(400, "Неверный пароль")
            me.apply {
                authVersion = 2; authKey = need("authKey"); salt = need("salt")
                keyBackup = need("encryptedKeyBackup"); backupVersion = 2
            }
            ok()
        }
        get("/api/keys/backup") {
            ok("encryptedKeyBackup" to me.keyBackup, "backupVersion" to me.backupVersion, "salt" to me.salt)
        }

        // ─── Keys and devices ───────────────────────────────────────────────
        get("/api/users/{userId}/keys") {
            val u = state.user(p("userId"))
            val latest = u.devices.values.lastOrNull()
            val devices = u.devices.values.map { d -> JSONObject(d, d.keys().asSequence().filter { it != "fcmToken" }.toList().toTypedArray()) }
            ok("keys" to ok("encPublicKey" to latest?.str("encPublicKey"), "sigPublicKey" to latest?.str("sigPublicKey"),
                "keyFingerprint" to latest?.str("keyFingerprint"), "keyUpdatedAt" to u.keyUpdatedAt, "devices" to JSONArray(devices)))
        }
        post("/api/devices") {
            val deviceId = need("deviceId")
            val name = req.getHeader("X-Client") ?: body.str("platform")
            me.devices.remove(deviceId)
            me.devices[deviceId] = ok("deviceId" to deviceId, "encPublicKey" to need("encPublicKey"), "sigPublicKey" to need("sigPublicKey"),
                "keyFingerprint" to body.str("keyFingerprint"), "platform" to body.str("platform"), "name" to name,
                "cryptoVersion" to body.optInt("cryptoVersion", 1), "capabilities" to (body.optJSONArray("capabilities") ?: JSONArray()),
                "fcmToken" to body.str("fcmToken"))
            me.keyUpdatedAt = now()
            ok("message" to "Устройство зарегистрировано", "name" to name)
        }
        delete("/api/devices") {
            val token = need("fcmToken")
            if (!me.devices.values.removeIf { it.str("fcmToken") == token }) throw HttpError(404, "Устройство не найдено")
            ok()
        }
        post("/api/chats/{chatId}/group-key/backfill") {
            val chat = state.memberChat(p("chatId"), me.id)
            val version = body.getInt("version")
            if (version < 1 || version > chat.groupKeyVersion) throw HttpError(409, "Нет такой версии ключа: $version")
            var added = 0
            var replaced = 0
            val entries = body.optJSONArray("entries") ?: JSONArray()
            for (i in 0 until entries.length()) {
                val e = entries.getJSONObject(i)
                val key = ok("deviceId" to e.getString("deviceId"), "version" to version, "wrappedByUserId" to me.id,
                    "wrappedByDeviceId" to e.getString("wrappedByDeviceId"), "encryptedKey" to e.getString("encryptedKey"))
                val at = chat.groupKeys.indexOfFirst { it.optString("deviceId") == key.getString("deviceId") && it.optInt("version") == version }
                if (at >= 0) { chat.groupKeys[at] = key; replaced++ } else { chat.groupKeys += key; added++ }
            }
            ok("added" to added, "replaced" to replaced)
        }

        // ─── Users, profile, settings ───────────────────────────────────────
        get("/api/users/me") { ok("user" to state.me(me)) }
        put("/api/users/me") {
            val username = body.str("username")?.trim()?.removePrefix("@")?.takeIf { it.isNotEmpty() }
            if (username != null && state.users.values.any { it.id != me.id && it.username.equals(username, true) }) {
                throw HttpError(409, "Имя пользователя занято")
            }
            me.name = need("name").trim()
            me.username = username
            me.bio = body.str("bio")
            ok("user" to state.me(me))
        }
        put("/api/users/me/notifications") {
            NOTIFICATION_KEYS.forEach { if (body.has(it) && !body.isNull(it)) me.notifications.put(it, body.getBoolean(it)) }
            ok("notifications" to me.notifications)
        }
        put("/api/users/me/privacy") {
            PRIVACY_KEYS.forEach { key ->
                val v = body.str(key) ?: return@forEach
                if (v !in listOf("everyone", "contacts", "nobody")) throw HttpError(400, "Недопустимое значение $key")
                me.privacy.put(key, v)
            }
            ok("privacy" to me.privacy)
        }
        post("/api/users/me/avatar") {
            val avatar = upload("avatar")?.first ?: throw HttpError(400, "Нет файла avatar")
            val original = upload("original")?.first
            me.avatar = avatar
            me.avatars += ok("url" to avatar, "originalUrl" to original, "setAt" to now())
            ok("avatar" to avatar, "original" to original)
        }
        get("/api/users/me/blocked") {
            ok("blockedUsers" to JSONArray(me.blocked.mapNotNull { state.users[it] }.map { state.userRef(it) }))
        }
        get("/api/users/search") {
            val needle = q("q")?.trim()?.removePrefix("@").orEmpty()
            val found = if (needle.isEmpty()) emptyList() else state.users.values.filter { u ->
                u.id != me.id && me.id !in u.blocked &&
                    (u.name.contains(needle, true) || u.username?.contains(needle, true) == true || u.email.equals(needle, true))
            }
            ok("users" to JSONArray(found.map { u ->
                ok("_id" to u.id, "name" to u.name, "username" to u.username?.takeIf { state.allows(u, "username", me.id) },
                    "avatar" to u.avatar?.takeIf { state.allows(u, "avatar", me.id) }, "bio" to u.bio?.takeIf { state.allows(u, "bio", me.id) })
            }))
        }
        get("/api/users/{userId}") {
            val u = state.user(p("userId"))
            val seen = state.allows(u, "onlineStatus", me.id)
            ok("user" to ok("id" to u.id, "name" to u.name,
                "username" to u.username?.takeIf { state.allows(u, "username", me.id) },
                "avatar" to u.avatar?.takeIf { state.allows(u, "avatar", me.id) },
                "bio" to u.bio?.takeIf { state.allows(u, "bio", me.id) },
                "isOnline" to if (seen) sockets.isOnline(u.id) else null,
                "lastSeen" to if (seen) isoOf(u.lastSeen) else null,
                "isBlocked" to (me.id in u.blocked), "iBlockedThem" to (u.id in me.blocked)))
        }
        get("/api/users/{userId}/avatars") {
            val u = state.user(p("userId"))
            val list = if (state.allows(u, "avatar", me.id)) u.avatars.reversed() else emptyList()
            ok("avatars" to JSONArray(list.map { JSONObject(it.toString()).put("current", it.optString("url") == u.avatar) }))
        }
        post("/api/users/{userId}/block") {
            val u = state.user(p("userId"))
            val blocked = if (u.id in me.blocked) { me.blocked -= u.id; false } else { me.blocked += u.id; true }
            ok("blocked" to blocked)
        }

        // ─── Contacts, sessions ─────────────────────────────────────────────
        fun contactJson(u: User, name: Pair<String, String?>) =
            ok("_id" to u.id, "firstName" to name.first, "lastName" to name.second, "username" to u.username, "avatar" to u.avatar)
        get("/api/contacts") {
            ok("contacts" to JSONArray(me.contacts.mapNotNull { (id, n) -> state.users[id]?.let { contactJson(it, n) } }))
        }
        post("/api/contacts/{targetUserId}") {
            val u = state.user(p("targetUserId"))
            if (u.id == me.id) throw HttpError(400, "Нельзя добавить себя")
            val name = need("firstName").trim() to body.str("lastName")?.trim()?.takeIf { it.isNotEmpty() }
            me.contacts[u.id] = name
            ok("contact" to contactJson(u, name))
        }
        delete("/api/contacts/{userId}") {
            me.contacts.remove(p("userId")) ?: throw HttpError(404, "Контакт не найден")
            ok()
        }
        get("/api/sessions") {
            ok("sessions" to JSONArray(state.sessions.values.filter { it.userId == me.id }.map { s ->
                ok("key" to s.key, "isCurrent" to (s.key == sessionKey), "createdAt" to s.createdAt, "lastActiveAt" to s.lastActiveAt,
                    "client" to s.client, "appVersion" to s.appVersion, "ip" to s.ip)
            }))
        }
        delete("/api/sessions/{key}") {
            val s = state.sessions[p("key")]?.takeIf { it.userId == me.id } ?: throw HttpError(404, "Сеанс не найден")
            state.sessions.remove(s.key)
            state.revoked += s.access
            sockets.endSession(s.key)
            ok()
        }

        // ─── Chats ──────────────────────────────────────────────────────────
        get("/api/chats") {
            val mine = state.chats.values.filter { c -> c.members[me.id]?.hidden == false }
                .sortedWith(compareByDescending<Chat> { it.members[me.id]!!.isPinned }.thenByDescending { it.activity })
            ok("chats" to JSONArray(mine.map { chatOut(it) }))
        }
        post("/api/chats") {
            val others = ids(body.optJSONArray("participants")).distinct().filter { it != me.id }.map { state.user(it) }
            when (need("type")) {
                "private" -> {
                    val other = others.singleOrNull() ?: throw HttpError(400, "Нужен один собеседник")
                    if (!state.allows(other, "dm", me.id)) throw HttpError(403, "Пользователь ограничил личные сообщения")
                    val existing = state.chats.values.firstOrNull { it.type == "private" && !it.isSupport && it.members.keys == setOf(me.id, other.id) }
                    val chat = existing ?: state.newChat("private", me, others, "member")
                    chat.members[me.id]!!.hidden = false
                    ok("chat" to chatOut(chat), "existing" to (existing != null))
                }
                "group" -> {
                    others.firstOrNull { !state.allows(it, "groups", me.id) }?.let { throw HttpError(403, "${it.name} не принимает приглашения в группы") }
                    val chat = state.newChat("group", me, others, "owner").apply { name = need("name").trim(); description = body.str("description").orEmpty() }
                    rotate(chat, ok("newEncryptedGroupKeys" to body.optJSONArray("encryptedGroupKeys")))
                    ok("chat" to chatOut(chat))
                }
                else -> throw HttpError(400, "Неизвестный тип чата")
            }
        }
        get("/api/support/chat") {
            val existing = state.chats.values.firstOrNull { it.isSupport && me.id in it.members }
            val chat = existing ?: state.newChat("private", me, listOf(state.support), "member").apply { isSupport = true }
            chat.members[me.id]!!.hidden = false
            ok("chat" to chatOut(chat), "existing" to (existing != null))
        }
        delete("/api/chats/{chatId}") {
            val chat = state.memberChat(p("chatId"), me.id)
            chat.members[me.id]!!.apply { hidden = true; clearedBefore = state.tick() }
            ok()
        }
        post("/api/chats/{chatId}/pin") {
            val m = state.memberChat(p("chatId"), me.id).members[me.id]!!
            m.isPinned = !m.isPinned
            ok("isPinned" to m.isPinned)
        }
        post("/api/chats/{chatId}/mute") {
            val m = state.memberChat(p("chatId"), me.id).members[me.id]!!
            m.isMuted = !m.isMuted
            ok("isMuted" to m.isMuted)
        }
        post("/api/chats/{chatId}/unread") {
            state.memberChat(p("chatId"), me.id).members[me.id]!!.markedUnread = true
            ok()
        }
        delete("/api/chats/{chatId}/messages") {
            state.memberChat(p("chatId"), me.id).members[me.id]!!.clearedBefore = state.tick()
            ok()
        }
        post("/api/messages/read-all") {
            val chat = state.memberChat(need("chatId"), me.id)
            val at = System.currentTimeMillis()
            val read = state.visibleMessages(chat, me.id).filter { it.sender != me.id && me.id !in it.readBy }
            read.forEach { it.readBy[me.id] = isoOf(at) }
            chat.members[me.id]!!.markedUnread = false
            if (read.isNotEmpty()) {
                sockets.toUsers(chat.members.keys, "messages:read",
                    ok("chatId" to chat.id, "userId" to me.id, "messageIds" to JSONArray(read.map { it.id }), "timestamp" to at))
            }
            ok()
        }

        // ─── Groups ─────────────────────────────────────────────────────────
        put("/api/chats/{chatId}") {
            val chat = state.memberChat(p("chatId"), me.id)
            if (chat.type != "group") throw HttpError(400, "Не группа")
            requireManager(chat)
            body.str("name")?.trim()?.takeIf { it.isNotEmpty() }?.let { chat.name = it }
            body.str("description")?.let { chat.description = it }
            chat.scheduledCall?.put("title", chat.name)
            ok("chat" to chatOut(chat))
        }
        post("/api/chats/{chatId}/avatar") {
            val chat = state.memberChat(p("chatId"), me.id)
            requireManager(chat)
            chat.avatar = upload("avatar")?.first ?: throw HttpError(400, "Нет файла avatar")
            ok("avatar" to chat.avatar)
        }
        post("/api/chats/{chatId}/participants") {
            val chat = state.memberChat(p("chatId"), me.id)
            requireManager(chat)
            val added = ids(body.optJSONArray("userIds")).map { state.user(it) }.filter { it.id !in chat.members }
            added.firstOrNull { !state.allows(it, "groups", me.id) }?.let { throw HttpError(403, "${it.name} не принимает приглашения в группы") }
            rotate(chat, body)
            added.forEach { chat.members[it.id] = Member(it.id, "member") }
            ok()
        }
        delete("/api/chats/{chatId}/participants/{userId}") {
            val chat = state.memberChat(p("chatId"), me.id)
            requireManager(chat)
            if (chat.members[p("userId")]?.role == "owner") throw HttpError(403, "Нельзя удалить владельца")
            rotate(chat, body)
            removeMember(chat, p("userId"))
            ok()
        }
        put("/api/chats/{chatId}/participants/{userId}/role") {
            val chat = state.memberChat(p("chatId"), me.id)
            if (role(chat) != "owner") throw HttpError(403, "Только владелец меняет роли")
            val target = chat.members[p("userId")] ?: throw HttpError(404, "Участник не найден")
            val newRole = need("role")
            if (newRole !in listOf("admin", "member") || target.role == "owner") throw HttpError(400, "Недопустимая роль")
            target.role = newRole
            ok()
        }
        post("/api/chats/{chatId}/leave") {
            val chat = state.memberChat(p("chatId"), me.id)
            rotate(chat, body)
            removeMember(chat, me.id)
            ok()
        }

        // ─── Messages ───────────────────────────────────────────────────────
        get("/api/chats/{chatId}/messages") {
            val chat = state.memberChat(p("chatId"), me.id)
            var list = state.visibleMessages(chat, me.id)
            q("types")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }?.let { types ->
                list = list.filter { it.type in types }
            }
            q("before")?.let { before -> val cursor = state.message(before); list = list.filter { it.seq < cursor.seq } }
            val page = list.takeLast(q("limit")?.toIntOrNull()?.coerceIn(1, 200) ?: 50)
            ok("messages" to JSONArray(page.map { state.messageJson(it) }), "pagination" to ok("hasMore" to (list.size > page.size)))
        }
        post("/api/messages") {
            val chat = sendableChat(need("chatId"))
            val replyTo = body.str("replyTo")?.also { if (state.messages[it]?.chatId != chat.id) throw HttpError(400, "Нет сообщения для ответа") }
            val source = forwardSource(body.str("forwardFrom"))
            val m = state.newMessage(chat.id, me.id, body.str("type") ?: "text").apply {
                text = body.str("text").orEmpty()
                encrypted = body.optBoolean("encrypted")
                payloads = body.optJSONArray("encryptedPayloads")?.takeIf { it.length() > 0 }
                this.replyTo = replyTo
                if (chat.type == "group" && encrypted && chat.groupKeyVersion > 0) groupKeyVersion = chat.groupKeyVersion
                source?.let { src ->
                    forwardedFrom = ok("user" to src.sender?.let { state.users[it] }?.let { state.userRef(it) }, "chat" to src.chatId)
                    media = src.media
                    mediaFiles = src.mediaFiles
                }
            }
            chat.members[me.id]!!.markedUnread = false
            sendToChat(m)
            ok("message" to state.messageJson(m))
        }
        post("/api/messages/media") {
            val chat = sendableChat(text("chatId") ?: throw HttpError(400, "Нет поля chatId"))
            val source = forwardSource(text("forwardFrom"))
            val encrypted = text("encrypted") == "true"
            val files = req.parts.filter { it.name == "file" }.map { store(it).second.put("encrypted", encrypted) }
            if (files.isEmpty()) throw HttpError(400, "Нет файлов")
            val m = state.newMessage(chat.id, me.id, text("type") ?: "file").apply {
                text = text("text").orEmpty()
                this.encrypted = encrypted
                if (files.size == 1) {
                    media = files[0].put("duration", text("duration")?.toLongOrNull())
                        .put("waveform", text("waveform")?.split(',')?.mapNotNull { it.trim().toIntOrNull() }?.let { JSONArray(it) })
                } else {
                    mediaFiles = JSONArray(files.map { it.put("_id", newId()) })
                }
                source?.let { forwardedFrom = ok("user" to it.sender?.let { u -> state.users[u] }?.let { u -> state.userRef(u) }, "chat" to it.chatId) }
            }
            chat.members[me.id]!!.markedUnread = false
            sendToChat(m)
            ok("message" to state.messageJson(m))
        }
        put("/api/messages/{messageId}") {
            val m = state.message(p("messageId"))
            if (m.sender != me.id) throw HttpError(403, "Можно изменить только своё сообщение")
            if (m.isDeleted) throw HttpError(400, "Сообщение удалено")
            m.text = body.str("encryptedText") ?: need("text")
            body.optJSONArray("encryptedPayloads")?.let { m.payloads = it }
            m.isEdited = true
            m.editedAt = now()
            m.updatedAt = m.editedAt!!
            sockets.toUsers(audience(m.chatId), "message:edited",
                ok("chatId" to m.chatId, "messageId" to m.id, "text" to m.text, "isEdited" to true, "editedAt" to m.editedAt))
            ok("message" to state.messageJson(m))
        }
        delete("/api/messages/{messageId}") {
            val m = state.message(p("messageId"))
            val audience = audience(m.chatId)
            if (me.id !in audience) throw HttpError(403, "Нет доступа к сообщению")
            if (body.optBoolean("forEveryone")) {
                val chat = state.chats[m.chatId]
                val manager = chat?.members?.get(me.id)?.role.let { it == "owner" || it == "admin" }
                if (m.sender != me.id && !manager) throw HttpError(403, "Можно удалить только своё сообщение")
                m.apply { isDeleted = true; text = ""; payloads = null; media = null; mediaFiles = JSONArray(); updatedAt = now() }
                chat?.let { c ->
                    if (c.pinned.remove(m.id)) sockets.toUsers(audience, "message:pinned", ok("chatId" to c.id, "pinnedMessages" to state.pinnedJson(c)))
                }
                sockets.toUsers(audience, "message:deleted", ok("chatId" to m.chatId, "messageId" to m.id))
            } else {
                m.hiddenFor += me.id
            }
            ok()
        }
        post("/api/messages/{messageId}/reactions") {
            val m = state.message(p("messageId"))
            if (me.id !in audience(m.chatId)) throw HttpError(403, "Нет доступа к сообщению")
            val reaction = need("emoji") to me.id
            if (!m.reactions.remove(reaction)) m.reactions += reaction
            ok("reactions" to state.reactionsJson(m))
        }
        get("/api/chats/{chatId}/pinned") {
            ok("pinnedMessages" to state.pinnedJson(state.memberChat(p("chatId"), me.id)))
        }
        post("/api/chats/{chatId}/pinned") {
            val chat = state.memberChat(p("chatId"), me.id)
            val m = state.message(need("messageId")).also { if (it.chatId != chat.id) throw HttpError(400, "Сообщение из другого чата") }
            when (need("action")) {
                "pin" -> if (m.id !in chat.pinned) chat.pinned += m.id
                "unpin" -> chat.pinned -= m.id
                else -> throw HttpError(400, "action: pin или unpin")
            }
            val pinned = state.pinnedJson(chat)
            sockets.toUsers(chat.members.keys, "message:pinned", ok("chatId" to chat.id, "pinnedMessages" to pinned))
            ok("pinnedMessages" to pinned)
        }

        // ─── Folders ────────────────────────────────────────────────────────
        get("/api/folders") {
            ok("folders" to JSONArray(state.folders.values.filter { it.owner == me.id }.map { state.folderJson(it) }))
        }
        post("/api/folders") {
            val f = Folder(newId(), me.id, need("name").trim(), body.str("emoji") ?: "📁", state.folders.values.count { it.owner == me.id })
            state.folders[f.id] = f
            ok("folder" to state.folderJson(f))
        }
        put("/api/folders/{folderId}") {
            val f = myFolder(p("folderId"))
            body.str("name")?.trim()?.takeIf { it.isNotEmpty() }?.let { f.name = it }
            body.str("emoji")?.let { f.emoji = it }
            ok("folder" to state.folderJson(f))
        }
        delete("/api/folders/{folderId}") {
            state.folders.remove(myFolder(p("folderId")).id)
            ok()
        }
        post("/api/folders/{folderId}/items") {
            val f = myFolder(p("folderId"))
            val item = ok("type" to need("type"), "id" to need("id"))
            if (f.items.none { it.optString("id") == item.getString("id") }) f.items += item
            ok("folder" to state.folderJson(f))
        }
        delete("/api/folders/{folderId}/items/{chatId}") {
            if (!myFolder(p("folderId")).items.removeAll { it.optString("id") == p("chatId") }) throw HttpError(404, "Чата нет в папке")
            ok()
        }

        // ─── Calls ──────────────────────────────────────────────────────────
        get("/api/calls/{chatId}/token") {
            val chat = state.memberChat(p("chatId"), me.id)
            ok("token" to liveKitToken(chat.id, me), "url" to liveKitUrl(), "roomName" to chat.id)
        }
        post("/api/calls/{chatId}/invite") {
            val chat = state.memberChat(p("chatId"), me.id)
            val callees = chat.members.keys.filter { it != me.id && state.users[it]?.let { u -> state.allows(u, "calls", me.id) } == true }
            if (callees.isEmpty()) throw HttpError(403, "Звонок невозможен")
            val call = chat.call ?: Call(me.id).also { chat.call = it }
            call.joined += me.id
            call.invited += callees - call.joined
            sockets.toUsers(call.invited, "call:incoming", ok("chatId" to chat.id, "callerId" to me.id, "callerName" to me.name,
                "callerAvatar" to me.avatar, "isAddToCall" to false, "isScheduledCall" to (chat.scheduledCall != null)))
            ok()
        }
        post("/api/calls/{chatId}/accept") {
            val call = callOf(state.memberChat(p("chatId"), me.id))
            call.invited -= me.id
            call.joined += me.id
            sockets.toUsers(listOf(me.id), "call:answered_elsewhere", ok("chatId" to p("chatId")), exceptSession = sessionKey)
            ok()
        }
        post("/api/calls/{chatId}/decline") {
            val call = callOf(state.memberChat(p("chatId"), me.id))
            call.invited -= me.id
            sockets.toUsers(call.joined, "call:invite_declined", ok("chatId" to p("chatId"), "targetUserId" to me.id))
            ok()
        }
        post("/api/calls/{chatId}/leave") {
            val chat = state.memberChat(p("chatId"), me.id)
            val call = callOf(chat)
            call.joined -= me.id
            if (call.joined.isEmpty()) {
                chat.call = null
                sockets.toUsers(call.invited, "call:ended", ok("chatId" to chat.id, "missed" to true))
            }
            ok()
        }
        post("/api/calls/{chatId}/end") {
            val chat = state.memberChat(p("chatId"), me.id)
            val call = callOf(chat)
            chat.call = null
            sockets.toUsers(call.joined + call.invited, "call:ended",
                ok("chatId" to chat.id, "cancelled" to body.optBoolean("cancelled"), "missed" to body.optBoolean("missed")), exceptSession = sessionKey)
            ok()
        }
        post("/api/calls/{chatId}/add") {
            val call = callOf(state.memberChat(p("chatId"), me.id))
            val target = state.user(need("targetUserId"))
            if (!state.allows(target, "calls", me.id)) throw HttpError(403, "Пользователь ограничил звонки")
            call.invited += target.id
            sockets.toUsers(listOf(target.id), "call:incoming", ok("chatId" to p("chatId"), "callerId" to me.id, "callerName" to me.name,
                "callerAvatar" to me.avatar, "isAddToCall" to true))
            sockets.toUsers(call.joined, "call:participant_invited", ok("chatId" to p("chatId"), "targetUserId" to target.id,
                "targetName" to target.name, "targetAvatar" to target.avatar))
            ok()
        }
        post("/api/scheduled-calls") {
            val title = need("title").trim()
            val minutes = body.optInt("durationMinutes")
            if (minutes <= 0) throw HttpError(400, "Нет длительности")
            val others = ids(body.optJSONArray("participants")).distinct().filter { it != me.id }.map { state.user(it) }
            val chat = state.newChat("group", me, others, "owner").apply { name = title }
            val sc = ok("_id" to newId(), "title" to title, "creator" to me.id, "startAt" to need("startAt"),
                "durationMinutes" to minutes, "repeat" to (body.optJSONObject("repeat") ?: JSONObject()), "status" to "scheduled")
            chat.scheduledCall = sc
            ok("chat" to chatOut(chat), "scheduledCall" to sc)
        }
        put("/api/scheduled-calls/{chatId}") {
            val chat = state.memberChat(p("chatId"), me.id)
            val sc = chat.scheduledCall ?: throw HttpError(404, "Запланированного звонка нет")
            if (sc.optString("creator") != me.id) requireManager(chat)
            body.str("title")?.trim()?.takeIf { it.isNotEmpty() }?.let { sc.put("title", it); chat.name = it }
            body.str("startAt")?.let { sc.put("startAt", it) }
            if (!body.isNull("durationMinutes")) body.optInt("durationMinutes").takeIf { it > 0 }?.let { sc.put("durationMinutes", it) }
            body.optJSONObject("repeat")?.let { sc.put("repeat", it) }
            sockets.toUsers(chat.members.keys, "scheduledCall:updated", ok("chatId" to chat.id, "scheduledCall" to sc))
            ok("scheduledCall" to sc)
        }

        // ─── Communities, channels, voice ───────────────────────────────────
        get("/api/communities") {
            ok("communities" to JSONArray(state.communities.values.filter { me.id in it.members }.map { state.communityJson(it) }))
        }
        get("/api/communities/{communityId}") {
            val c = myCommunity(p("communityId"))
            ok("community" to state.communityJson(c), "channels" to JSONArray(c.channels.sortedBy { it.position }.map { state.channelJson(it) }))
        }
        get("/api/communities/{communityId}/channels/{channelId}/messages") {
            val ch = channel(myCommunity(p("communityId")), p("channelId"))
            ok("messages" to JSONArray(state.messages.values.filter { it.chatId == ch.id && me.id !in it.hiddenFor }.map { state.messageJson(it) }))
        }
        fun channelPost(kind: String?) = fun Call.(): JSONObject {
            val ch = channel(myCommunity(p("communityId")), p("channelId"))
            val file = kind?.let { upload("file") ?: throw HttpError(400, "Нет файла file") }
            val replyTo = (if (kind == null) body.str("replyTo") else text("replyTo"))?.takeIf { it.isNotBlank() }
            val m = state.newMessage(ch.id, me.id, kind ?: "text").apply {
                text = (if (kind == null) need("text") else text("text")).orEmpty()
                this.replyTo = replyTo?.takeIf { state.messages[it]?.chatId == ch.id }
                file?.let { (url, media) -> this.media = media; mediaFiles = JSONArray().put(JSONObject(media.toString()).put("_id", newId()).put("url", url)) }
            }
            sendToChat(m)
            return ok("message" to state.messageJson(m))
        }
        post("/api/communities/{communityId}/channels/{channelId}/messages", h = channelPost(null))
        post("/api/communities/{communityId}/channels/{channelId}/messages/image", h = channelPost("image"))
        post("/api/communities/{communityId}/channels/{channelId}/messages/video", h = channelPost("video"))
        post("/api/communities/{communityId}/channels/{channelId}/messages/file", h = channelPost("file"))
        post("/api/communities/{communityId}/channels/{channelId}/voice/join") {
            val c = myCommunity(p("communityId"))
            val ch = channel(c, p("channelId")).also { if (it.type != "voice") throw HttpError(400, "Не голосовой канал") }
            state.communities.values.forEach { cc -> cc.channels.forEach { it.voiceMembers.remove(me.id) } }
            ch.voiceMembers[me.id] = now()
            ok("channel" to state.voiceChannelJson(ch))
        }
        get("/api/communities/{communityId}/channels/{channelId}/voice/token") {
            val ch = channel(myCommunity(p("communityId")), p("channelId"))
            if (me.id !in ch.voiceMembers) throw HttpError(403, "Сначала войдите в канал")
            ok("token" to liveKitToken(ch.id, me), "url" to liveKitUrl())
        }
        post("/api/communities/{communityId}/channels/{channelId}/voice/leave") {
            channel(myCommunity(p("communityId")), p("channelId")).voiceMembers.remove(me.id) ?: throw HttpError(404, "Вас нет в канале")
            ok()
        }

        // ─── App ────────────────────────────────────────────────────────────
        get("/api/updates/android") {
            val u = state.update ?: return@get ok("available" to false)
            ok("available" to true, "version" to u.version, "versionCode" to u.versionCode, "notes" to u.notes,
                "mandatory" to u.mandatory, "url" to u.url)
        }
        get("/api/admin/eligible") { ok("eligible" to (me.email in state.admins)) }
        post("/api/admin/entry-code") {
            if (me.email !in state.admins) throw HttpError(403, "Нет доступа")
            me.adminCode = randomDigits(8)
            ok("code" to me.adminCode)
        }
    }
}
