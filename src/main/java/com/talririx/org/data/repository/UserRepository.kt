/*
 * Wraps the injected ApiService so callers get plain user data instead of response wrappers. Each
 * suspend method builds a request, awaits one API call and returns a single field of the response.
 * The class keeps no state besides the service, and no call depends on another having run first.
 * Some methods also shape their input first: blank profile text, image bytes for upload and short
 * search queries.
 */
package com.talririx.org.data.repository

import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.AvatarHistoryItemDto
import com.talririx.org.data.api.dto.NotificationsDto
import com.talririx.org.data.api.dto.PrivacyDto
import com.talririx.org.data.api.dto.PublicProfileDto
import com.talririx.org.data.api.dto.SearchUserDto
import com.talririx.org.data.api.dto.UpdateNotificationsRequest
import com.talririx.org.data.api.dto.UpdatePrivacyRequest
import com.talririx.org.data.api.dto.UpdateProfileRequest
import com.talririx.org.data.api.dto.UserDto

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class UserRepository @Inject constructor(
    private val apiService: ApiService
) {

    suspend fun getMe(): UserDto {
        val response = apiService.getMe()
        return response.user
    }

    suspend fun updateProfile(
        name: String,
        username: String?,
        bio: String?
    ): UserDto {
        // Blank or whitespace-only username and bio are sent as null rather than as text, while
        // name is passed through unchanged.
        val response = apiService.updateProfile(
            UpdateProfileRequest(
                name = name,
                username = username?.takeIf { it.isNotBlank() },
                bio = bio?.takeIf { it.isNotBlank() }
            )
        )
        return response.user
    }

    suspend fun updateNotifications(
        sound: Boolean? = null,
        vibration: Boolean? = null,
        preview: Boolean? = null,
        chats: Boolean? = null,
        groups: Boolean? = null,
        communities: Boolean? = null,
        publicChannels: Boolean? = null,
        events: Boolean? = null,
        eventRemind: Boolean? = null,
        calls: Boolean? = null,
        missedCalls: Boolean? = null
    ): NotificationsDto {
        // Every flag defaults to null, so a caller can name only the settings it changes and leave
        // the rest null in the request.
        val response = apiService.updateNotifications(
            UpdateNotificationsRequest(
                sound = sound,
                vibration = vibration,
                preview = preview,
                chats = chats,
                groups = groups,
                communities = communities,
                publicChannels = publicChannels,
                events = events,
                eventRemind = eventRemind,
                calls = calls,
                missedCalls = missedCalls
            )
        )
        return response.notifications
    }

    suspend fun updatePrivacy(
        onlineStatus: String? = null,
        avatar: String? = null,
        birthday: String? = null,
        bio: String? = null,
        username: String? = null,
        calls: String? = null,
        groups: String? = null,
        dm: String? = null
    ): PrivacyDto {
        // The privacy values are plain strings passed through as given, with no checking here, and
        // each defaults to null like the notification flags.
        val response = apiService.updatePrivacy(
            UpdatePrivacyRequest(
                onlineStatus = onlineStatus,
                avatar = avatar,
                birthday = birthday,
                bio = bio,
                username = username,
                calls = calls,
                groups = groups,
                dm = dm
            )
        )
        return response.privacy
    }

    suspend fun uploadAvatar(croppedBytes: ByteArray, originalBytes: ByteArray? = null): String {
        // The cropped bytes are always labelled image/jpeg and named avatar.jpg, whatever format
        // they actually hold.
        val croppedBody = croppedBytes.toRequestBody("image/jpeg".toMediaType())
        val croppedPart = MultipartBody.Part.createFormData("avatar", "avatar.jpg", croppedBody)
        // With no original bytes, originalPart is null and only the cropped part goes to the API.
        val originalPart = originalBytes?.let {
            MultipartBody.Part.createFormData("original", "original.jpg", it.toRequestBody("image/jpeg".toMediaType()))
        }
        val response = apiService.uploadAvatar(croppedPart, originalPart)
        return response.avatar
    }

    suspend fun searchUsers(query: String): List<SearchUserDto> {
        val q = query.trim()
        // Trimming happens before the length check, so "  a " becomes "a" (length 1) and returns
        // an empty list with no network call, while " ab" sends "ab".
        if (q.length < 2) return emptyList()
        val response = apiService.searchUsers(q)
        return response.users
    }

    suspend fun getUserProfile(userId: String): PublicProfileDto {
        return apiService.getUserProfile(userId).user
    }

    suspend fun getUserAvatars(userId: String): List<AvatarHistoryItemDto> {
        return apiService.getUserAvatars(userId).avatars
    }

    suspend fun toggleBlock(userId: String): Boolean =
        apiService.toggleBlock(userId).blocked

    suspend fun checkAdminEligible(): Boolean =
        try { apiService.checkAdminEligible().eligible } catch (_: Exception) { false }

    suspend fun createAdminEntryCode(): String =
        apiService.createAdminEntryCode().code
}
