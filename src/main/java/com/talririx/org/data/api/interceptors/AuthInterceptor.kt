/*
 * Adds bearer authentication to outgoing OkHttp requests. If the path matches a public prefix, or
 * no access token is stored, the request is sent unchanged. The stored refresh token goes in its
 * own header only when an access token is attached.
 */
package com.talririx.org.data.api.interceptors

import com.talririx.org.data.local.TokenStorage
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Response

@Singleton
class AuthInterceptor @Inject constructor(
    private val tokenStorage: TokenStorage
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Public endpoints don't need JWT — just skip the header
        if (isPublicPath(request.url.encodedPath)) {
            return chain.proceed(request)
        }

        val accessToken = tokenStorage.accessToken
        // A null or blank token still sends the request, just without any auth headers.
        if (accessToken.isNullOrBlank()) return chain.proceed(request)

        val newRequest = request.newBuilder()
            .addHeader("Authorization", "Bearer $accessToken")
            .apply {
                // Send the refresh token as well whenever one is stored.
                tokenStorage.refreshToken
                    ?.takeIf { it.isNotBlank() }
                    ?.let { addHeader("X-Refresh-Token", it) }
            }
            .build()

        return chain.proceed(newRequest)
    }

    /**
     * Matches prefixes of the encoded path, so /api/password/reset- covers every path that starts
     * with it, and /api/landing/ covers everything below it.
     */
    private fun isPublicPath(path: String): Boolean =
        path.startsWith("/api/auth/send-email-otp") ||
        path.startsWith("/api/auth/verify-email-otp") ||
        path.startsWith("/api/auth/refresh") ||
        path.startsWith("/api/password/check") ||
        path.startsWith("/api/password/verify") ||
        path.startsWith("/api/password/reset-") ||
        path.startsWith("/api/health") ||
        path.startsWith("/api/landing/")
}
