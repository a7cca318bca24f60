/*
 * Wires the network stack from NetworkModule by hand, signs a user in by OTP against StubServer,
 * and then calls UpdateManager.checkForUpdate against updates the server publishes, reading each
 * result from state. setUp sets the base-URL system property before any client is built. tearDown
 * clears it and stops the server, so each test gets a fresh server while UserPreferences keeps its
 * data from one test to the next.
 */
package com.talririx.org.data.update

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.talririx.org.BuildConfig
import com.talririx.org.core.AuthEventBus
import com.talririx.org.data.api.interceptors.AuthInterceptor
import com.talririx.org.data.api.interceptors.ClientInfoInterceptor
import com.talririx.org.data.api.interceptors.TokenAuthenticator
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.repository.AuthRepository
import com.talririx.org.data.repository.UpdateRepository
import com.talririx.org.di.NetworkModule
import java.io.File
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StubServer

/**
 * The update check against the server stand-in's published update, with UpdateManager built as
 * the Hilt graph builds it: only a version newer than the running build is offered, a snooze holds
 * it back unless it is mandatory, and an APK not signed like the installed app is not installed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UpdateManagerTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer
    private lateinit var updates: UpdateManager
    /**
     * Plain text bytes rather than a package, so the file carries no signature at all.
     */
    private val apk = "not signed by the app's key".toByteArray()

    @Before
    fun setUp() = runBlocking {
        AndroidKeyStoreStandIn.install()
        server = StubServer.start()
        // Set before any client below is built; tearDown clears it so later tests in the same JVM
        // do not inherit this server's address.
        System.setProperty("talririx.baseUrl", server.baseUrl)
        val tokenStorage = TokenStorage(context)
        val prefs = UserPreferences(context)
        val logging = NetworkModule.provideLoggingInterceptor()
        val moshi = NetworkModule.provideMoshi()
        // A separate Retrofit on its own client for token refresh. It is handed to
        // TokenAuthenticator through a Provider, so it is only fetched when asked for.
        val refreshRetrofit = NetworkModule.provideRefreshRetrofit(NetworkModule.provideRefreshOkHttpClient(logging), moshi)
        val client = NetworkModule.provideOkHttpClient(
            logging, AuthInterceptor(tokenStorage), ClientInfoInterceptor(prefs),
            TokenAuthenticator(tokenStorage, AuthEventBus(), Provider { refreshRetrofit }),
        )
        val api = NetworkModule.provideApiService(NetworkModule.provideRetrofit(client, moshi))
        val auth = AuthRepository(api, tokenStorage, prefs)
        auth.sendOtp("alice@example.test")
        // Uses the last code in the mailbox for that address, the one sendOtp just caused;
        // getValue throws if no mail arrived.
        auth.saveSession(auth.verifyOtp("alice@example.test", server.mailbox.getValue("alice@example.test").last()))
        updates = UpdateManager(context, UpdateRepository(api), prefs)
    }

    @After
    fun tearDown() {
        System.clearProperty("talririx.baseUrl")
        server.stop()
    }

    @Test
    fun onlyANewerVersionIsOfferedAndASnoozeHoldsItBackUnlessMandatory() = runBlocking {
        // The same version code as the running build is not newer, so no banner is shown.
        server.publishUpdate("1.0", BuildConfig.VERSION_CODE, apk)
        updates.checkForUpdate()
        assertEquals(UpdateBannerState.Hidden, updates.state.value)

        server.publishUpdate("1.1", BuildConfig.VERSION_CODE + 1, apk, notes = "исправления")
        updates.checkForUpdate()
        val offered = updates.state.value as UpdateBannerState.Available
        // Infix to binds looser than +, so this is the pair "1.1" to (VERSION_CODE + 1), compared
        // with version to versionCode.
        assertEquals("1.1" to BuildConfig.VERSION_CODE + 1, offered.version to offered.versionCode)

        updates.snooze(offered.versionCode)
        updates.checkForUpdate()
        // The version is still newer, but it was snoozed, so the banner stays hidden.
        assertEquals(UpdateBannerState.Hidden, updates.state.value)
        server.publishUpdate("1.1", BuildConfig.VERSION_CODE + 1, apk, mandatory = true)
        updates.checkForUpdate()
        // Republished at the same code as mandatory, it is offered despite the snooze.
        assertEquals(true, (updates.state.value as UpdateBannerState.Available).mandatory)
    }

    @Test
    fun anApkNotSignedLikeTheInstalledAppIsNotInstalled() = runBlocking {
        // Above any version the other test snoozes (the preferences outlive a test).
        server.publishUpdate("1.2", BuildConfig.VERSION_CODE + 2, apk)
        updates.checkForUpdate()
        val offered = updates.state.value as UpdateBannerState.Available
        // Where startDownload's DownloadManager puts the APK served at the offered url.
        val file = File(context.externalCacheDir, "updates/talririx-${offered.version}.apk").apply { parentFile!!.mkdirs() }
        // Fetches the offered url with a plain OkHttpClient, without the app's interceptors, and
        // writes the body to the path the app expects.
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl + offered.url).build()).execute()
            .use { file.writeBytes(it.body!!.bytes()) }

        updates.install(file)

        // The unsigned file is refused: the banner goes back to hidden and no activity was
        // started.
        assertEquals(UpdateBannerState.Hidden, updates.state.value)
        assertNull(shadowOf(context).nextStartedActivity)
    }
}
