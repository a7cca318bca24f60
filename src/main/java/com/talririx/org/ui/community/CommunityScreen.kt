package com.talririx.org.ui.community

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Hash
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.UserPlus
import com.composables.icons.lucide.Volume2
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.ChannelDto
import com.talririx.org.ui.components.Avatar
import com.talririx.org.ui.theme.talririx

/**
 * A community: header, text channels (open the channel chat) and voice channels (join them; the
 * route draws the voice overlay on top), with an invite action.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommunityScreen(
    communityName: String,
    communityAvatar: String?,
    onBack: () -> Unit,
    onOpenChannel: (String, String) -> Unit,
    onJoinChannel: (String, String) -> Unit,
    onInvite: (String, String, String?, String) -> Unit,
    viewModel: CommunityViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val palette = MaterialTheme.talririx
    val success = state as? CommunityUiState.Success

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(success?.community?.name ?: communityName) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Lucide.ArrowLeft, contentDescription = "Назад", tint = palette.text) }
                },
                actions = {
                    success?.community?.let { c ->
                        IconButton(onClick = { onInvite(c.id, c.name, c.avatar, c.inviteCode ?: "") }) {
                            Icon(Lucide.UserPlus, contentDescription = "Пригласить", tint = palette.text)
                        }
                    }
                },
            )
        },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            when (val s = state) {
                CommunityUiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                is CommunityUiState.Error -> Column(
                    Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(s.message, color = palette.textSecondary)
                    TextButton(onClick = { viewModel.load() }) { Text("Повторить") }
                }
                is CommunityUiState.Success -> {
                    val textChannels = s.channels.filter { it.type != "voice" }
                    val voiceChannels = s.channels.filter { it.type == "voice" }
                    LazyColumn(Modifier.fillMaxSize()) {
                        item {
                            Column(
                                Modifier.fillMaxWidth().padding(vertical = 20.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Avatar(s.community.name, (s.community.avatar ?: communityAvatar).toFullUrl(), 80)
                                Spacer(Modifier.height(12.dp))
                                Text(s.community.name, color = palette.text, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                                if (!s.community.description.isNullOrBlank()) {
                                    Text(s.community.description, color = palette.textSecondary, style = MaterialTheme.typography.bodyMedium)
                                }
                                Text("Участников: ${s.community.members.size}", color = palette.textMuted, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                        if (textChannels.isNotEmpty()) {
                            item { SectionTitle("Текстовые каналы") }
                            items(textChannels, key = { it.id }) { ch ->
                                ChannelRow(ch, Lucide.Hash) { onOpenChannel(ch.id, ch.name) }
                            }
                        }
                        if (voiceChannels.isNotEmpty()) {
                            item { SectionTitle("Голосовые каналы") }
                            items(voiceChannels, key = { it.id }) { ch ->
                                ChannelRow(ch, Lucide.Volume2) { onJoinChannel(ch.id, ch.name) }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(title: String) {
    Text(
        title,
        color = MaterialTheme.talririx.textMuted,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
    )
}

@Composable
private fun ChannelRow(channel: ChannelDto, icon: ImageVector, onClick: () -> Unit) {
    val palette = MaterialTheme.talririx
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = palette.textMuted)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(channel.name, color = palette.text, style = MaterialTheme.typography.bodyLarge)
            val sub = channel.topic ?: channel.lastMessage
            if (!sub.isNullOrBlank()) {
                Text(sub, color = palette.textMuted, style = MaterialTheme.typography.labelSmall, maxLines = 1)
            }
        }
    }
}
