package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.MediaDto
import com.talririx.org.data.api.dto.MessageDto

/** Every chat image with its owning message (index-aligned) and the one to open first. */
data class FullscreenViewerState(
    val images: List<MediaDto>,
    val messages: List<MessageDto>,
    val startIndex: Int,
)
