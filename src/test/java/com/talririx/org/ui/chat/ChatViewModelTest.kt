/*
 * Drives the chat screen end to end. Each test signs in a new account, has a peer Account with its
 * own keys create the chat and write, and opens that chat from the list. It then checks both what
 * the app shows and what the peer finds on the server, where texts and media are ciphertext,
 * comparing against the peer's decryption or a raw download. openChat needs the scenario saved by
 * signIn, send and act need an open chat, and attach answers the picker that the attach menu
 * starts. Each test uses its own addresses because one Backend serves the whole class.
 */
package com.talririx.org.ui.chat

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.core.content.FileProvider
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario
import com.talririx.org.Account
import com.talririx.org.AppDriver
import com.talririx.org.Backend
import com.talririx.org.MainActivity
import com.talririx.org.comeBack
import com.talririx.org.views
import com.talririx.org.core.messageDayLabel
import com.talririx.org.crypto.GroupKeyManager
import com.talririx.org.crypto.KeyMaterial
import io.socket.client.IO
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The chat's jobs from MainActivity, signed in against the server stand-in: the peer (another
 * phone, its own keys) creates the chat and writes; the app opens it from the chat list.
 */
@RunWith(RobolectricTestRunner::class)
class ChatViewModelTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)

    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Stores the scenario so openChat, attach, centrePixel and close can reach the activity; every
     * test calls this first.
     */
    private fun signIn(email: String): Account = driver.signIn(email).let { (s, me) -> scenario = s; me }

    /**
     * The activity goes, and FileProvider forgets its roots: it keeps them in a static map across
     * tests, and each test has its own cache directory.
     */
    @After
    fun close() {
        // A test that failed before signIn has no scenario to close.
        if (::scenario.isInitialized) scenario.close()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * The composer is taken to be the only node with a set-text action; onNode fails if the screen
     * shows another editable field.
     */
    private fun input() = compose.onNode(hasSetTextAction())

    /**
     * Opens the chat whose row shows [row] and waits for its composer. The list adds a chat that is new to it
     * only on a reload: the user leaves the app and comes back (ON_RESUME reloads it).
     */
    private fun openChat(row: String) {
        scenario.comeBack()
        driver.waitForText(row)
        // onFirst is used because the row text can match more than one node.
        compose.onAllNodesWithText(row).onFirst().performClick()
        // Waits for the composer's placeholder, which is present once the chat screen is up.
        driver.waitForText("Сообщение")
    }

    private fun send(text: String) {
        // Replacement sets the whole field, so text left over from an edit or an earlier step is
        // overwritten.
        input().performTextReplacement(text)
        compose.onNodeWithContentDescription("Отправить").performClick()
        // The placeholder coming back shows the composer was cleared, and the text being shown
        // means the bubble is up.
        driver.await { driver.shown("Сообщение") && driver.shown(text) }
    }

    /** Long-presses the bubble showing [text] and picks [action] in its sheet. */
    private fun act(text: String, action: String) {
        // The long press as accessibility gives it: an injected one lifts over the sheet it opens.
        compose.onAllNodesWithText(text).onLast().performSemanticsAction(SemanticsActions.OnLongClick)
        // The sheet opens asynchronously, so the action is waited for before it is clicked.
        driver.waitForText(action)
        compose.onNodeWithText(action).performClick()
    }

    @Test
    fun historySendReplyEditAndEmptyNotSent() {
        val me = signIn("me1@mail.test")
        val bob = Account("bob1@mail.test").publish()
        val chat = bob.privateChatWith(me)
        val history = bob.sendEncrypted(chat, me, "привет из истории")
        openChat("привет из истории")
        // The day separator's text is computed from the history message's createdAt with
        // messageDayLabel.
        driver.waitForText(messageDayLabel(history.getString("createdAt")))

        input().performTextReplacement("   ")
        // Whitespace-only input does not offer the send button.
        assertFalse(driver.shownDescription("Отправить"))
        send("hello Bob")
        driver.await { bob.messages(chat).size == 2 }
        val sent = bob.messages(chat).last()
        assertTrue(sent.getBoolean("encrypted"))
        // The server holds ciphertext; only the peer's decryption gives the plaintext back.
        assertNotEquals("hello Bob", sent.getString("text"))
        assertEquals("hello Bob", bob.read(chat, sent))

        act("привет из истории", "Ответить")
        driver.waitForText("Ответ", substring = true)
        send("ответ")
        driver.await { bob.messages(chat).size == 3 }
        // The reply refers to the history message by its _id.
        assertEquals(history.getString("_id"), bob.messages(chat).last().getJSONObject("replyTo").getString("_id"))
        assertEquals("ответ", bob.read(chat, bob.messages(chat).last()))
        assertEquals(2, compose.onAllNodesWithText("привет из истории").fetchSemanticsNodes().size)  // and its quote

        act("hello Bob", "Изменить")
        send("hello again")
        driver.waitForText("hello again")
        driver.waitForText("изм. ")
        // Found by the original _id: editing changes the same message instead of adding one, and
        // single() fails on a duplicate.
        val edited = bob.messages(chat).single { it.getString("_id") == sent.getString("_id") }
        assertTrue(edited.getBoolean("isEdited"))
        assertEquals("hello again", bob.read(chat, edited))
    }

    @Test
    fun reactPinCopyMultiSelectAndDeleteForAll() {
        val me = signIn("me2@mail.test")
        val bob = Account("bob2@mail.test").publish()
        val chat = bob.privateChatWith(me)
        val first = bob.sendEncrypted(chat, me, "раз")
        bob.sendEncrypted(chat, me, "два")
        openChat("два")
        driver.waitForText("раз")

        act("раз", "👍")
        // The reaction chip shows the emoji with a count of 1.
        driver.waitForText("👍 1")
        // The peer's first message carries the reaction, credited to the app user's id.
        assertEquals(me.id, bob.messages(chat).first().getJSONArray("reactions").getJSONObject(0).getString("user"))

        act("раз", "Закрепить")
        driver.await { driver.shownDescription("Закреплено") }
        // The pinned list on the server starts with the first message.
        val pinned = bob.call("GET", "/api/chats/$chat/pinned").getJSONArray("pinnedMessages")
        assertEquals(first.getString("_id"), pinned.getJSONObject(0).getString("_id"))

        act("раз", "Копировать")
        val clipboard = driver.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts exactly the bubble's text on the system clipboard.
        assertEquals("раз", clipboard.primaryClip!!.getItemAt(0).text.toString())

        act("раз", "Выбрать")
        driver.waitForText("Выбрано: 1")
        // In selection mode a plain tap adds a bubble, raising the count from 1 to 2.
        compose.onAllNodesWithText("два").onLast().performClick()
        driver.waitForText("Выбрано: 2")
        compose.onNodeWithContentDescription("Удалить").performClick()
        compose.onNodeWithText("Удалить у меня").performClick()
        driver.await { !driver.shown("раз") && !driver.shown("два") }
        // Delete for me: the app user's view of the chat is empty, while the peer still has both
        // messages.
        assertEquals(0, me.messages(chat).size)
        assertEquals(2, bob.messages(chat).size)

        send("моё")
        driver.await { bob.messages(chat).size == 3 }
        act("моё", "Удалить")
        compose.onNodeWithText("Удалить у всех").performClick()
        driver.await { !driver.shown("моё") }
        // For the peer, a message deleted for everyone remains but is flagged isDeleted.
        assertTrue(bob.messages(chat).last().getBoolean("isDeleted"))
    }

    /** A group [owner] creates with [member], its key wrapped for each device of both; [text] sealed with it. */
    private fun group(owner: Account, member: Account, text: String): String {
        // A fresh key per group. It leaves the test only in wrapped form, once per device, and as
        // the ciphertext of the first message.
        val key = GroupKeyManager.generateGroupKey()
        // Every device registered for either account becomes a wrap target, so the app's own
        // device also receives a copy of the key.
        val targets = listOf(owner, member).flatMap { a ->
            val devices = a.call("GET", "/api/users/${a.id}/keys").getJSONObject("keys").getJSONArray("devices")
            (0 until devices.length()).map { devices.getJSONObject(it) }
                .map { GroupKeyManager.WrapTarget(it.getString("deviceId"), KeyMaterial.importPublicKey(it.getString("encPublicKey"))) }
        }
        // The key is exported as hex and wrapped with the owner's private encryption key for each
        // target. Each result becomes the JSON shape that the create-chat request sends.
        val wrapped = GroupKeyManager.wrapForDevices(GroupKeyManager.exportRawHex(key), owner.enc.private, owner.id, owner.deviceId, targets)
            .map { JSONObject().put("deviceId", it.deviceId).put("wrappedByUserId", it.wrappedByUserId)
                .put("wrappedByDeviceId", it.wrappedByDeviceId).put("encryptedKey", it.encryptedKey) }
        // Creates the group with the member and the wrapped keys in one request, then reads back
        // the new chat's id.
        val chat = owner.call("POST", "/api/chats", JSONObject().put("type", "group").put("name", "Команда")
            .put("participants", JSONArray().put(member.id)).put("encryptedGroupKeys", JSONArray(wrapped)))
            .getJSONObject("chat").getString("_id")
        // The plaintext is a JSON blob with a null sig, and it is that blob, not the bare text,
        // that is encrypted with the group key.
        val blob = JSONObject().put("text", text).put("sig", JSONObject.NULL).toString()
        owner.call("POST", "/api/messages", JSONObject().put("chatId", chat).put("type", "text")
            .put("text", GroupKeyManager.encryptText(blob, key)).put("encrypted", true))
        return chat
    }

    @Test
    fun groupHistoryAndSendDecryptForTheMembers() {
        val me = signIn("me3@mail.test")
        val bob = Account("bob3@mail.test").publish()
        val chat = group(bob, me, "привет, команда")
        openChat("Команда")
        driver.waitForText("привет, команда")
        send("привет, Боб")
        driver.await { bob.messages(chat).size == 2 }
        val sent = bob.messages(chat).last()
        assertNotEquals("привет, Боб", sent.getString("text"))
        assertEquals("привет, Боб", bob.read(chat, sent))
    }

    /** Picks [item] in the attach menu and answers the picker with [uri]. */
    private fun attach(item: String, uri: Uri) {
        compose.onNodeWithContentDescription("Прикрепить файл").performClick()
        compose.onNodeWithText(item).performClick()
        // The menu item started the picker for a result. Its intent is taken and answered with
        // RESULT_OK and the file uri.
        scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    /** The colour drawn at the centre of the node described [description]. */
    private fun centrePixel(description: String): Int {
        // The node's centre in window coordinates, which line up with the decor view's pixels
        // because the whole window is drawn.
        val centre = compose.onNodeWithContentDescription(description).fetchSemanticsNode().boundsInWindow.center
        var pixel = 0
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The decor view is drawn into an ARGB_8888 bitmap of its own size, and the pixel at
            // the centre is read from it.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            pixel = bitmap.getPixel(centre.x.toInt(), centre.y.toInt())
        }
        return pixel
    }

    @Test
    fun photoAndFileAreStoredEncryptedAndOpenDecrypted() {
        val me = signIn("me4@mail.test")
        val bob = Account("bob4@mail.test").publish()
        val chat = bob.privateChatWith(me)
        bob.sendEncrypted(chat, me, "пришли отчёт")
        openChat("пришли отчёт")
        val red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.RED) }
        // PNG is lossless, so the decoded photo is exactly Color.RED at every pixel and the centre
        // check can compare for equality.
        val photoBytes = ByteArrayOutputStream().also { red.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val fileBytes = "отчёт за май".toByteArray()
        val photo = File(driver.app.filesDir, "photo.jpg").apply { writeBytes(photoBytes) }
        val doc = File(driver.app.filesDir, "report.txt").apply { writeBytes(fileBytes) }

        attach("Фото", Uri.fromFile(photo))
        // The bubble shows the photo decrypted: its pixels are the photo's.
        driver.await { driver.shownDescription("Фото") && centrePixel("Фото") == android.graphics.Color.RED }
        attach("Файл", Uri.fromFile(doc))
        driver.waitForText("📎 report.txt")

        val raw = OkHttpClient()
        // Skips the peer's text; the remaining two are the photo and the file, in the order they
        // were sent.
        val stored = bob.messages(chat).drop(1)
        assertEquals(listOf("image", "file"), stored.map { it.getString("type") })
        for ((m, plain) in stored.zip(listOf(photoBytes, fileBytes))) {
            val media = m.getJSONObject("media")
            assertTrue(media.getBoolean("encrypted"))
            // trimEnd keeps the join to a single slash when the media url starts with one.
            val url = Backend.server.baseUrl.trimEnd('/') + media.getString("url")
            // Downloaded with a plain client, the stored bytes differ from the original.
            assertFalse(raw.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }.contentEquals(plain))
        }

        val app = shadowOf(driver.app)
        // Drains activities started earlier, so the next one taken is the viewer.
        while (app.nextStartedActivity != null) Unit
        compose.onNodeWithText("📎 report.txt").performClick()
        // Waits until an activity has been started, then takes it; the result of await itself is
        // ignored.
        val opened = driver.await { app.peekNextStartedActivity() != null }.let { app.nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The FileProvider file behind the content:// URI handed to the viewer (Robolectric cannot close a
        // provider's descriptor on Java 17, so the file is read directly).
        val local = driver.app.cacheDir.walk().single { it.isFile && it.name == opened.data!!.lastPathSegment }
        // The viewer receives the decrypted file, byte for byte.
        assertArrayEquals(fileBytes, local.readBytes())

        // A received video plays decrypted over the chat; closing the player returns to the chat.
        val videoBytes = ByteArray(4096) { (it % 97).toByte() }
        bob.sendMedia(chat, "video", "clip.mp4.enc", "video/mp4", videoBytes, peer = me)
        driver.await { driver.shownDescription("Смотреть") }
        compose.onNodeWithContentDescription("Смотреть").performClick()
        var played: Uri? = null
        driver.await {
            // Polls for the single PlayerView and the uri of its current item, which stays null
            // until the player has one.
            played = scenario.views(PlayerView::class.java).singleOrNull()?.player?.currentMediaItem?.localConfiguration?.uri
            played != null
        }
        // The local file behind that uri holds the decrypted video.
        assertArrayEquals(videoBytes, driver.app.cacheDir.walk().single { it.isFile && it.name == played!!.lastPathSegment }.readBytes())
        compose.onNodeWithContentDescription("Закрыть").performClick()
        driver.await { !driver.shownDescription("Закрыть") && driver.shownDescription("Смотреть") }
        // Closing removes the player view entirely rather than just hiding it.
        assertEquals(emptyList<PlayerView>(), scenario.views(PlayerView::class.java))
    }

    @Test
    fun voiceNoteIsRecordedSentAndPlays() {
        val me = signIn("me5@mail.test")
        shadowOf(driver.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val played = CopyOnWriteArrayList<android.media.MediaPlayer>()
        // Every data source reports 600 000 ms, ten minutes, with no preparation delay, so
        // playback is still running when it is checked.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        // Collects every MediaPlayer the app creates, so the one that starts playing can be found.
        ShadowMediaPlayer.setCreateListener { player, _ -> played += player }
        val bob = Account("bob5@mail.test").publish()
        val chat = bob.privateChatWith(me)
        bob.sendEncrypted(chat, me, "запиши голосовое")
        openChat("запиши голосовое")

        val mic = compose.onNodeWithContentDescription("Голосовое (удерживайте, тап — переключить на кружок)")
        // A press held down without release starts recording.
        mic.performTouchInput { down(center) }
        driver.await { driver.shownDescription("Проведите вверх чтобы заблокировать") }
        // The microphone: Robolectric's MediaRecorder writes nothing, so the sound goes into the file it was given.
        val sound = ByteArray(2048) { (it % 251).toByte() }
        // Exactly one voice_ file exists in the cache directory: the recording in progress.
        driver.app.cacheDir.listFiles { f -> f.name.startsWith("voice_") }!!.single().writeBytes(sound)
        // Releasing the press sends the note.
        mic.performTouchInput { up() }
        driver.await { bob.messages(chat).size == 2 }
        val voice = bob.messages(chat).last()
        assertEquals("voice", voice.getString("type"))
        assertTrue(voice.getJSONObject("media").getBoolean("encrypted"))

        driver.await { driver.shownDescription("Голосовое") }
        compose.onNodeWithContentDescription("Голосовое").performClick()
        driver.await { played.any { it.isPlaying } }
        val source = shadowOf(played.single { it.isPlaying }).dataSource
        // The data source's string is read by reflection because the field holding it is private.
        val uri = Uri.parse(DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String)
        val local = driver.app.cacheDir.walk().single { it.isFile && it.name == uri.lastPathSegment }
        // Playback reads a local file holding exactly the recorded bytes, so the note was
        // decrypted back.
        assertArrayEquals(sound, local.readBytes())
    }

    @Test
    fun peerTypingAndReadShowAndOwnTypingReachesThePeer() {
        val me = signIn("me6@mail.test")
        val bob = Account("bob6@mail.test").publish()
        val chat = bob.privateChatWith(me)
        bob.sendEncrypted(chat, me, "ты тут?")
        openChat("ты тут?")
        send("тут")
        driver.await { driver.shownDescription("Отправлено") }

        val events = CopyOnWriteArrayList<String>()
        // A raw socket.io client authenticated with the peer's token, so the events it emits come
        // from the peer.
        val socket = IO.socket(Backend.server.baseUrl, IO.Options.builder().setAuth(mapOf("token" to bob.token)).build())
        // Listeners are attached before connect, so no event is missed.
        listOf("typing:start", "typing:stop").forEach { name -> socket.on(name) { events += name } }
        socket.connect()
        try {
            driver.await { socket.connected() }
            socket.emit("chat:join", chat)
            socket.emit("typing:start", JSONObject().put("chatId", chat))
            driver.waitForText("печатает…")
            socket.emit("typing:stop", JSONObject().put("chatId", chat))
            driver.await { !driver.shown("печатает…") }

            // Typing in the composer must send typing:start to the peer.
            input().performTextReplacement("пишу")
            driver.await { "typing:start" in events }
        } finally {
            socket.close()
        }

        // The peer marks everything read, and the app's own message then shows the read status.
        bob.call("POST", "/api/messages/read-all", JSONObject().put("chatId", chat))
        driver.await { driver.shownDescription("Прочитано") }
    }

    companion object {
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
