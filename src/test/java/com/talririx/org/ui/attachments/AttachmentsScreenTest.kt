package com.talririx.org.ui.attachments

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.talririx.org.Account
import com.talririx.org.AppDriver
import com.talririx.org.Backend
import com.talririx.org.comeBack
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A chat's attachments screen from MainActivity signed in against the server stand-in: chat header, contact profile, attachments. */
@RunWith(RobolectricTestRunner::class)
class AttachmentsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)

    /** Sends one file to [chatId] as a media message of [type], as the app's media upload does. */
    private fun Account.sendMedia(chatId: String, type: String, name: String, mime: String, bytes: ByteArray) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("chatId", chatId).addFormDataPart("type", type)
            .addFormDataPart("file", name, bytes.toRequestBody(mime.toMediaType())).build()
        val request = Request.Builder().url(Backend.server.baseUrl.trimEnd('/') + "/api/messages/media")
            .header("Authorization", "Bearer $token").post(body).build()
        OkHttpClient().newCall(request).execute().use { r -> check(r.isSuccessful) { r.body!!.string() } }
    }

    @Test
    fun listsPhotosAndFilesByTabAndGoToMessageOpensTheChatAtIt() {
        val (scenario, me) = driver.signIn("alice@mail.test")
        val bob = Account("bob@mail.test").publish()
        val chatId = bob.privateChatWith(me)
        bob.sendMedia(chatId, "image", "photo.jpg", "image/jpeg", ByteArray(64) { it.toByte() })
        bob.sendMedia(chatId, "file", "report.txt", "text/plain", "отчёт".toByteArray())
        (1..20).forEach { bob.sendEncrypted(chatId, me, "Сообщение $it") } // the file's message is far above the chat's end
        scenario.comeBack()
        driver.waitForText("Сообщение 20")

        compose.onNodeWithText("Сообщение 20").performClick()
        driver.waitForText("bob")
        compose.onNodeWithText("bob").performClick()
        driver.waitForText("Медиа, ссылки и файлы")
        compose.onNodeWithText("Медиа, ссылки и файлы").performScrollTo().performClick()
        driver.await { driver.shownDescription("photo.jpg") }
        assertFalse(driver.shown("report.txt"))
        compose.onNodeWithText("Файлы").performClick()
        driver.waitForText("report.txt")
        assertFalse(driver.shownDescription("photo.jpg"))

        compose.onNodeWithText("report.txt").performClick()
        compose.onNodeWithText("Перейти к сообщению").performClick()
        driver.waitForText("📎 report.txt")
        compose.onNodeWithText("📎 report.txt").assertIsDisplayed()
    }

    companion object {
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
