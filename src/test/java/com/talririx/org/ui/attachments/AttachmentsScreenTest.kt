/*
 * Signs in through AppDriver, has a second Account send a photo, a file and forty encrypted texts
 * into a private chat, then walks from the chat list through the chat header and the contact
 * profile to the attachments screen. It checks that each tab shows only its own kind. It also
 * checks that going to a message from the file opens the chat at that older message.
 */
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

    @Test
    fun listsPhotosAndFilesByTabAndGoToMessageOpensTheChatAtIt() {
        val (scenario, me) = driver.signIn("alice@mail.test")
        val bob = Account("bob@mail.test").publish()
        val chatId = bob.privateChatWith(me)
        bob.sendMedia(chatId, "image", "photo.jpg", "image/jpeg", ByteArray(64) { it.toByte() })
        bob.sendMedia(chatId, "file", "report.txt", "text/plain", "отчёт".toByteArray())
        (1..40).forEach { bob.sendEncrypted(chatId, me, "Сообщение $it") } // more than the chat's first page: the file's message is on an older one
        // Leaving and coming back reloads the chat list, so it shows the chat created after
        // sign-in.
        scenario.comeBack()
        driver.waitForText("Сообщение 40")

        compose.onNodeWithText("Сообщение 40").performClick()
        driver.waitForText("bob")
        compose.onNodeWithText("bob").performClick()
        driver.waitForText("Медиа, ссылки и файлы")
        compose.onNodeWithText("Медиа, ссылки и файлы").performScrollTo().performClick()
        // The photo is found by its content description, while the file is found by its text.
        driver.await { driver.shownDescription("photo.jpg") }
        assertFalse(driver.shown("report.txt"))
        compose.onNodeWithText("Файлы").performClick()
        driver.waitForText("report.txt")
        assertFalse(driver.shownDescription("photo.jpg"))

        compose.onNodeWithText("report.txt").performClick()
        compose.onNodeWithText("Перейти к сообщению").performClick()
        // Seeing the file's bubble means that going to the message loaded the older page holding
        // it.
        driver.waitForText("📎 report.txt")
        compose.onNodeWithText("📎 report.txt").assertIsDisplayed()
    }

    companion object {
        /**
         * One Backend serves every test in the class.
         */
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
