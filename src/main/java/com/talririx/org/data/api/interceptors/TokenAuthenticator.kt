package com.talririx.org.data.api.interceptors

import android.util.Log
import com.talririx.org.core.AuthEventBus
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.RefreshTokenRequest
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.di.RefreshClient
import java.io.IOException
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import retrofit2.Retrofit

/**
 * Answers a 401 by refreshing the access token through the refresh client and retrying once with
 * the new token. When the server refuses the refresh, the session is cleared and a forced logout
 * is signalled; a network or server failure only fails the request.
 */
@Singleton
class TokenAuthenticator @Inject constructor(
    private val tokenStorage: TokenStorage,
    private val authEventBus: AuthEventBus,
    @RefreshClient private val refreshRetrofit: Provider<Retrofit>,
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val failedToken = response.request.header("Authorization")?.removePrefix("Bearer ")
            // Public requests carry no token: their 401 is an answer, not an expired session.
            ?: return null
        // A retried request that is refused again is given up.
        if (response.priorResponse != null) return null

        synchronized(this) {
            // Another request may have refreshed while this one waited.
            val current = tokenStorage.accessToken
            if (!current.isNullOrBlank() && current != failedToken) return withToken(response.request, current)

            val refresh = tokenStorage.refreshToken
            if (refresh.isNullOrBlank()) {
                forceLogout()
                return null
            }
            val reply = try {
                refreshRetrofit.get().create(ApiService::class.java)
                    .refreshTokenCall(RefreshTokenRequest(refreshToken = refresh))
                    .execute()
            } catch (e: IOException) {
                Log.w("Talririx", "TokenAuthenticator: refresh failed: ${e.message}")
                return null
            }
            // A server error says nothing about the refresh token: only that request fails.
            if (reply.code() >= 500) return null
            val newAccess = reply.body()?.tokens?.access
            if (!reply.isSuccessful || newAccess.isNullOrBlank()) {
                Log.w("Talririx", "TokenAuthenticator: refresh refused (${reply.code()}), logging out")
                forceLogout()
                return null
            }
            tokenStorage.accessToken = newAccess
            return withToken(response.request, newAccess)
        }
    }

    private fun withToken(request: Request, token: String): Request =
        request.newBuilder().header("Authorization", "Bearer $token").build()

    private fun forceLogout() {
        tokenStorage.clear()
        authEventBus.notifyForceLogoutAsync()
    }
}
