/*
 * Renders an About screen showing the installed app version, a button for contacting support and
 * an acknowledgements heading, all inside a swipe-back wrapper. Pressing the button hands
 * AboutViewModel a success callback and onError. The success callback turns the room it receives
 * into the arguments onOpenChat expects. The view model's openingSupport state disables the button
 * and swaps its label while a request is pending.
 */
package com.talririx.org.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.talririx.org.ui.components.SwipeToGoBack

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(
    onBack: () -> Unit,
    onOpenChat: (roomId: String, roomName: String?, roomAvatar: String?, peerUserId: String?) -> Unit,
    onError: (String) -> Unit,
    viewModel: AboutViewModel = hiltViewModel(),
) {
    // collectAsState turns the flow into Compose state, so the screen recomposes on each emission
    // and starts from the flow's current value.
    val opening by viewModel.openingSupport.collectAsState()
    // The gesture wrapper and the back arrow get the same onBack, so either leaves the screen the
    // same way.
    SwipeToGoBack(onBack = onBack) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { TalririxWordmark() },
                    navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") } },
                )
            },
        ) { innerPadding ->
            Column(
                modifier = Modifier.padding(innerPadding).fillMaxSize().padding(horizontal = 16.dp, vertical = 12.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                Text("Version", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // runCatching maps any failure of the package lookup to an empty string.
                // versionName can still be null, which the next line's orEmpty() shows as blank
                // text.
                val ver = runCatching { LocalContext.current.packageManager.getPackageInfo(LocalContext.current.packageName, 0).versionName }.getOrDefault("")
                Text(ver.orEmpty(), style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(24.dp))
                Text("Legal", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Room display fields take precedence over raw ones: with displayName null and
                // name "Help", "Help" is passed. Disabling while opening blocks a second request
                // during a pending one.
                TextButton(onClick = { viewModel.openSupportChat({ onOpenChat(it.id, it.displayName ?: it.name, it.displayAvatar ?: it.avatar, it.otherUserId) }, onError) }, modifier = Modifier.fillMaxWidth(), enabled = !opening) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Rounded.Email, null, modifier = Modifier.padding(end = 8.dp))
                        Text(if (opening) "Opening…" else "Contact support")
                    }
                }
                Spacer(Modifier.height(24.dp))
                Text("Acknowledgements", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
