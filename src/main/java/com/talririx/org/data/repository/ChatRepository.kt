/*
 * Wraps API service calls for chats, chat folders and per-chat actions, and returns only the part
 * of each response that callers use. getChats is the one method that combines two requests: it
 * requires success from the chat list call, then appends the user's communities, converted into
 * chat entries by the private extension below. Folder names are trimmed before they are sent.
 */
package com.talririx.org.data.repository

import android.util.Log
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.CommunityDto
import com.talririx.org.data.api.dto.CreateChatRequest
import com.talririx.org.data.api.dto.CreateFolderRequest
import com.talririx.org.data.api.dto.FolderDto
import com.talririx.org.data.api.dto.FolderItemRequest
import com.talririx.org.data.api.dto.MarkAllReadRequest
import com.talririx.org.data.api.dto.UpdateFolderRequest
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One instance is shared through injection, and it holds no mutable state besides the API service
 * reference.
 */
@Singleton
class ChatRepository @Inject constructor(
    private val apiService: ApiService
) {

    /**
     * Загружает список чатов и список своих сообществ,
     * затем объединяет их в единый список.
     * Сообщества оборачиваются в ChatDto с type = "community".
     */
    suspend fun getChats(): List<ChatDto> {
        val chatsResp = apiService.getChats()
        // A false success flag becomes an exception, so callers see a failure rather than an empty
        // list, and communities are then not requested at all.
        if (!chatsResp.success) {
            throw IllegalStateException("Сервер вернул success=false")
        }
        val chats = chatsResp.chats

        // Сообщества подгружаем отдельно; при ошибке список чатов всё равно показываем.
        val myCommunities = try {
            apiService.getMyCommunities().communities
        } catch (e: Exception) {
            Log.w("Talririx", "getMyCommunities failed: ${e.message}")
            emptyList()
        }
        val communityChats = myCommunities.map { it.toChatDto() }

        // Chats keep the server order and communities follow them: 3 chats and 2 communities give
        // 5 entries, with the communities at indices 3 and 4.
        return chats + communityChats
    }

    /**
     * A community has no participants or message data, so it is shown as a chat with zero
     * unread messages that is never pinned. Its name and avatar are copied into the display
     * fields, and a missing description becomes an empty description.
     */
    private fun CommunityDto.toChatDto(): ChatDto = ChatDto(
        id            = id,
        type          = "community",
        name          = name,
        avatar        = avatar,
        description   = description ?: "",
        participants  = emptyList(),
        isPinned      = false,
        displayName   = name,
        displayAvatar = avatar,
        unreadCount   = 0
    )

    suspend fun createPrivateChat(userId: String): ChatDto {
        // Only the other user's id is listed as a participant, and the chat from the response is
        // returned.
        val resp = apiService.createChat(CreateChatRequest(type = "private", participants = listOf(userId)))
        return resp.chat
    }

    suspend fun getSupportChat(): ChatDto {
        return apiService.getSupportChat().chat
    }

    // ── Папки (серверные) ───────────────────────────────
    suspend fun getFolders(): List<FolderDto> =
        apiService.getFolders().folders.sortedBy { it.position }

    /**
     * The name is trimmed but the emoji is sent as given, so "  Work " is sent as "Work".
     */
    suspend fun createFolder(name: String, emoji: String): FolderDto =
        apiService.createFolder(CreateFolderRequest(name = name.trim(), emoji = emoji)).folder

    /**
     * Both fields default to null, and a null name stays null; a given name is trimmed as in
     * createFolder.
     */
    suspend fun updateFolder(id: String, name: String? = null, emoji: String? = null): FolderDto =
        apiService.updateFolder(id, UpdateFolderRequest(name = name?.trim(), emoji = emoji)).folder

    suspend fun deleteFolder(id: String) {
        apiService.deleteFolder(id)
    }

    suspend fun addChatToFolder(folderId: String, chatId: String): FolderDto =
        apiService.addFolderItem(folderId, FolderItemRequest(type = "chat", id = chatId)).folder

    /**
     * Unlike adding, removal passes only the chat id, with no item type.
     */
    suspend fun removeChatFromFolder(folderId: String, chatId: String) {
        apiService.removeFolderItem(folderId, chatId)
    }

    /**
     * The returned flag is the state the server reports after toggling, not a value computed here;
     * toggleMute works the same way.
     */
    suspend fun togglePin(chatId: String): Boolean {
        val resp = apiService.togglePinChat(chatId)
        return resp.isPinned
    }

    suspend fun toggleMute(chatId: String): Boolean {
        val resp = apiService.toggleMuteChat(chatId)
        return resp.isMuted
    }

    suspend fun deleteChat(chatId: String) {
        apiService.deleteChat(chatId)
    }

    /**
     * The chat id travels in a request body here, whereas the other per-chat calls pass it
     * directly.
     */
    suspend fun markAllRead(chatId: String) {
        apiService.markAllRead(MarkAllReadRequest(chatId))
    }

    suspend fun markChatUnread(chatId: String) {
        apiService.markChatUnread(chatId)
    }

    suspend fun clearChatHistory(chatId: String) {
        apiService.clearChatHistory(chatId)
    }
}
