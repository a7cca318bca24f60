package com.talririx.org.data.api.interceptors

import com.talririx.org.data.local.UserPreferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds X-Client / X-App-Version / X-Device-Id headers to every request.
 *
 * The device id comes from UserPreferences and is cached after the first
 * successful lookup.
 */
@Singleton
class ClientInfoInterceptor @Inject constructor(
    private val userPreferences: UserPreferences
) : Interceptor {

    @Volatile private var cachedDeviceId: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        // runBlocking stalls the OkHttp thread until the preference lookup returns; caching keeps
        // that to the first successful call.
        val deviceId = cachedDeviceId
            ?: runCatching { runBlocking { userPreferences.getOrCreateDeviceId() } }.getOrNull()?.also {
                cachedDeviceId = it
            }

        // header() replaces any existing value for these names, unlike addHeader.
        val request = chain.request().newBuilder()
            .apply { if (!deviceId.isNullOrBlank()) header("X-Device-Id", deviceId) }
            .header("X-App-Version", "1.9+13+3e6849e")
            .header("X-Client", "android")
            .build()

        return chain.proceed(request)
    }
}
