/*
 * Exercises the settings screens through MainActivity against the Backend server. Each test signs
 * an account in through AppDriver, walks from the chat list's menu to one screen, and changes
 * something. It then reads the result back over REST with the same Account, or checks what the
 * activity drew. tap waits for a text and scrolls to it unless told not to, type replaces a
 * field's text by its label, and me fetches the current user object from the server.
 */
package com.talririx.org.ui.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.text.format.Formatter
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextReplacement
import com.talririx.org.Account
import com.talririx.org.AppDriver
import com.talririx.org.Backend
import com.talririx.org.BuildConfig
import com.talririx.org.ui.theme.TalririxDarkColors
import java.io.File
import java.net.URL
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The profile area from MainActivity, signed in against the server stand-in: each job walked from
 * the chat list's menu through the settings screens; what was saved is read back from the server.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileAreaTest {
    /**
     * The rule launches no activity; driver.signIn does.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)

    /** Chat list → menu → Профиль: the settings page. */
    private fun openSettings() {
        compose.onNodeWithContentDescription("Меню").performClick()
        compose.onNodeWithText("Профиль").performClick()
        // Waits for the first entry of the settings page, so later taps find the page composed.
        driver.waitForText("Изменить профиль")
    }

    private fun tap(text: String, scroll: Boolean = true) {
        driver.waitForText(text)
        // Scrolling is turned off for nodes with no scrollable ancestor, on which performScrollTo
        // fails.
        compose.onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick()
    }

    private fun type(label: String, value: String) = compose.onNodeWithText(label).performTextReplacement(value)

    /**
     * Fetched fresh on each call, so a check sees what the server holds, not what the app shows.
     */
    private fun Account.me(): JSONObject = call("GET", "/api/users/me").getJSONObject("user")

    @Test
    fun profileEditedAndSavedOnTheServerAndAnEmptyNameRefused() {
        val (_, me) = driver.signIn("edit@mail.test")
        openSettings()
        tap("Изменить профиль")
        // A name of only spaces must be refused before anything is saved.
        type("Имя", "   ")
        tap("Сохранить", scroll = false)
        driver.waitForText("Имя не может быть пустым")

        type("Имя", "Анна Смирнова")
        type("Имя пользователя", "@anna")
        type("О себе", "Люблю чай")
        tap("Сохранить", scroll = false)
        // The username is shown with its @, while the server keeps it without, as the assertion
        // below expects.
        driver.waitForText("@anna")
        assertEquals(listOf("Анна Смирнова", "anna", "Люблю чай"), me.me().let { listOf(it.getString("name"), it.getString("username"), it.getString("bio")) })
    }

    @Test
    fun avatarPickedCroppedAndUploaded() {
        val (scenario, me) = driver.signIn("avatar@mail.test")
        // A 1200×800 JPEG, wider than tall, so it has to be cut square on the way to the upload.
        val picked = File(driver.app.cacheDir, "picked.jpg").apply {
            outputStream().use { Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        openSettings()
        tap("A", scroll = false)
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        }
        // Waits for an enabled node with that label, the sign that the cropping screen can be
        // confirmed.
        driver.await { compose.onAllNodes(hasText("保存") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // A pinch inside the crop circle, the first finger moving away from the resting second one,
        // zooms in as far as the zoom slider goes.
        val slider = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
        // Several roots can exist at once; the gesture goes to the one whose tree holds the
        // slider.
        compose.onAllNodes(isRoot()).filter(hasAnyDescendant(slider)).onFirst().performTouchInput {
            down(0, center - Offset(10f, 0f))
            down(1, center + Offset(10f, 0f))
            // 28 moves of 5 px widen the fingers' gap from 20 px to 160 px, an eightfold pinch,
            // beyond the slider's top value of 3.
            repeat(28) { moveBy(0, Offset(-5f, 0f)) }
            up(0)
            up(1)
        }
        // The slider's current value must sit at 3, within 0.01.
        assertEquals(3f, compose.onNode(slider).fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current, 0.01f)
        tap("保存", scroll = false)
        driver.await { !me.me().isNull("avatar") }
        // The avatar field is a path on the server; the base URL loses its trailing slash before
        // the two are joined.
        val uploaded = URL(Backend.server.baseUrl.trimEnd('/') + me.me().getString("avatar")).readBytes()
        val bitmap = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.size)
        // The stored image is 720×720 whatever the 1200×800 source was.
        assertEquals(720 to 720, bitmap.width to bitmap.height)
        driver.waitForText("Изменить профиль")
    }

    @Test
    fun privacyOptionChangedAndSaved() {
        val (_, me) = driver.signIn("privacy@mail.test")
        openSettings()
        tap("Конфиденциальность")
        // The row is found by the field's own Russian label.
        tap(PrivacyField.DM.labelRu)
        tap("Никто", scroll = false)
        tap("Сохранить", scroll = false)
        // The server must hold "nobody" for the dm option.
        driver.await { me.me().getJSONObject("privacy").getString("dm") == "nobody" }
        // After saving, the row shows the label and the chosen value in the same node.
        driver.await { compose.onAllNodes(hasText(PrivacyField.DM.labelRu) and hasText("Никто")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun sessionsListShowsTwoSessionsAndTerminatesOne() {
        // The account signed in by REST before the app did: the other session.
        val (_, me) = driver.signIn("sessions@mail.test")
        openSettings()
        tap("Конфиденциальность")
        tap("Активные сеансы")
        // This heading marks the current device's session; the other session is the account's REST
        // sign-in.
        driver.waitForText("ЭТО УСТРОЙСТВО")
        // Only one terminate button: the current session is not offered for ending.
        assertEquals(1, compose.onAllNodesWithContentDescription("Завершить сеанс").fetchSemanticsNodes().size)

        compose.onNodeWithContentDescription("Завершить сеанс").performClick()
        tap("Завершить", scroll = false)
        driver.waitForText("Других активных сеансов нет")
        // The REST session's token is now refused; check = false returns the 401 status instead of
        // failing.
        assertEquals(401, me.call("GET", "/api/users/me", check = false).getInt("status"))
    }

    @Test
    fun blockedUserListedAndUnblocked() {
        val (_, me) = driver.signIn("blocker@mail.test")
        val bob = Account("bob@mail.test")
        // Bob gets a name and username so the list can show both.
        bob.call("PUT", "/api/users/me", JSONObject().put("name", "Боб Быстров").put("username", "bob"))
        // Blocked over REST before the app opens the list.
        me.call("POST", "/api/users/${bob.id}/block")
        openSettings()
        tap("Конфиденциальность")
        tap("Заблокированные пользователи")
        driver.waitForText("Боб Быстров")
        assertTrue(driver.shown("@bob"))

        tap("Разблокировать", scroll = false)
        driver.waitForText("Вы никого не заблокировали")
        assertEquals(0, me.call("GET", "/api/users/me/blocked").getJSONArray("blockedUsers").length())
    }

    @Test
    fun cloudPasswordSetThenChangedOnlyWithTheRightCurrentPassword() {
        val (_, me) = driver.signIn("password@mail.test")
        // Checks a password over REST without a token, by e-mail, and returns the server's success
        // flag.
        fun verifies(password: String) = me.call("POST", "/api/password/verify",
            JSONObject().put("email", me.email).put("password", password), auth = false).getBoolean("success")
        openSettings()
        tap("Конфиденциальность")
        tap("Облачный пароль")
        driver.waitForText("Новый пароль")
        type("Новый пароль", "Secret123"); type("Повторите пароль", "Secret123"); type("Подсказка", "кот")
        tap("Сохранить")
        // Saving returns to the privacy page, recognised by its sessions entry.
        driver.waitForText("Активные сеансы")
        assertTrue(verifies("Secret123") && !verifies("Wrong1234"))

        tap("Облачный пароль")
        // Once a password exists, the screen also asks for the current one.
        driver.waitForText("Текущий пароль")
        type("Текущий пароль", "Wrong1234"); type("Новый пароль", "Better456"); type("Повторите пароль", "Better456")
        tap("Сохранить")
        driver.waitForText("Неверный текущий пароль")
        // A refused change leaves the old password in force.
        assertTrue(verifies("Secret123"))

        // Only the current-password field is corrected; the new and repeated fields still hold
        // Better456.
        type("Текущий пароль", "Secret123")
        tap("Сохранить")
        driver.waitForText("Активные сеансы")
        assertTrue(verifies("Better456") && !verifies("Secret123"))
    }

    @Test
    fun notificationSwitchSavedOnTheServer() {
        val (_, me) = driver.signIn("notify@mail.test")
        openSettings()
        tap("Уведомления")
        tap(NotificationField.MISSED_CALLS.labelRu)
        // One tap turns missedCalls off on the server while sound stays on.
        driver.await { !me.me().getJSONObject("notifications").getBoolean("missedCalls") }
        assertTrue(me.me().getJSONObject("notifications").getBoolean("sound"))
    }

    @Test
    fun dataAndStorageShowsTheCacheSizeAndClearsIt() {
        driver.signIn("storage@mail.test")
        // 30000 bytes in an image_cache folder under the app's cache dir, the size the screen
        // should report.
        val cached = File(driver.app.cacheDir, "image_cache/a.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(30_000)) }
        // Formatted the way Android formats short file sizes, so the exact text on screen can be
        // matched.
        val size = Formatter.formatShortFileSize(driver.app, 30_000)
        openSettings()
        tap("Данные и хранилище")
        driver.waitForText(size)

        tap("Очистить кэш")
        // Both the file and the size text must be gone.
        driver.await { !cached.exists() && !driver.shown(size) }
    }

    @Test
    fun darkThemeChosenInAppearanceRecoloursTheApp() {
        val (scenario, _) = driver.signIn("theme@mail.test")
        // The window as drawn, a pixel near its bottom: the screen's background.
        fun background(): Int {
            var pixel = 0
            scenario.onActivity { a ->
                val view = a.window.decorView
                // Draws the decor view into a bitmap and reads the pixel in the middle column,
                // four pixels above the bottom.
                pixel = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }.getPixel(view.width / 2, view.height - 4)
            }
            return pixel
        }
        openSettings()
        tap("Оформление")
        driver.waitForText("Тёмная")
        // Before choosing dark, the background must differ from the dark theme's colour, or the
        // later check would prove nothing.
        assertFalse(background() == TalririxDarkColors.background.toArgb())

        tap("Тёмная", scroll = false)
        driver.await { background() == TalririxDarkColors.background.toArgb() }
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheSupportChat() {
        val (_, me) = driver.signIn("about@mail.test")
        openSettings()
        tap("О приложении")
        driver.waitForText("Contact support")
        // The version from BuildConfig must appear on the about screen.
        assertTrue(driver.shown(BuildConfig.VERSION_NAME))

        tap("Contact support", scroll = false)
        driver.waitForText("Поддержка")
        // Opening support creates one chat, and it is the account's only chat.
        assertEquals(1, me.chats().size)
    }

    companion object {
        /**
         * One server for all tests of the class, started before the first and stopped after the
         * last.
         */
        @JvmStatic @BeforeClass fun start() = Backend.start()
        @JvmStatic @AfterClass fun stop() = Backend.stop()
    }
}
