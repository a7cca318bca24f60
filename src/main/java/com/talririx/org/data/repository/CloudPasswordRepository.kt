/*
 * Forwards cloud-password status, set and change requests to the API service. A null or blank hint
 * is sent as null, so an empty hint is never submitted.
 */
package com.talririx.org.data.repository

import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.ChangePasswordRequest
import com.talririx.org.data.api.dto.PasswordStatusResponse
import com.talririx.org.data.api.dto.SetPasswordRequest
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CloudPasswordRepository @Inject constructor(
    private val apiService: ApiService
) {
    suspend fun getStatus(): PasswordStatusResponse = apiService.getPasswordStatus()

    suspend fun setPassword(password: String, hint: String?) {
        // A hint made only of spaces, such as "  ", becomes null; any other hint is sent
        // unchanged, without trimming.
        apiService.setPassword(SetPasswordRequest(password, hint?.takeIf { it.isNotBlank() }))
    }

    suspend fun changePassword(oldPassword: String, newPassword: String, hint: String?) {
        apiService.changePassword(
            ChangePasswordRequest(oldPassword, newPassword, hint?.takeIf { it.isNotBlank() })
        )
    }
}
