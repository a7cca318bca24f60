/*
 * Builds a real ApiService from the NetworkModule factories against a MockWebServer and checks
 * what happens when a request gets a 401. In one case the client refreshes through the separate
 * refresh Retrofit and retries with the new access token. In the other case the refresh is
 * refused, so the session is cleared and a forced logout is signalled. Each test queues responses
 * in the order the client will ask for them, then reads the recorded requests back in that same
 * order. The session saved in setUp is the starting state for both tests.
 */
package com.talririx.org.data.api.interceptors

import com.talririx.org.core.AuthEventBus
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.di.NetworkModule_ProvideApiServiceFactory
import com.talririx.org.di.NetworkModule_ProvideLoggingInterceptorFactory
import com.talririx.org.di.NetworkModule_ProvideMoshiFactory
import com.talririx.org.di.NetworkModule_ProvideOkHttpClientFactory
import com.talririx.org.di.NetworkModule_ProvideRefreshOkHttpClientFactory
import com.talririx.org.di.NetworkModule_ProvideRefreshRetrofitFactory
import com.talririx.org.di.NetworkModule_ProvideRetrofitFactory
import java.net.InetAddress
import javax.inject.Provider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.HttpException
import stubs.keystore.AndroidKeyStoreStandIn

/** The main client and the refresh client wired as the Hilt graph wires them, against a local server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TokenAuthenticatorTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and response
     * queue.
     */
    private val server = MockWebServer()
    private lateinit var tokenStorage: TokenStorage
    private val authEventBus = AuthEventBus()
    private lateinit var api: ApiService

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        // Port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // This must be set before the Retrofit providers below are called, because that is when
        // the base URL is taken.
        System.setProperty("talririx.baseUrl", server.url("/").toString())
        val context = RuntimeEnvironment.getApplication()
        tokenStorage = TokenStorage(context)
        val logging = NetworkModule_ProvideLoggingInterceptorFactory.provideLoggingInterceptor()
        val moshi = NetworkModule_ProvideMoshiFactory.provideMoshi()
        // The refresh client gets only the logging interceptor, with no AuthInterceptor or
        // authenticator. This is why the refresh request is expected to carry no Authorization
        // header.
        val refreshRetrofit = NetworkModule_ProvideRefreshRetrofitFactory.provideRefreshRetrofit(
            NetworkModule_ProvideRefreshOkHttpClientFactory.provideRefreshOkHttpClient(logging), moshi
        )
        val client = NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(
            logging,
            AuthInterceptor(tokenStorage),
            ClientInfoInterceptor(UserPreferences(context)),
            TokenAuthenticator(tokenStorage, authEventBus, Provider { refreshRetrofit }),
        )
        api = NetworkModule_ProvideApiServiceFactory.provideApiService(
            NetworkModule_ProvideRetrofitFactory.provideRetrofit(client, moshi)
        )
        // Both tests start signed in with this access/refresh pair, and the first request is
        // expected to carry "old-access".
        tokenStorage.saveSession(accessToken = "old-access", refreshToken = "refresh-1", userId = "u1")
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty("talririx.baseUrl")
    }

    @Test
    fun expiredTokenIsRefreshedAndTheRequestRetriedWithTheNewOne() {
        // Queued in call order: the 401 for the first getMe, then the refresh answer, then the
        // retried getMe.
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(json("""{"success":true,"tokens":{"access":"new-access"}}"""))
        server.enqueue(json("""{"success":true,"user":{"_id":"u1","name":"Ann"}}"""))

        val me = runBlocking { api.getMe() }

        assertEquals("Ann", me.user.name)
        val first = server.takeRequest()
        assertEquals("/api/users/me", first.path)
        assertEquals("Bearer old-access", first.getHeader("Authorization"))
        val refresh = server.takeRequest()
        assertEquals("/api/auth/refresh", refresh.path)
        assertNull(refresh.getHeader("Authorization"))
        // The stored refresh token goes in the JSON body, not in a header.
        assertTrue(refresh.body.readUtf8().contains("\"refreshToken\":\"refresh-1\""))
        val retry = server.takeRequest()
        assertEquals("/api/users/me", retry.path)
        assertEquals("Bearer new-access", retry.getHeader("Authorization"))
        assertEquals("new-access", tokenStorage.accessToken)
        // The refresh answer carried only an access token, so the stored refresh token stays
        // "refresh-1".
        assertEquals("refresh-1", tokenStorage.refreshToken)
    }

    @Test
    fun refusedRefreshClearsTheSessionAndForcesLogout() {
        server.enqueue(MockResponse().setResponseCode(401))
        // The refresh itself is refused, so there is nothing to retry with.
        server.enqueue(json("""{"success":false,"message":"refresh token revoked"}""").setResponseCode(401))

        runBlocking {
            // UNDISPATCHED starts collecting at once, before getMe runs, so the logout event
            // cannot be emitted before anyone is listening.
            val logout = async(start = CoroutineStart.UNDISPATCHED) { authEventBus.forceLogout.first() }
            val error = runCatching { api.getMe() }.exceptionOrNull()
            // The original 401 reaches the caller as a Retrofit HttpException.
            assertEquals(401, (error as HttpException).code())
            withTimeout(5_000) { logout.await() }
        }

        // Exactly two requests: the failed call and the refresh, with no retry after the refused
        // refresh.
        assertEquals(2, server.requestCount)
        server.takeRequest()
        assertEquals("/api/auth/refresh", server.takeRequest().path)
        assertFalse(tokenStorage.isLoggedIn())
        assertNull(tokenStorage.accessToken)
        assertNull(tokenStorage.refreshToken)
    }

    /**
     * Builds a MockResponse with a JSON content type, which Moshi's converter is given to parse.
     */
    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)
}
