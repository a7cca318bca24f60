package com.talririx.org.ui.chats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.composables.icons.lucide.Bookmark
import com.composables.icons.lucide.Lucide
import com.talririx.org.ui.theme.talririx

/** Аватар чата «Избранное» ([com.talririx.org.data.api.dto.ChatDto.isSaved]): закладка на акцентном круге. */
@Composable
fun SavedChatAvatar(size: Dp) {
    Box(
        Modifier.size(size).clip(CircleShape).background(MaterialTheme.talririx.accent),
        contentAlignment = Alignment.Center,
    ) {
        Icon(Lucide.Bookmark, contentDescription = "Избранное", tint = Color.White, modifier = Modifier.size(size * 0.45f))
    }
}
