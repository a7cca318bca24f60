/*
 * Stand-in for the app's server (test classpath only), written from the app's callers: ApiService,
 * the DTOs' JsonAdapters and SocketManager. This file: its in-memory state and the JSON views of it
 * in the shapes the DTOs read.
 */
package stubs.server

import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject

class HttpError(val status: Int, message: String) : RuntimeException(message)

private val iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

/** Times as the app reads them: ISO-8601 in UTC with milliseconds, so that they sort as text. */
fun now(): String = iso.format(Instant.now())
fun isoOf(millis: Long): String = iso.format(Instant.ofEpochMilli(millis))

/** A string member, or null when it is absent or JSON null. */
fun JSONObject.str(name: String): String? = if (isNull(name)) null else optString(name)

private val random = SecureRandom()
private var seq = 0L

/** A Mongo-like 24-hex id: seconds, then a counter. */
@Synchronized
fun newId(): String = "%08x%016x".format(System.currentTimeMillis() / 1000, ++seq)

fun randomToken(bytes: Int = 24): String =
    ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

fun randomDigits(n: Int): String = (1..n).map { random.nextInt(10) }.joinToString("")

fun sha256(s: String): String =
    MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

val PRIVACY_KEYS = listOf("onlineStatus", "avatar", "birthday", "bio", "username", "calls", "groups", "dm")
val NOTIFICATION_KEYS = listOf(
    "sound", "vibration", "preview", "chats", "groups", "communities", "publicChannels", "events",
    "eventRemind", "calls", "missedCalls",
)

class User(val id: String, val email: String, var name: String) {
    var username: String? = null
    var bio: String? = null
    var avatar: String? = null
    val avatars = mutableListOf<JSONObject>()
    val privacy = JSONObject().apply { PRIVACY_KEYS.forEach { put(it, "everyone") } }
    val notifications = JSONObject().apply { NOTIFICATION_KEYS.forEach { put(it, true) } }
    var passwordHash: String? = null
    var hint: String? = null
    var authVersion = 1
    var salt: String? = null
    var authKey: String? = null
    var keyBackup: String? = null
    var backupVersion = 1
    val devices = LinkedHashMap<String, JSONObject>()
    var keyUpdatedAt: String? = null
    val contacts = LinkedHashMap<String, Pair<String, String?>>()
    val blocked = LinkedHashSet<String>()
    var lastSeen = System.currentTimeMillis()
    var adminCode: String? = null
}

class Session(val key: String, val userId: String, var access: String, val refresh: String) {
    val createdAt = now()
    var lastActiveAt = createdAt
    var client: String? = null
    var appVersion: String? = null
    var ip: String? = null
}

class Member(val userId: String, var role: String) {
    val id = newId()
    val joinedAt = now()
    var isPinned = false
    var isMuted = false
    var hidden = false
    var markedUnread = false
    var clearedBefore = 0L
}

class Call(val callerId: String) {
    val joined = LinkedHashSet<String>().apply { add(callerId) }
    val invited = LinkedHashSet<String>()
}

class Chat(val id: String, val type: String) {
    var name: String? = null
    var description = ""
    var avatar: String? = null
    var isSupport = false
    val createdAt = now()
    var updatedAt = createdAt
    val members = LinkedHashMap<String, Member>()
    var groupKeyVersion = 0
    val groupKeys = mutableListOf<JSONObject>()
    var scheduledCall: JSONObject? = null
    val pinned = mutableListOf<String>()
    var call: Call? = null
    var activity = 0L
}

class Message(val id: String, val chatId: String, val sender: String?, val type: String, val seq: Long) {
    var text = ""
    var encrypted = false
    var payloads: JSONArray? = null
    var replyTo: String? = null
    var forwardedFrom: JSONObject? = null
    var media: JSONObject? = null
    var mediaFiles = JSONArray()
    var isEdited = false
    var editedAt: String? = null
    var isDeleted = false
    val createdAt = now()
    var updatedAt = createdAt
    val hiddenFor = HashSet<String>()
    val readBy = LinkedHashMap<String, String>()
    val reactions = mutableListOf<Pair<String, String>>()
    var groupKeyVersion: Int? = null
}

class Folder(val id: String, val owner: String, var name: String, var emoji: String, val position: Int) {
    val items = mutableListOf<JSONObject>()
}

class Channel(val id: String, val name: String, val type: String, val position: Int) {
    val voiceMembers = LinkedHashMap<String, String>()
}

class Community(val id: String, val name: String, val owner: String) {
    var description: String? = null
    val inviteCode = randomToken(6)
    val members = LinkedHashMap<String, Pair<List<String>, String>>()
    val channels = mutableListOf<Channel>()
}

/** A published app update: the APK is served back at [url]. */
class Update(val version: String, val versionCode: Int, val notes: String, val mandatory: Boolean, val url: String)

class State {
    val users = LinkedHashMap<String, User>()
    val sessions = LinkedHashMap<String, Session>()
    val revoked = HashSet<String>()
    val pendingCodes = HashMap<String, String>()
    val mailbox = LinkedHashMap<String, MutableList<String>>()
    val chats = LinkedHashMap<String, Chat>()
    val messages = LinkedHashMap<String, Message>()
    val folders = LinkedHashMap<String, Folder>()
    val communities = LinkedHashMap<String, Community>()
    val files = HashMap<String, Pair<String, ByteArray>>()
    val admins = HashSet<String>()
    var update: Update? = null
    private var counter = 0L
    val support: User = createUser("support@localhost").apply { name = "Поддержка"; username = "support" }

    /** One counter orders messages and chat activity; a history cleared "now" hides all before it. */
    fun tick(): Long = ++counter

    fun user(id: String): User = users[id] ?: throw HttpError(404, "Пользователь не найден")
    fun userByEmail(email: String): User? = users.values.firstOrNull { it.email.equals(email, true) }
    fun chat(id: String): Chat = chats[id] ?: throw HttpError(404, "Чат не найден")
    fun message(id: String): Message = messages[id] ?: throw HttpError(404, "Сообщение не найдено")
    fun community(id: String): Community = communities[id] ?: throw HttpError(404, "Сообщество не найдено")

    fun createUser(email: String): User =
        User(newId(), email, email.substringBefore('@')).also { users[it.id] = it }

    fun newChat(type: String, owner: User, others: Collection<User>, ownerRole: String): Chat =
        Chat(newId(), type).also { c ->
            c.members[owner.id] = Member(owner.id, ownerRole)
            others.forEach { c.members[it.id] = Member(it.id, "member") }
            c.activity = tick()
            chats[c.id] = c
        }

    fun newSession(userId: String): Session =
        Session(randomToken(), userId, randomToken(), randomToken()).also { sessions[it.key] = it }

    fun sessionByAccess(token: String?): Session? =
        token?.let { t -> sessions.values.firstOrNull { it.access == t } }

    fun memberChat(id: String, userId: String): Chat =
        chat(id).also { if (userId !in it.members) throw HttpError(403, "Вы не участник чата") }

    fun newMessage(chatId: String, sender: String?, type: String): Message =
        Message(newId(), chatId, sender, type, tick()).also { messages[it.id] = it }

    fun storeFile(name: String, contentType: String, bytes: ByteArray): String {
        val key = newId() + "-" + name.replace(Regex("[^A-Za-z0-9._-]"), "_")
        files[key] = contentType to bytes
        return "/uploads/$key"
    }

    /** A privacy setting of [owner] ("everyone", "contacts", "nobody") applied to [viewer]. */
    fun allows(owner: User, key: String, viewer: String): Boolean {
        if (owner.id == viewer) return true
        if (viewer in owner.blocked) return false
        return when (owner.privacy.optString(key, "everyone")) {
            "nobody" -> false
            "contacts" -> viewer in owner.contacts
            else -> true
        }
    }

    /** Users who share a chat with [userId]: those who see its presence. */
    fun peersOf(userId: String): Set<String> =
        chats.values.filter { userId in it.members }.flatMap { it.members.keys }.toSet() - userId

    fun visibleMessages(chat: Chat, viewer: String): List<Message> {
        val cleared = chat.members[viewer]?.clearedBefore ?: 0L
        return messages.values.filter { it.chatId == chat.id && it.seq > cleared && viewer !in it.hiddenFor }
    }

    fun unreadCount(chat: Chat, viewer: String): Int {
        val n = visibleMessages(chat, viewer)
            .count { it.sender != viewer && !it.isDeleted && viewer !in it.readBy }
        return if (n == 0 && chat.members[viewer]?.markedUnread == true) 1 else n
    }

    // ─── JSON views ─────────────────────────────────────────────────────────

    fun userRef(u: User): JSONObject =
        JSONObject().put("_id", u.id).put("name", u.name).put("avatar", u.avatar).put("username", u.username)

    fun me(u: User): JSONObject = userRef(u).put("bio", u.bio)
        .put("notifications", u.notifications).put("privacy", u.privacy)

    fun messageJson(m: Message): JSONObject = JSONObject()
        .put("_id", m.id).put("chat", m.chatId)
        .put("sender", m.sender?.let { users[it] }?.let { userRef(it) })
        .put("type", m.type).put("text", m.text).put("media", m.media).put("mediaFiles", m.mediaFiles)
        .put("replyTo", m.replyTo?.let { messages[it] }?.let { r ->
            JSONObject().put("_id", r.id).put("type", r.type).put("text", r.text)
                .put("sender", r.sender).put("media", r.media)
        })
        .put("forwardedFrom", m.forwardedFrom)
        .put("isEdited", m.isEdited).put("editedAt", m.editedAt).put("encrypted", m.encrypted)
        .put("isDeleted", m.isDeleted).put("createdAt", m.createdAt).put("updatedAt", m.updatedAt)
        .put("encryptedPayloads", m.payloads)
        .put("readBy", JSONArray(m.readBy.map { (u, at) -> JSONObject().put("user", u).put("readAt", at) }))
        .put("reactions", reactionsJson(m))
        .put("groupKeyVersion", m.groupKeyVersion)

    fun reactionsJson(m: Message) =
        JSONArray(m.reactions.map { (emoji, u) -> JSONObject().put("emoji", emoji).put("user", u) })

    fun pinnedJson(chat: Chat) = JSONArray(chat.pinned.mapNotNull { messages[it] }.map { messageJson(it) })

    fun chatJson(chat: Chat, viewer: String, online: (String) -> Boolean): JSONObject {
        val member = chat.members[viewer]
        val other = if (chat.type == "private") chat.members.keys.firstOrNull { it != viewer }?.let { users[it] } else null
        val last = visibleMessages(chat, viewer).lastOrNull()
        return JSONObject()
            .put("_id", chat.id).put("type", chat.type).put("name", chat.name).put("avatar", chat.avatar)
            .put("description", chat.description)
            .put("participants", JSONArray(chat.members.values.mapNotNull { p ->
                users[p.userId]?.let { u ->
                    JSONObject().put("_id", p.id).put("user", userRef(u)).put("role", p.role)
                        .put("isPinned", p.isPinned).put("isMuted", p.isMuted).put("joinedAt", p.joinedAt)
                }
            }))
            .put("lastMessage", last?.let {
                JSONObject().put("_id", it.id).put("sender", it.sender ?: "").put("type", it.type)
                    .put("text", it.text).put("createdAt", it.createdAt).put("media", it.media)
                    .put("mediaFiles", it.mediaFiles).put("forwardedFrom", it.forwardedFrom)
                    .put("encrypted", it.encrypted)
            })
            .put("isSupport", chat.isSupport).put("scheduledCall", chat.scheduledCall)
            .put("createdAt", chat.createdAt).put("updatedAt", chat.updatedAt)
            .put("displayName", other?.name ?: chat.name)
            .put("displayAvatar", other?.let { if (allows(it, "avatar", viewer)) it.avatar else null } ?: chat.avatar)
            .put("otherUserId", other?.id)
            .put("isOnline", other?.let { allows(it, "onlineStatus", viewer) && online(it.id) })
            .put("unreadCount", unreadCount(chat, viewer))
            .put("isPinned", member?.isPinned == true).put("isMuted", member?.isMuted == true)
            .put("groupKeyVersion", chat.groupKeyVersion).put("encryptedGroupKeys", JSONArray(chat.groupKeys))
    }

    fun folderJson(f: Folder): JSONObject = JSONObject().put("_id", f.id).put("name", f.name)
        .put("emoji", f.emoji).put("position", f.position).put("items", JSONArray(f.items))

    fun channelJson(c: Channel): JSONObject = JSONObject().put("_id", c.id).put("name", c.name)
        .put("type", c.type).put("position", c.position)
        .put("lastMessage", messages.values.lastOrNull { it.chatId == c.id && !it.isDeleted }?.text)

    fun communityJson(c: Community): JSONObject = JSONObject()
        .put("_id", c.id).put("name", c.name).put("description", c.description).put("owner", c.owner)
        .put("inviteCode", c.inviteCode)
        .put("members", JSONArray(c.members.map { (id, m) ->
            JSONObject().put("user", users[id]?.let { JSONObject().put("_id", it.id).put("name", it.name).put("avatar", it.avatar) })
                .put("roles", JSONArray(m.first)).put("joinedAt", m.second)
        }))

    fun voiceChannelJson(c: Channel): JSONObject = JSONObject().put("_id", c.id).put("name", c.name)
        .put("voiceMembers", JSONArray(c.voiceMembers.map { (id, at) ->
            JSONObject().put("user", users[id]?.let { JSONObject().put("_id", it.id).put("name", it.name).put("avatar", it.avatar) })
                .put("joinedAt", at).put("muted", false)
        }))
}
