/*
 * Wraps the email sign-in API: it sends and verifies an OTP code, checks whether an account needs
 * a password, verifies that password, and stores or clears session tokens through TokenStorage.
 * verifyPassword makes two server calls in order: first checkPasswordRequired to learn the scheme
 * and salt, then verifyPassword with either a derived key or the plain password. Verifying does
 * not log the user in: callers must pass the AuthResponse to saveSession.
 */
package com.talririx.org.data.repository

import android.util.Log
import com.talririx.org.crypto.CloudPassword
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.AuthResponse
import com.talririx.org.data.api.dto.PasswordCheckResponse
import com.talririx.org.data.api.dto.PasswordVerifyResponse
import com.talririx.org.data.api.dto.SendOtpRequest
import com.talririx.org.data.api.dto.SimpleResponse
import com.talririx.org.data.api.dto.VerifyOtpRequest
import com.talririx.org.data.api.dto.VerifyPasswordRequest
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.UserPreferences
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthRepository @Inject constructor(
    private val apiService: ApiService,
    private val tokenStorage: TokenStorage,
    private val userPreferences: UserPreferences
) {
    suspend fun sendOtp(email: String): SimpleResponse {
        return apiService.sendEmailOtp(SendOtpRequest(email))
    }

    suspend fun verifyOtp(email: String, code: String): AuthResponse {
        val response = apiService.verifyEmailOtp(VerifyOtpRequest(email, code))
        // Runs only when verifyEmailOtp returns normally. A thrown error skips saving the email
        // and propagates to the caller.
        userPreferences.setLastEmail(email)
        return response
    }

    suspend fun checkPasswordRequired(email: String): PasswordCheckResponse {
        return apiService.checkPasswordRequired(email)
    }

    suspend fun verifyPassword(email: String, password: String): PasswordVerifyResponse {
        // Сначала узнаём salt/authVersion через check-required, затем хэшируем.
        val required = try { apiService.checkPasswordRequired(email) } catch (e: Exception) {
            Log.w("Talririx", "🔑 Не удалось узнать схему пароля: ${e.message}"); throw e
        }
        // The derived hex key is sent only when authVersion is 2 or higher and the salt is
        // non-blank. For example, authVersion 2 with a blank salt still takes the plain-password
        // branch.
        val request = if (required.authVersion >= 2 && !required.salt.isNullOrBlank()) {
            val hex = CloudPassword.derive(password, required.salt).authKeyHex
            VerifyPasswordRequest(email = email, authKey = hex)
        } else {
            // Legacy — открытый пароль.
            VerifyPasswordRequest(email = email, password = password)
        }
        return apiService.verifyPassword(request)
    }

    /**
     * Stores the access token, refresh token and user id. isLoggedIn reads this same storage and
     * logout clears it.
     */
    fun saveSession(authResponse: AuthResponse) {
        tokenStorage.saveSession(
            accessToken = authResponse.tokens.access,
            refreshToken = authResponse.tokens.refresh,
            userId = authResponse.user.id
        )
    }

    fun isLoggedIn(): Boolean = tokenStorage.isLoggedIn()

    fun logout() = tokenStorage.clear()
}
