/*
 * Loads the first page of a chat by starting a network fetch and giving it 200 ms. A page that
 * arrives in time is shown directly. Otherwise the local cache is shown, and the later network
 * page is merged into it. The merged list is shown and the raw network page is written back to the
 * cache.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.MessageDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

    internal class ChatViewModelLoadInitial(
        private val owner: String?,
        private val model: ChatViewModel,
    ) {

        suspend operator fun CoroutineScope.invoke() {
            // The fetch starts before the cache is read so both overlap in time.
            val networkDeferred = async { model.messageRepository.getMessages(model.chatId, limit = ChatViewModel.INITIAL_PAGE_SIZE) }

            // Use the network page directly if it arrives quickly; otherwise show the local cache first.
            val networkEarly = try { withTimeoutOrNull(200) { networkDeferred.await() } } catch (e: Exception) { null }

            var cached: List<MessageDto> = emptyList()
            if (networkEarly == null && owner != null) {
                val localCached = model.messageListCacheRepository.getRecent(owner, model.chatId, ChatViewModel.INITIAL_PAGE_SIZE)
                if (localCached.isNotEmpty()) {
                    cached = localCached
                    // hasMore is assumed true for cached pages until the network page says
                    // otherwise.
                    model._uiState.value = ChatUiState.Success(messages = localCached, hasMore = true)
                }
            }

            // The spinner appears only when there is nothing to show, so a cached list is never
            // replaced by Loading.
            if (networkEarly == null && cached.isEmpty()) {
                model._uiState.value = ChatUiState.Loading
            }
            try {
                // If the early await threw, awaiting again rethrows the same error into the catch
                // below.
                val page = networkEarly ?: networkDeferred.await()
                val decrypted = model.decryptAll(page.messages)
                val fresh = if (cached.isNotEmpty()) model.mergeMessagesById(cached, decrypted) else decrypted

                model._uiState.value = ChatUiState.Success(
                    messages = fresh,
                    hasMore = page.hasMore,
                )
                model.checkPendingHighlight(fresh, hasMore = page.hasMore)

                if (owner != null) {
                    // Only the decrypted network page is cached, not the merged list.
                    model.messageListCacheRepository.upsertAll(owner, model.chatId, decrypted)
                }
                // When the server reports more, the next page is requested at once.
                if (page.hasMore) {
                    model.loadMore()
                }
            } catch (e: Exception) {
                // With cached messages on screen, a network error is swallowed and the cached list
                // stays visible.
                if (cached.isEmpty()) {
                    model._uiState.value = ChatUiState.Error(
                        e.message ?: "Не удалось загрузить сообщения",
                    )
                }
            }
        }
    }
