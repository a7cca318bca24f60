package com.talririx.org

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.talririx.org.crypto.CloudPassword
import com.talririx.org.crypto.StoredKeys
import com.talririx.org.crypto.toBase64
import com.talririx.org.data.local.PrivateKeyStorage
import com.talririx.org.data.local.TokenStorage
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/**
 * The app from MainActivity, through the real TalririxApplication and its Hilt graph, against the
 * server stand-in: sign-in as a new user would do it, log out, an account with a cloud password, an
 * open-chat intent.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun waitForText(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Enters [email] and then the mailed code on the sign-in screens. The e-mail field is replaced,
     * not typed into: the screen fills in the last e-mail used (UserPreferences' DataStore outlives
     * one test's application) unless the field was already edited.
     */
    private fun signIn(email: String) {
        waitForText("Получить код")
        compose.onNodeWithText("E-mail").performTextReplacement(email)
        compose.onNodeWithText("Получить код").performClick()
        waitForText("Код подтверждения")
        compose.onNodeWithText("Код").performTextInput(server.mailbox.getValue(email).last())
        compose.onNodeWithText("Подтвердить").performClick()
    }

    @Test
    fun newUserSignsInWithTheMailedCodeAndLogsOut() {
        launch()
        waitForText("Получить код")
        compose.onNodeWithText("E-mail").performTextReplacement("  ")
        compose.onNodeWithText("Получить код").performClick()
        waitForText("Введите e-mail")

        compose.onNodeWithText("E-mail").performTextReplacement("new@mail.test")
        compose.onNodeWithText("Получить код").performClick()
        waitForText("Код подтверждения")
        val code = server.mailbox.getValue("new@mail.test").last()
        compose.onNodeWithText("Код").performTextInput(if (code == "000000") "111111" else "000000")
        compose.onNodeWithText("Подтвердить").performClick()
        waitForText("Неверный код")

        compose.onNodeWithText("Код").performTextReplacement(code)
        compose.onNodeWithText("Подтвердить").performClick()
        waitForText("Чаты")

        compose.onNodeWithContentDescription("Меню").performClick()
        compose.onNodeWithText("Профиль").performClick()
        waitForText("Выйти")
        compose.onNodeWithText("Выйти").performScrollTo().performClick()
        waitForText("Получить код")
    }

    @Test
    fun launchedWithAStoredSessionShowsTheChatList() {
        val session = signInOverHttp("kept@mail.test")
        TokenStorage(ApplicationProvider.getApplicationContext())
            .saveSession(session.token("access"), session.token("refresh"), session.userId)
        launch()
        waitForText("Чаты")
    }

    @Test
    fun openChatIntentToTheRunningActivityOpensThatChat() {
        val activity = launch()
        signIn("reader@mail.test")
        waitForText("Чаты")
        val owner = signInOverHttp("owner@mail.test").token("access")
        val readerId = call("GET", "/api/users/search?q=reader%40mail.test", null, owner).getJSONArray("users").getJSONObject(0).getString("_id")
        val chatId = call("POST", "/api/chats", JSONObject().put("type", "private").put("participants", JSONArray().put(readerId)), owner)
            .getJSONObject("chat").getString("_id")

        activity.newIntent(Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("nav_action", "open_chat").putExtra("chatId", chatId).putExtra("chatTitle", "owner"))
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("Прикрепить файл").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun cloudPasswordAskedAfterTheCodeAndTheRightOneRestoresTheKeyBackup() {
        val email = "secret@mail.test"
        val session = signInOverHttp(email)
        val token = session.token("access")
        val keys = StoredKeys(ecKey().private.encoded.toBase64(), ecKey().public.encoded.toBase64(),
            ecKey().private.encoded.toBase64(), ecKey().public.encoded.toBase64())
        val salt = CloudPassword.newSalt()
        val derived = CloudPassword.derive("right pass", salt)
        call("POST", "/api/password", JSONObject().put("password", "right pass"), token)
        call("POST", "/api/password/migrate", JSONObject().put("password", "right pass").put("authKey", derived.authKeyHex)
            .put("salt", salt).put("encryptedKeyBackup", CloudPassword.sealBackup(derived.backupKey, salt, keys)), token)

        launch()
        signIn(email)
        waitForText("Облачный пароль")
        compose.onNodeWithText("Пароль").performTextInput("wrong pass")
        compose.onNodeWithText("Войти").performClick()
        waitForText("Неверный пароль")

        compose.onNodeWithText("Пароль").performTextReplacement("right pass")
        compose.onNodeWithText("Войти").performClick()
        waitForText("Чаты")
        assertEquals(keys, PrivateKeyStorage(ApplicationProvider.getApplicationContext()).loadKeys(session.userId))
    }

    private fun ecKey(): KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

    /** An account signed in over plain HTTP: the server's answer (user, tokens). */
    private fun signInOverHttp(email: String): JSONObject {
        call("POST", "/api/auth/send-email-otp", JSONObject().put("email", email))
        return call("POST", "/api/auth/verify-email-otp", JSONObject().put("email", email).put("code", server.mailbox.getValue(email).last()))
    }

    private val JSONObject.userId get() = getJSONObject("user").getString("_id")
    private fun JSONObject.token(name: String) = getJSONObject("tokens").getString(name)

    private fun call(method: String, path: String, body: JSONObject?, token: String? = null): JSONObject {
        val request = Request.Builder().url(server.baseUrl.trimEnd('/') + path)
            .apply { if (token != null) header("Authorization", "Bearer $token") }
            .method(method, body?.toString()?.toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().use { return JSONObject(it.body!!.string()) }
    }

    companion object {
        private lateinit var server: StubServer

        // Before the application starts: its network reads talririx.baseUrl when the graph is built.
        @JvmStatic @BeforeClass fun startServer() {
            server = StubServer.start()
            System.setProperty("talririx.baseUrl", server.baseUrl)
        }

        @JvmStatic @AfterClass fun stopServer() {
            System.clearProperty("talririx.baseUrl")
            server.stop()
        }
    }
}
