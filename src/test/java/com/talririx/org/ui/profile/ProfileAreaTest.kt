package com.talririx.org.ui.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import android.text.format.Formatter
import androidx.test.core.app.ApplicationProvider
import com.talririx.org.core.AuthEventBus
import com.talririx.org.crypto.DecryptedCacheCipher
import com.talririx.org.data.api.interceptors.AuthInterceptor
import com.talririx.org.data.api.interceptors.ClientInfoInterceptor
import com.talririx.org.data.api.interceptors.TokenAuthenticator
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.repository.AuthRepository
import com.talririx.org.data.repository.BlockedUsersRepository
import com.talririx.org.data.repository.ChatRepository
import com.talririx.org.data.repository.CloudPasswordRepository
import com.talririx.org.data.repository.DataStorageRepository
import com.talririx.org.data.repository.DecryptedCacheRepository
import com.talririx.org.data.repository.SessionsRepository
import com.talririx.org.data.repository.UserRepository
import com.talririx.org.di.NetworkModule
import com.talririx.org.di.StorageModule
import com.talririx.org.ui.theme.TalririxDarkColors
import com.talririx.org.ui.theme.TalririxTheme
import com.talririx.org.core.toFullUrl
import java.io.File
import java.net.URL
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StubServer

/**
 * The settings jobs of the profile area, each on its screen over its view model, built with the
 * committed factory's constructor over the repositories as the Hilt graph builds them, against the
 * server stand-in. What was saved is read back from the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProfileAreaTest {

    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer
    private val tokens by lazy { TokenStorage(context) }
    private val prefs by lazy { UserPreferences(context) }
    private val api by lazy {
        val logging = NetworkModule.provideLoggingInterceptor()
        val moshi = NetworkModule.provideMoshi()
        val refresh = NetworkModule.provideRefreshRetrofit(NetworkModule.provideRefreshOkHttpClient(logging), moshi)
        val client = NetworkModule.provideOkHttpClient(
            logging, AuthInterceptor(tokens), ClientInfoInterceptor(prefs), TokenAuthenticator(tokens, AuthEventBus(), Provider { refresh }),
        )
        NetworkModule.provideApiService(NetworkModule.provideRetrofit(client, moshi))
    }
    private val users by lazy { UserRepository(api) }
    private val db by lazy { StorageModule.provideAppDatabase(context) }

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        server = StubServer.start()
        System.setProperty("talririx.baseUrl", server.baseUrl)
    }

    @After
    fun tearDown() {
        System.clearProperty("talririx.baseUrl")
        server.stop()
    }

    private fun signIn(email: String): String = runBlocking {
        val auth = AuthRepository(api, tokens, prefs)
        auth.sendOtp(email)
        val response = auth.verifyOtp(email, server.mailbox.getValue(email).last())
        auth.saveSession(response)
        response.user.id
    }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Waits with the main looper running, so the view models' coroutines go on. */
    private fun waitFor(condition: suspend () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); runBlocking { condition() } }

    private fun profileScreen() = compose.setContent {
        ProfileScreen({}, {}, {}, {}, {}, {}, {}, {}, {}, viewModel = ProfileViewModel(users, context))
    }

    @Test
    fun profileEditedAndSavedOnTheServerAndAnEmptyNameRefused() {
        signIn("ann@example.test")
        profileScreen()
        waitForText("Изменить профиль")
        compose.onNodeWithText("Изменить профиль").performClick()
        compose.onNodeWithText("Имя").performTextReplacement("   ")
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("Имя не может быть пустым")

        compose.onNodeWithText("Имя").performTextReplacement("Анна Смирнова")
        compose.onNodeWithText("Имя пользователя").performTextReplacement("@anna")
        compose.onNodeWithText("О себе").performTextReplacement("Люблю чай")
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("@anna")
        val me = runBlocking { users.getMe() }
        assertEquals(listOf("Анна Смирнова", "anna", "Люблю чай"), listOf(me.name, me.username, me.bio))
    }

    @Test
    fun avatarPickedCroppedAndUploaded() {
        signIn("ann@example.test")
        val picked = File(context.cacheDir, "picked.jpg").apply {
            outputStream().use { Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        profileScreen()
        waitForText("A")
        compose.onNodeWithText("A").performClick()
        val activity = shadowOf(compose.activity)
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        compose.waitUntil(10_000) { compose.onAllNodes(hasText("保存") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("保存").performClick()
        waitFor { users.getMe().avatar != null }
        val uploaded = URL(runBlocking { users.getMe().avatar }.toFullUrl()).readBytes()
        val bitmap = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.size)
        assertEquals(720 to 720, bitmap.width to bitmap.height)
        waitForText("Изменить профиль")
    }

    @Test
    fun privacyOptionChosenIsSavedAndShownOnThePrivacyPage() {
        signIn("ann@example.test")
        val cache = DecryptedCacheRepository(
            context, StorageModule.provideDecryptedMessageCacheDao(db), StorageModule.provideDecryptedMediaCacheDao(db), DecryptedCacheCipher(), prefs,
        )
        val vm = PrivacyViewModel(users, prefs, cache)
        var field by mutableStateOf<PrivacyField?>(null)
        compose.setContent {
            // As the privacy graph does: both pages share the one view model.
            when (val f = field) {
                null -> PrivacyScreen({}, { field = it }, {}, {}, {}, vm)
                else -> PrivacyOptionScreen(f, { field = null }, vm)
            }
        }
        waitForText(PrivacyField.DM.labelRu)
        compose.onNodeWithText(PrivacyField.DM.labelRu).performScrollTo().performClick()
        compose.onNodeWithText("Никто").performClick()
        compose.onNodeWithText("Сохранить").performClick()

        waitFor { users.getMe().privacy?.dm == "nobody" }
        waitForText(PrivacyField.DM.labelRu)
        compose.onNodeWithText("Никто").assertExists()
    }

    @Test
    fun sessionsListShowsTwoSessionsAndTerminatesTheOther() {
        signIn("ann@example.test")
        signIn("ann@example.test")
        val sessions = SessionsRepository(api)
        compose.setContent { SessionsScreen(onBack = {}, viewModel = SessionsViewModel(sessions)) }
        waitForText("ЭТО УСТРОЙСТВО")
        compose.onNodeWithText("АКТИВНЫЕ СЕАНСЫ").assertExists()

        compose.onNodeWithContentDescription("Завершить сеанс").performClick()
        compose.onNodeWithText("Завершить").performClick()
        waitForText("Других активных сеансов нет")
        assertEquals(listOf(true), runBlocking { sessions.getSessions().map { it.isCurrent } })
    }

    @Test
    fun blockedUserListedAndUnblocked() {
        val bobId = signIn("bob@example.test")
        runBlocking { users.updateProfile(name = "Боб Быстров", username = "bob", bio = null) }
        signIn("ann@example.test")
        runBlocking { users.toggleBlock(bobId) }
        val blocked = BlockedUsersRepository(api)
        compose.setContent { BlockedUsersScreen(onBack = {}, viewModel = BlockedUsersViewModel(blocked)) }
        waitForText("Боб Быстров")
        compose.onNodeWithText("@bob").assertExists()

        compose.onNodeWithText("Разблокировать").performClick()
        waitForText("Вы никого не заблокировали")
        assertEquals(emptyList<Any>(), runBlocking { blocked.getBlocked() })
    }

    @Test
    fun cloudPasswordSetThenChangedOnlyWithTheRightCurrentPassword() {
        signIn("ann@example.test")
        val repo = CloudPasswordRepository(api)
        var opened by mutableIntStateOf(0)
        var backs = 0
        compose.setContent {
            // Each opening of the screen gets a fresh view model, as a new back stack entry would.
            key(opened) { CloudPasswordScreen(onBack = { backs++ }, viewModel = remember { CloudPasswordViewModel(repo) }) }
        }
        fun type(label: String, value: String) = compose.onNodeWithText(label).performTextReplacement(value)

        waitForText("Облачный пароль")
        type("Новый пароль", "Secret123"); type("Повторите пароль", "Secret123"); type("Подсказка", "кот")
        compose.onNodeWithText("Сохранить").performClick()
        waitFor { backs == 1 }
        assertTrue(runBlocking { repo.getStatus().enabled })

        opened++
        waitForText("Изменить пароль")
        type("Текущий пароль", "Wrong1234"); type("Новый пароль", "Better456"); type("Повторите пароль", "Better456")
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("Неверный текущий пароль")
        assertEquals(1, backs)

        type("Текущий пароль", "Secret123")
        compose.onNodeWithText("Сохранить").performClick()
        waitFor { backs == 2 }
        val auth = AuthRepository(api, tokens, prefs)
        assertTrue(runBlocking { auth.verifyPassword("ann@example.test", "Better456").success })
        assertFalse(runBlocking { auth.verifyPassword("ann@example.test", "Secret123").success })
    }

    @Test
    fun notificationSwitchIsSavedOnTheServer() {
        signIn("ann@example.test")
        compose.setContent { NotificationsScreen(onBack = {}, viewModel = NotificationsViewModel(users)) }
        waitForText(NotificationField.MISSED_CALLS.labelRu)
        compose.onNodeWithText(NotificationField.MISSED_CALLS.labelRu).performScrollTo().performClick()
        waitFor { users.getMe().notifications?.missedCalls == false }
        assertTrue(runBlocking { users.getMe().notifications!!.sound })
    }

    @Test
    fun dataAndStorageShowsTheCacheSizeAndClearsIt() {
        val cached = File(context.cacheDir, "image_cache/a.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(30_000)) }
        val repo = DataStorageRepository(context, StorageModule.provideDecryptedMediaCacheDao(db), prefs)
        compose.setContent { DataStorageScreen(onBack = {}, viewModel = DataStorageViewModel(repo)) }
        waitForText(Formatter.formatShortFileSize(context, 30_000))

        compose.onNodeWithText("Очистить кэш").performClick()
        waitFor { !cached.exists() }
        waitForText(Formatter.formatShortFileSize(context, 0))
    }

    @Test
    fun darkThemeChosenInAppearanceRecoloursTheApp() {
        var background = Color.Unspecified
        compose.setContent {
            // As MainActivity reads the preference into TalririxTheme.
            val theme by prefs.theme.collectAsState(initial = UserPreferences.THEME_SYSTEM)
            TalririxTheme(darkTheme = theme == UserPreferences.THEME_DARK) {
                background = MaterialTheme.colorScheme.background
                AppearanceScreen(onBack = {}, viewModel = AppearanceViewModel(prefs))
            }
        }
        compose.onNodeWithText("Тёмная").performClick()
        waitFor { background == TalririxDarkColors.background }
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheSupportChat() {
        signIn("ann@example.test")
        val chats = ChatRepository(api)
        val opened = mutableListOf<String>()
        compose.setContent { AboutScreen(onBack = {}, onOpenChat = { id, _, _, _ -> opened += id }, onError = {}, viewModel = AboutViewModel(chats)) }
        compose.onNodeWithText("1.9").assertExists()

        compose.onNodeWithText("Contact support").performClick()
        waitFor { opened.isNotEmpty() }
        assertEquals(listOf(runBlocking { chats.getSupportChat().id }), opened)
    }
}
