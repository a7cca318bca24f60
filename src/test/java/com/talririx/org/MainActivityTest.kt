/*
 * Drives MainActivity end to end under Robolectric against the Backend server, which the companion
 * starts once for the class. Each test types into and clicks Compose nodes found by their labels,
 * then waits through AppDriver for the next screen's text. Sign-in codes are read from the
 * server's mailbox. driver.signIn returns a running scenario and the Account. Tests that need a
 * later launch close that scenario first, so the new MainActivity has to pick up the session, keys
 * and intent extras from what sign-in stored.
 */
package com.talririx.org

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.talririx.org.crypto.CloudPassword
import com.talririx.org.data.local.PrivateKeyStorage
import com.talririx.org.data.local.TokenStorage
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app from MainActivity, through the real TalririxApplication and its Hilt graph, against the
 * server stand-in: sign-in as a new user would do it, log out, a kept session, an expired one, an
 * account with a cloud password, an open-chat intent.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The empty rule launches no activity itself; each test builds MainActivity, and the rule
     * finds its Compose hierarchy.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * AppDriver gets the same rule, so its waits and lookups query the hierarchy the test clicks
     * in.
     */
    private val driver = AppDriver(compose)

    private fun waitForText(text: String) = driver.waitForText(text)

    /**
     * setup() takes the activity through create, start and resume, so the first screen is composed
     * before any wait polls for it.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    @Test
    fun newUserSignsInWithTheMailedCodeAndLogsOut() {
        launch()
        waitForText("Получить код")
        // Two spaces must not count as an address: the test expects the e-mail prompt, not the
        // code screen.
        compose.onNodeWithText("E-mail").performTextReplacement("  ")
        compose.onNodeWithText("Получить код").performClick()
        waitForText("Введите e-mail")

        compose.onNodeWithText("E-mail").performTextReplacement("new@mail.test")
        compose.onNodeWithText("Получить код").performClick()
        waitForText("Код подтверждения")
        // The last code mailed to this address; getValue throws if nothing was mailed, so the test
        // fails at this point.
        val code = Backend.server.mailbox.getValue("new@mail.test").last()
        // The wrong code can never match the mailed one: if the mailed code is 000000 the test
        // types 111111, otherwise 000000.
        compose.onNodeWithText("Код").performTextInput(if (code == "000000") "111111" else "000000")
        compose.onNodeWithText("Подтвердить").performClick()
        waitForText("Неверный код")

        // Replacement rather than input, so the wrong code is cleared instead of having the right
        // one appended to it.
        compose.onNodeWithText("Код").performTextReplacement(code)
        compose.onNodeWithText("Подтвердить").performClick()
        waitForText("Чаты")

        compose.onNodeWithContentDescription("Меню").performClick()
        compose.onNodeWithText("Профиль").performClick()
        waitForText("Выйти")
        // The logout entry may lie below the visible part of the profile page, hence the scroll
        // before the click.
        compose.onNodeWithText("Выйти").performScrollTo().performClick()
        waitForText("Получить код")
    }

    @Test
    fun launchedAgainWithTheStoredSessionShowsTheChatList() {
        // Only the stored session is kept: the first activity closes at once, and a fresh launch
        // must reach the chat list without the sign-in form.
        driver.signIn("kept@mail.test").first.close()
        ActivityScenario.launch(MainActivity::class.java).use { waitForText("Чаты") }
    }

    /** The intent a message notification carries for [peer]'s chat [chatId]. */
    private fun openChatIntent(chatId: String, peer: Account) = Intent(driver.app, MainActivity::class.java)
        .putExtra("nav_action", "open_chat").putExtra("chatId", chatId).putExtra("chatTitle", peer.email.substringBefore('@'))
        .putExtra("chatAvatar", "").putExtra("peerUserId", peer.id)

    /** The account [email], which has written [text], sealed, in a new private chat with [reader]; and that chat's id. */
    private fun wroteTo(reader: Account, email: String, text: String): Pair<Account, String> {
        val peer = Account(email).publish()
        val chat = peer.privateChatWith(reader)
        // The text is sealed for reader, so the app can show it only after opening it with the
        // keys stored for reader at sign-in.
        peer.sendEncrypted(chat, reader, text)
        return peer to chat
    }

    /** The chat opened by an intent shows [peer]'s name and its message [text] decrypted. */
    private fun showsChat(peer: Account, text: String) {
        // The chat screen is recognised by its attach button with the chat-list title gone, so a
        // lingering chat list cannot satisfy the wait.
        driver.await { driver.shownDescription("Прикрепить файл") && !driver.shown("Чаты") }
        waitForText(text)
        // The title is the e-mail's local part, the same value openChatIntent puts in chatTitle.
        waitForText(peer.email.substringBefore('@'))
    }

    @Test
    fun openChatIntentOnColdStartAndToTheRunningActivityOpensThatChatDecrypted() {
        // Sign-in leaves reader's session and keys on the device; the scenario is closed so the
        // messages below arrive while no activity runs.
        val (scenario, reader) = driver.signIn("reader@mail.test")
        scenario.close()
        val (owner, ownerChat) = wroteTo(reader, "owner@mail.test", "Привет от владельца")
        val (writer, writerChat) = wroteTo(reader, "writer@mail.test", "Письмо от автора")

        // Cold start: the intent is passed in when the activity is first created.
        val activity = Robolectric.buildActivity(MainActivity::class.java, openChatIntent(ownerChat, owner)).setup()
        showsChat(owner, "Привет от владельца")

        // Warm path: the running activity receives a second intent through newIntent and must
        // switch to the other chat.
        activity.newIntent(openChatIntent(writerChat, writer))
        showsChat(writer, "Письмо от автора")
    }

    @Test
    fun expiredSessionLogsOutAndForgetsTheDecryptedMessages() {
        val (scenario, reader) = driver.signIn("expired@mail.test")
        scenario.close()
        val (peer, chat) = wroteTo(reader, "expired-peer@mail.test", "Секрет до выхода")
        Robolectric.buildActivity(MainActivity::class.java, openChatIntent(chat, peer)).setup()
        showsChat(peer, "Секрет до выхода")
        // Opens the app's database file read-only and counts the rows of decrypted_message_cache.
        fun cachedTexts() = SQLiteDatabase.openDatabase(driver.app.getDatabasePath("talririx.db").path, null, SQLiteDatabase.OPEN_READONLY)
            .use { db -> db.rawQuery("SELECT COUNT(*) FROM decrypted_message_cache", null).use { it.moveToFirst(); it.getInt(0) } }
        // Exactly one cached plaintext, the message just shown, so the later drop to zero shows
        // the cache was wiped.
        driver.await { cachedTexts() == 1 }

        // The session has expired: the server refuses the stored tokens, the refresh one too.
        TokenStorage(driver.app).apply { accessToken = "expired"; refreshToken = "expired" }
        // Sending makes an authorised request with the refused tokens; the test expects sign-in
        // again and an empty cache.
        compose.onNodeWithText("Сообщение").performTextInput("ещё одно")
        compose.onNodeWithContentDescription("Отправить").performClick()
        waitForText("Получить код")
        driver.await { cachedTexts() == 0 }
    }

    @Test
    fun cloudPasswordAskedAfterTheCodeAndTheRightOneRestoresTheKeyBackup() {
        val email = "secret@mail.test"
        val account = Account(email)
        // The backup is prepared over REST: a fresh salt, keys derived from the password, the
        // account's keys sealed with the backup key.
        val salt = CloudPassword.newSalt()
        val derived = CloudPassword.derive("right pass", salt)
        // The password is set first; the migrate call then stores the auth key, the salt and the
        // sealed backup.
        account.call("POST", "/api/password", JSONObject().put("password", "right pass"))
        account.call("POST", "/api/password/migrate", JSONObject().put("password", "right pass").put("authKey", derived.authKeyHex)
            .put("salt", salt).put("encryptedKeyBackup", CloudPassword.sealBackup(derived.backupKey, salt, account.keys)))

        launch()
        waitForText("Получить код")
        compose.onNodeWithText("E-mail").performTextReplacement(email)
        compose.onNodeWithText("Получить код").performClick()
        waitForText("Код подтверждения")
        compose.onNodeWithText("Код").performTextInput(Backend.server.mailbox.getValue(email).last())
        compose.onNodeWithText("Подтвердить").performClick()
        // Because this account has a cloud password, a correct code leads to the password prompt
        // instead of the chat list.
        waitForText("Облачный пароль")
        compose.onNodeWithText("Пароль").performTextInput("wrong pass")
        compose.onNodeWithText("Войти").performClick()
        waitForText("Неверный пароль")

        compose.onNodeWithText("Пароль").performTextReplacement("right pass")
        compose.onNodeWithText("Войти").performClick()
        waitForText("Чаты")
        // The keys stored on the device for account.id after sign-in must equal the ones sealed
        // into the backup.
        assertEquals(account.keys, PrivateKeyStorage(driver.app).loadKeys(account.id))
    }

    companion object {
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
