package com.talririx.org.data.api

import com.talririx.org.data.api.dto.AddContactRequest
import com.talririx.org.data.api.dto.AddContactResponse
import com.talririx.org.data.api.dto.AddParticipantRequest
import com.talririx.org.data.api.dto.AddToCallRequest
import com.talririx.org.data.api.dto.AdminEligibleResponse
import com.talririx.org.data.api.dto.AdminEntryCodeResponse
import com.talririx.org.data.api.dto.AuthResponse
import com.talririx.org.data.api.dto.AvatarHistoryResponse
import com.talririx.org.data.api.dto.AvatarUploadResponse
import com.talririx.org.data.api.dto.BackfillGroupKeyRequest
import com.talririx.org.data.api.dto.BackfillGroupKeyResponse
import com.talririx.org.data.api.dto.BlockedUsersResponse
import com.talririx.org.data.api.dto.CallTokenResponse
import com.talririx.org.data.api.dto.ChangePasswordRequest
import com.talririx.org.data.api.dto.ChannelMessagesResponse
import com.talririx.org.data.api.dto.ChatsResponse
import com.talririx.org.data.api.dto.CommunityDetailResponse
import com.talririx.org.data.api.dto.ContactsResponse
import com.talririx.org.data.api.dto.CreateChatRequest
import com.talririx.org.data.api.dto.CreateChatResponse
import com.talririx.org.data.api.dto.CreateFolderRequest
import com.talririx.org.data.api.dto.CreateFolderResponse
import com.talririx.org.data.api.dto.CreateScheduledCallRequest
import com.talririx.org.data.api.dto.CreateScheduledCallResponse
import com.talririx.org.data.api.dto.DeleteMessageRequest
import com.talririx.org.data.api.dto.EditMessageRequest
import com.talririx.org.data.api.dto.EditMessageResponse
import com.talririx.org.data.api.dto.EndCallRequest
import com.talririx.org.data.api.dto.FolderItemRequest
import com.talririx.org.data.api.dto.FolderResponse
import com.talririx.org.data.api.dto.FoldersResponse
import com.talririx.org.data.api.dto.GroupKeyRotationRequest
import com.talririx.org.data.api.dto.KeyBackupResponse
import com.talririx.org.data.api.dto.MarkAllAsReadRequest
import com.talririx.org.data.api.dto.MarkAllReadRequest
import com.talririx.org.data.api.dto.MarkReadResponse
import com.talririx.org.data.api.dto.MeResponse
import com.talririx.org.data.api.dto.MessagesResponse
import com.talririx.org.data.api.dto.MigratePasswordRequest
import com.talririx.org.data.api.dto.MyCommunitiesResponse
import com.talririx.org.data.api.dto.PasswordCheckResponse
import com.talririx.org.data.api.dto.PasswordStatusResponse
import com.talririx.org.data.api.dto.PasswordVerifyResponse
import com.talririx.org.data.api.dto.PinMessageRequest
import com.talririx.org.data.api.dto.PinMessageResponse
import com.talririx.org.data.api.dto.PublicKeysResponse
import com.talririx.org.data.api.dto.PublicProfileResponse
import com.talririx.org.data.api.dto.RefreshTokenRequest
import com.talririx.org.data.api.dto.RefreshTokenResponse
import com.talririx.org.data.api.dto.RegisterDeviceRequest
import com.talririx.org.data.api.dto.RegisterDeviceResponse
import com.talririx.org.data.api.dto.SearchUsersResponse
import com.talririx.org.data.api.dto.SendChannelMessageRequest
import com.talririx.org.data.api.dto.SendMessageRequest
import com.talririx.org.data.api.dto.SendMessageResponse
import com.talririx.org.data.api.dto.SendOtpRequest
import com.talririx.org.data.api.dto.SessionsResponse
import com.talririx.org.data.api.dto.SetPasswordRequest
import com.talririx.org.data.api.dto.SetRoleRequest
import com.talririx.org.data.api.dto.SimpleResponse
import com.talririx.org.data.api.dto.ToggleBlockResponse
import com.talririx.org.data.api.dto.ToggleMuteResponse
import com.talririx.org.data.api.dto.TogglePinResponse
import com.talririx.org.data.api.dto.ToggleReactionRequest
import com.talririx.org.data.api.dto.ToggleReactionResponse
import com.talririx.org.data.api.dto.UnregisterDeviceRequest
import com.talririx.org.data.api.dto.UpdateCheckResponse
import com.talririx.org.data.api.dto.UpdateFolderRequest
import com.talririx.org.data.api.dto.UpdateGroupAvatarResponse
import com.talririx.org.data.api.dto.UpdateGroupRequest
import com.talririx.org.data.api.dto.UpdateNotificationsRequest
import com.talririx.org.data.api.dto.UpdateNotificationsResponse
import com.talririx.org.data.api.dto.UpdatePrivacyRequest
import com.talririx.org.data.api.dto.UpdatePrivacyResponse
import com.talririx.org.data.api.dto.UpdateProfileRequest
import com.talririx.org.data.api.dto.UpdateProfileResponse
import com.talririx.org.data.api.dto.UpdateScheduledCallRequest
import com.talririx.org.data.api.dto.UpdateScheduledCallResponse
import com.talririx.org.data.api.dto.VerifyOtpRequest
import com.talririx.org.data.api.dto.VerifyPasswordRequest
import com.talririx.org.data.api.dto.VoiceJoinResponse
import com.talririx.org.data.api.dto.VoiceTokenResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The app's REST API. Every path lies under /api; the auth and password paths that AuthInterceptor
 * lists as public go out without a token. Bodies and replies are JSON, uploads multipart.
 */
interface ApiService {

    // ── Auth (public) ──────────────────────────────────
    @POST("/api/auth/send-email-otp")
    suspend fun sendEmailOtp(@Body request: SendOtpRequest): SimpleResponse

    @POST("/api/auth/verify-email-otp")
    suspend fun verifyEmailOtp(@Body request: VerifyOtpRequest): AuthResponse

    @POST("/api/auth/refresh")
    suspend fun refreshToken(@Body request: RefreshTokenRequest): RefreshTokenResponse

    /** The same refresh as a blocking call, for OkHttp's authenticator thread. */
    @POST("/api/auth/refresh")
    fun refreshTokenCall(@Body request: RefreshTokenRequest): Call<RefreshTokenResponse>

    // ── Cloud password ─────────────────────────────────
    @GET("/api/password/check-required")
    suspend fun checkPasswordRequired(@Query("email") email: String): PasswordCheckResponse

    @POST("/api/password/verify")
    suspend fun verifyPassword(@Body request: VerifyPasswordRequest): PasswordVerifyResponse

    @GET("/api/password/status")
    suspend fun getPasswordStatus(): PasswordStatusResponse

    @POST("/api/password")
    suspend fun setPassword(@Body request: SetPasswordRequest): SimpleResponse

    @PUT("/api/password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): SimpleResponse

    @POST("/api/password/migrate")
    suspend fun migratePassword(@Body request: MigratePasswordRequest): SimpleResponse

    // ── Keys and devices ───────────────────────────────
    @GET("/api/keys/backup")
    suspend fun getKeyBackup(): KeyBackupResponse

    @GET("/api/users/{userId}/keys")
    suspend fun getPublicKeys(@Path("userId") userId: String): PublicKeysResponse

    @POST("/api/devices")
    suspend fun registerDevice(@Body request: RegisterDeviceRequest): RegisterDeviceResponse

    @HTTP(method = "DELETE", path = "/api/devices", hasBody = true)
    suspend fun unregisterDevice(@Body request: UnregisterDeviceRequest): SimpleResponse

    @POST("/api/chats/{chatId}/group-key/backfill")
    suspend fun backfillGroupKey(
        @Path("chatId") chatId: String,
        @Body request: BackfillGroupKeyRequest,
    ): BackfillGroupKeyResponse

    // ── Users, profile, settings ───────────────────────
    @GET("/api/users/me")
    suspend fun getMe(): MeResponse

    @PUT("/api/users/me")
    suspend fun updateProfile(@Body request: UpdateProfileRequest): UpdateProfileResponse

    @PUT("/api/users/me/notifications")
    suspend fun updateNotifications(@Body request: UpdateNotificationsRequest): UpdateNotificationsResponse

    @PUT("/api/users/me/privacy")
    suspend fun updatePrivacy(@Body request: UpdatePrivacyRequest): UpdatePrivacyResponse

    /** Parts "avatar" (the cropped image) and, optionally, "original". */
    @Multipart
    @POST("/api/users/me/avatar")
    suspend fun uploadAvatar(
        @Part avatar: MultipartBody.Part,
        @Part original: MultipartBody.Part?,
    ): AvatarUploadResponse

    @GET("/api/users/me/blocked")
    suspend fun getBlockedUsers(): BlockedUsersResponse

    @GET("/api/users/search")
    suspend fun searchUsers(@Query("q") q: String): SearchUsersResponse

    @GET("/api/users/{userId}")
    suspend fun getUserProfile(@Path("userId") userId: String): PublicProfileResponse

    @GET("/api/users/{userId}/avatars")
    suspend fun getUserAvatars(@Path("userId") userId: String): AvatarHistoryResponse

    /** Blocks or unblocks; the reply says which. */
    @POST("/api/users/{userId}/block")
    suspend fun toggleBlock(@Path("userId") userId: String): ToggleBlockResponse

    // ── Contacts ───────────────────────────────────────
    @GET("/api/contacts")
    suspend fun getContacts(): ContactsResponse

    @POST("/api/contacts/{targetUserId}")
    suspend fun addContact(
        @Path("targetUserId") targetUserId: String,
        @Body body: AddContactRequest,
    ): AddContactResponse

    @DELETE("/api/contacts/{userId}")
    suspend fun removeContact(@Path("userId") userId: String): SimpleResponse

    // ── Sessions ───────────────────────────────────────
    @GET("/api/sessions")
    suspend fun getSessions(): SessionsResponse

    @DELETE("/api/sessions/{key}")
    suspend fun terminateSession(@Path("key") key: String): SimpleResponse

    // ── Chats ──────────────────────────────────────────
    @GET("/api/chats")
    suspend fun getChats(): ChatsResponse

    @POST("/api/chats")
    suspend fun createChat(@Body request: CreateChatRequest): CreateChatResponse

    @GET("/api/support/chat")
    suspend fun getSupportChat(): CreateChatResponse

    @DELETE("/api/chats/{chatId}")
    suspend fun deleteChat(@Path("chatId") chatId: String): SimpleResponse

    @POST("/api/chats/{chatId}/pin")
    suspend fun togglePinChat(@Path("chatId") chatId: String): TogglePinResponse

    @POST("/api/chats/{chatId}/mute")
    suspend fun toggleMuteChat(@Path("chatId") chatId: String): ToggleMuteResponse

    @POST("/api/chats/{chatId}/unread")
    suspend fun markChatUnread(@Path("chatId") chatId: String): SimpleResponse

    /** Deletes the chat's messages, keeps the chat. */
    @DELETE("/api/chats/{chatId}/messages")
    suspend fun clearChatHistory(@Path("chatId") chatId: String): SimpleResponse

    /** Marks every message of the chat in the body read. */
    @POST("/api/messages/read-all")
    suspend fun markAllRead(@Body request: MarkAllReadRequest): MarkReadResponse

    /** The same endpoint as [markAllRead], called from the notification action. */
    @POST("/api/messages/read-all")
    suspend fun markAllAsRead(@Body request: MarkAllAsReadRequest): MarkReadResponse

    // ── Groups ─────────────────────────────────────────
    @PUT("/api/chats/{chatId}")
    suspend fun updateGroup(
        @Path("chatId") chatId: String,
        @Body request: UpdateGroupRequest,
    ): CreateChatResponse

    /** Part "avatar". */
    @Multipart
    @POST("/api/chats/{chatId}/avatar")
    suspend fun updateGroupAvatar(
        @Path("chatId") chatId: String,
        @Part avatar: MultipartBody.Part,
    ): UpdateGroupAvatarResponse

    @POST("/api/chats/{chatId}/participants")
    suspend fun addParticipant(
        @Path("chatId") chatId: String,
        @Body request: AddParticipantRequest,
    ): SimpleResponse

    @HTTP(method = "DELETE", path = "/api/chats/{chatId}/participants/{userId}", hasBody = true)
    suspend fun removeParticipant(
        @Path("chatId") chatId: String,
        @Path("userId") userId: String,
        @Body body: GroupKeyRotationRequest,
    ): SimpleResponse

    @PUT("/api/chats/{chatId}/participants/{userId}/role")
    suspend fun setParticipantRole(
        @Path("chatId") chatId: String,
        @Path("userId") userId: String,
        @Body request: SetRoleRequest,
    ): SimpleResponse

    @POST("/api/chats/{chatId}/leave")
    suspend fun leaveChat(
        @Path("chatId") chatId: String,
        @Body body: GroupKeyRotationRequest,
    ): SimpleResponse

    // ── Messages ───────────────────────────────────────
    /**
     * Newest first up to [limit]; [before] is the id of the oldest message already loaded,
     * [types] a comma-separated list of message types to keep.
     */
    @GET("/api/chats/{chatId}/messages")
    suspend fun getMessages(
        @Path("chatId") chatId: String,
        @Query("before") before: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("types") types: String? = null,
    ): MessagesResponse

    @POST("/api/messages")
    suspend fun sendMessage(@Body request: SendMessageRequest): SendMessageResponse

    @PUT("/api/messages/{messageId}")
    suspend fun editMessage(
        @Path("messageId") messageId: String,
        @Body request: EditMessageRequest,
    ): EditMessageResponse

    @HTTP(method = "DELETE", path = "/api/messages/{messageId}", hasBody = true)
    suspend fun deleteMessage(
        @Path("messageId") messageId: String,
        @Body request: DeleteMessageRequest,
    ): SimpleResponse

    @POST("/api/messages/{messageId}/reactions")
    suspend fun toggleReaction(
        @Path("messageId") messageId: String,
        @Body request: ToggleReactionRequest,
    ): ToggleReactionResponse

    @GET("/api/chats/{chatId}/pinned")
    suspend fun getPinnedMessages(@Path("chatId") chatId: String): PinMessageResponse

    /** action "pin" or "unpin"; the reply holds the chat's pinned messages after it. */
    @POST("/api/chats/{chatId}/pinned")
    suspend fun pinMessage(
        @Path("chatId") chatId: String,
        @Body request: PinMessageRequest,
    ): PinMessageResponse

    /**
     * A media message: one "file" part per file, named and typed as the original (the bytes
     * encrypted when "encrypted" is true); text parts chatId, type, text, encrypted, duration (ms),
     * waveform (comma-separated), forwardFrom. One file goes into media, several into mediaFiles.
     */
    @Multipart
    @POST("/api/messages/media")
    suspend fun sendMediaMessage(
        @Part files: List<MultipartBody.Part>,
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
    ): SendMessageResponse

    // ── Folders ────────────────────────────────────────
    @GET("/api/folders")
    suspend fun getFolders(): FoldersResponse

    @POST("/api/folders")
    suspend fun createFolder(@Body request: CreateFolderRequest): CreateFolderResponse

    @PUT("/api/folders/{folderId}")
    suspend fun updateFolder(
        @Path("folderId") folderId: String,
        @Body request: UpdateFolderRequest,
    ): FolderResponse

    @DELETE("/api/folders/{folderId}")
    suspend fun deleteFolder(@Path("folderId") folderId: String): SimpleResponse

    @POST("/api/folders/{folderId}/items")
    suspend fun addFolderItem(
        @Path("folderId") folderId: String,
        @Body request: FolderItemRequest,
    ): FolderResponse

    @DELETE("/api/folders/{folderId}/items/{chatId}")
    suspend fun removeFolderItem(
        @Path("folderId") folderId: String,
        @Path("chatId") chatId: String,
    ): SimpleResponse

    // ── Calls ──────────────────────────────────────────
    @GET("/api/calls/{chatId}/token")
    suspend fun getCallToken(@Path("chatId") chatId: String): CallTokenResponse

    @POST("/api/calls/{chatId}/invite")
    suspend fun inviteCall(@Path("chatId") chatId: String): SimpleResponse

    @POST("/api/calls/{chatId}/accept")
    suspend fun acceptCall(@Path("chatId") chatId: String): SimpleResponse

    @POST("/api/calls/{chatId}/decline")
    suspend fun declineInvite(@Path("chatId") chatId: String): SimpleResponse

    @POST("/api/calls/{chatId}/leave")
    suspend fun leaveCall(@Path("chatId") chatId: String): SimpleResponse

    @POST("/api/calls/{chatId}/end")
    suspend fun endCall(
        @Path("chatId") chatId: String,
        @Body request: EndCallRequest,
    ): SimpleResponse

    @POST("/api/calls/{chatId}/add")
    suspend fun addToCall(
        @Path("chatId") chatId: String,
        @Body request: AddToCallRequest,
    ): SimpleResponse

    @POST("/api/scheduled-calls")
    suspend fun createScheduledCall(@Body request: CreateScheduledCallRequest): CreateScheduledCallResponse

    @PUT("/api/scheduled-calls/{chatId}")
    suspend fun updateScheduledCall(
        @Path("chatId") chatId: String,
        @Body request: UpdateScheduledCallRequest,
    ): UpdateScheduledCallResponse

    // ── Communities ────────────────────────────────────
    @GET("/api/communities")
    suspend fun getMyCommunities(): MyCommunitiesResponse

    @GET("/api/communities/{communityId}")
    suspend fun getCommunity(@Path("communityId") communityId: String): CommunityDetailResponse

    @GET("/api/communities/{communityId}/channels/{channelId}/messages")
    suspend fun getChannelMessages(
        @Path("communityId") communityId: String,
        @Path("channelId") channelId: String,
    ): ChannelMessagesResponse

    @POST("/api/communities/{communityId}/channels/{channelId}/messages")
    suspend fun sendChannelMessage(
        @Path("communityId") communityId: String,
        @Path("channelId") channelId: String,
        @Body request: SendChannelMessageRequest,
    ): SendMessageResponse

    /** Parts "file", and optionally "text" and "replyTo". */
    @Multipart
    @POST("/api/communities/{communityId}/channels/{channelId}/messages/image")
    suspend fun sendChannelImage(
        @Path("communityId") communityId: String,
        @Path("channelId") channelId: String,
        @Part file: MultipartBody.Part,
        @Part("text") text: RequestBody?,
        @Part("replyTo") replyTo: RequestBody?,
    ): SendMessageResponse

    @Multipart
    @POST("/api/communities/{communityId}/channels/{channelId}/messages/video")
    suspend fun sendChannelVideo(
        @Path("communityId") communityId: String,
        @Path("channelId") channelId: String,
        @Part file: MultipartBody.Part,
        @Part("text") text: RequestBody?,
        @Part("replyTo") replyTo: RequestBody?,
    ): SendMessageResponse

    @Multipart
    @POST("/api/communities/{communityId}/channels/{channelId}/messages/file")
    suspend fun sendChannelFile(
        @Path("communityId") communityId: String,
        @Path("channelId") channelId: String,
        @Part file: MultipartBody.Part,
        @Part("text") text: RequestBody?,
        @Part("replyTo") replyTo: RequestBody?,
    ): SendMessageResponse

    @POST("/api/communities/{communityId}/channels/{channelId}/voice/join")
    suspend fun joinVoiceChannel(
        @Path("communityId") communityId: String,
        @Path("channelId") channelId: String,
    ): VoiceJoinResponse

    @GET("/api/communities/{communityId}/channels/{channelId}/voice/token")
    suspend fun getVoiceToken(
        @Path("communityId") communityId: String,
        @Path("channelId") channelId: String,
    ): VoiceTokenResponse

    @POST("/api/communities/{communityId}/channels/{channelId}/voice/leave")
    suspend fun leaveVoiceChannel(
        @Path("communityId") communityId: String,
        @Path("channelId") channelId: String,
    ): SimpleResponse

    // ── App ────────────────────────────────────────────
    @GET("/api/updates/android")
    suspend fun checkAndroidUpdate(): UpdateCheckResponse

    @GET("/api/admin/eligible")
    suspend fun checkAdminEligible(): AdminEligibleResponse

    @POST("/api/admin/entry-code")
    suspend fun createAdminEntryCode(): AdminEntryCodeResponse
}
