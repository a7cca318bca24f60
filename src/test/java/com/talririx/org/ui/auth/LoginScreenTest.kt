/*
 * Renders LoginScreen on a LoginViewModel whose AuthRepository is built by hand from NetworkModule
 * and pointed at a local port with nothing listening. The test taps the button three times: with
 * an empty field, with a malformed address and with a complete one. It expects two validation
 * messages and then the connection error, and checks that onNavigateToOtp was never called.
 */
package com.talririx.org.ui.auth

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.talririx.org.core.AuthEventBus
import com.talririx.org.data.api.interceptors.AuthInterceptor
import com.talririx.org.data.api.interceptors.ClientInfoInterceptor
import com.talririx.org.data.api.interceptors.TokenAuthenticator
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.repository.AuthRepository
import com.talririx.org.di.NetworkModule
import com.talririx.org.ui.theme.TalririxTheme
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn

/**
 * Sign-in, first step, through the real LoginViewModel and AuthRepository wired as the Hilt graph
 * wires them (Retrofit on a 127.0.0.1 port where nothing listens).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoginScreenTest {

    @get:Rule val compose = createComposeRule()

    private fun viewModel(): LoginViewModel {
        // Binding port 0 gets a free ephemeral port from the OS. use closes the socket at once, so
        // connections to that port are refused.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("talririx.baseUrl", "http://127.0.0.1:$port/")
        AndroidKeyStoreStandIn.install()
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val tokens = TokenStorage(ctx)
        val prefs = UserPreferences(ctx)
        val logging = NetworkModule.provideLoggingInterceptor()
        val moshi = NetworkModule.provideMoshi()
        val refresh = NetworkModule.provideRefreshRetrofit(NetworkModule.provideRefreshOkHttpClient(logging), moshi)
        // The trailing lambda becomes TokenAuthenticator's Provider through SAM conversion, so the
        // refresh Retrofit is only fetched when the authenticator asks for it.
        val client = NetworkModule.provideOkHttpClient(
            logging, AuthInterceptor(tokens), ClientInfoInterceptor(prefs), TokenAuthenticator(tokens, AuthEventBus()) { refresh },
        )
        val api = NetworkModule.provideApiService(NetworkModule.provideRetrofit(client, moshi))
        runBlocking { prefs.clearAll() }  // a fresh install: no last e-mail filled in (the DataStore outlives a test)
        return LoginViewModel(AuthRepository(api, tokens, prefs), prefs)
    }

    @Test
    fun refusesEmptyOrMalformedEmailAndReportsAnUnreachableServer() {
        val sent = mutableListOf<String>()
        compose.setContent { TalririxTheme(darkTheme = false) { LoginScreen(onNavigateToOtp = { sent += it }, viewModel = viewModel()) } }

        // Tapping with the field empty shows the enter-e-mail message.
        compose.onNodeWithText("Получить код").performClick()
        compose.onNodeWithText("Введите e-mail").assertIsDisplayed()

        compose.onNodeWithText("E-mail").performTextInput("user@")
        compose.onNodeWithText("Получить код").performClick()
        compose.onNodeWithText("Некорректный e-mail").assertIsDisplayed()

        // The field is found by its current text. performTextInput inserts at the cursor, which is
        // at the end, so the domain is appended to what is already there.
        compose.onNodeWithText("user@").performTextInput("mail.test")
        compose.onNodeWithText("Получить код").performClick()
        // The complete address passes validation and the request then fails to connect; waitUntil
        // allows up to 10 000 ms for the message to appear.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Нет соединения с сервером").fetchSemanticsNodes().isNotEmpty() }
        // The screen never moved on to the code step.
        assertEquals(emptyList<String>(), sent)
    }
}
