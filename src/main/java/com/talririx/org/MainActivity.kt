/*
 * Sets up the app's single entry activity: it shows the Compose UI, lets the window appear over
 * the lock screen while a call is active, asks for notification permission, and offers a one-time
 * prompt for full-screen intent access. Call state from CallManager is collected for the whole
 * lifecycle and toggles the lock-screen window behaviour. Launch intents, from a cold start or
 * from onNewIntent, go through handleIntent. That method can start an incoming call in CallManager
 * and, separately, emit an OpenChat event on NavigationEventBus. The theme follows a preference
 * flow, which can force dark or light or defer to the system setting.
 */
package com.talririx.org

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.talririx.org.core.NavigationEvent
import com.talririx.org.core.NavigationEventBus
import com.talririx.org.data.call.CallManager
import com.talririx.org.data.call.CallState
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.ui.TalririxNavGraph
import com.talririx.org.ui.call.CallOverlay
import com.talririx.org.ui.theme.TalririxTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Used both as the source of the call-state flow that drives the lock-screen flags and as the
     * receiver of incoming calls parsed from intents.
     */
    @Inject lateinit var callManager: CallManager
    @Inject lateinit var navigationEventBus: NavigationEventBus
    /**
     * Only its theme flow is read here, to choose dark or light colours.
     */
    @Inject lateinit var userPreferences: UserPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Позволяем Activity показываться на заблокированном экране только во время звонка
        lifecycleScope.launch {
            // collect suspends for as long as lifecycleScope lives, so every state change, for
            // example Idle to any call state and back, re-applies the lock-screen behaviour until
            // the activity is destroyed.
            callManager.callState.collect { state ->
                val onCall = state !is CallState.Idle
                // From API 27 the activity-level setters are used; older versions fall back to
                // window flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    setShowWhenLocked(onCall)
                    setTurnScreenOn(onCall)
                } else {
                    // The legacy branch also keeps the screen on during a call, which the API 27+
                    // branch does not request.
                    val lockFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    @Suppress("DEPRECATION")
                    if (onCall) window.addFlags(lockFlags) else window.clearFlags(lockFlags)
                }
            }
        }

        setContent {
            // ── Диалог разрешения Full-Screen Intent (Android 14+) ──
            var showFsiDialog by remember { mutableStateOf(false) }

            // При создании экрана: запросить POST_NOTIFICATIONS и проверить FSI
            val launcher = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { granted ->
                Log.i("Talririx", "🔔 POST_NOTIFICATIONS granted=$granted")
            }
            // Keyed on Unit, so it runs once when this composition starts, not on recomposition; a
            // recreated activity runs it again.
            LaunchedEffect(Unit) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        // The result is only logged; a denial changes nothing else here.
                        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
                // Android 14+: показать диалог FSI если не предоставлено
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    val nm = ContextCompat.getSystemService(this@MainActivity, NotificationManager::class.java)
                    // A missing NotificationManager counts as not granted.
                    val fsiOk = nm?.canUseFullScreenIntent() == true
                    val prefs = getSharedPreferences("permissions", MODE_PRIVATE)
                    // Both dialog buttons store true here, so the prompt appears at most once
                    // unless app data is cleared or the activity is torn down while the dialog is
                    // still open.
                    val asked = prefs.getBoolean("fsi_asked", false)
                    if (!fsiOk && !asked) {
                        showFsiDialog = true
                    }
                }
            }

            // Shows "system" until the flow's first emission; any value other than "dark" or
            // "light" follows the device setting.
            val themePref by userPreferences.theme.collectAsState(initial = "system")
            val isDark = when (themePref) {
                "dark"  -> true
                "light" -> false
                else    -> isSystemInDarkTheme()
            }
            TalririxTheme(darkTheme = isDark) {
                // Children are stacked in order, so CallOverlay is drawn above the navigation
                // graph.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    TalririxNavGraph()
                    CallOverlay()

                    // ── Full-Screen Intent permission dialog ──
                    if (showFsiDialog) {
                        // Both callbacks hide the dialog and persist the asked flag first; only
                        // onGrant then opens the per-app full-screen intent settings page for this
                        // package.
                        FsiPermissionDialog(
                            onGrant = {
                                showFsiDialog = false
                                getSharedPreferences("permissions", MODE_PRIVATE)
                                    .edit().putBoolean("fsi_asked", true).apply()
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                    // This settings action exists only on API 34+, hence the
                                    // repeated version check.
                                    val intent = Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
                                        Uri.parse("package:$packageName"))
                                    // Any failure to start the settings screen, such as no
                                    // activity handling the action, is logged and otherwise
                                    // ignored.
                                    try { startActivity(intent) } catch (e: Exception) {
                                        Log.e("Talririx", "Cannot open FSI settings: ${e.message}")
                                    }
                                }
                            },
                            onDismiss = {
                                showFsiDialog = false
                                getSharedPreferences("permissions", MODE_PRIVATE)
                                    .edit().putBoolean("fsi_asked", true).apply()
                            }
                        )
                    }
                }
            }
        }
        // 🔗 Обработать deep link / intent при холодном старте
        if (savedInstanceState == null) handleIntent(intent)
    }

    /**
     * Обрабатывает входящий звонок из Intent и эмитит [NavigationEvent.OpenChat] в [NavigationEventBus].
     * Вызывается в onCreate (холодный старт) и onNewIntent (app уже открыт).
     */
    private fun handleIntent(intent: Intent?) {
        // A null intent is ignored.
        intent ?: return

        // ── Incoming call intent ──────────────────────────────────────────
        if (intent.action == "INCOMING_CALL" || intent.getStringExtra("call_action") == "incoming") {
            // A call is started only when both ids are present and no call is in progress; an
            // incoming-call intent that arrives during a call is dropped.
            val chatId        = intent.getStringExtra("chatId")
            val callerId      = intent.getStringExtra("callerId")
            if (chatId != null && callerId != null && callManager.callState.value is CallState.Idle) {
                // Only the caller name gets a fallback; the avatar may stay null.
                val callerName    = intent.getStringExtra("callerName") ?: "Звонок"
                val callerAvatar  = intent.getStringExtra("callerAvatar")
                val isScheduled   = intent.getBooleanExtra("isScheduledCall", false)
                callManager.onIncomingCall(
                    chatId = chatId, callerId = callerId,
                    callerName = callerName, callerAvatar = callerAvatar,
                    isScheduledCall = isScheduled
                )
            }
        }

        // This runs even after the incoming-call branch, so one intent can both start a call and
        // navigate; without nav_action the method ends here.
        val action = intent.getStringExtra("nav_action") ?: return
        Log.i("Talririx", "🔗 handleIntent: nav_action=$action")
        if (action == "open_chat") {
            // Without chatId nothing is emitted; a missing title becomes "", and blank avatar or
            // peer values become null.
            val chatId   = intent.getStringExtra("chatId") ?: return
            val title    = intent.getStringExtra("chatTitle") ?: ""
            val avatar   = intent.getStringExtra("chatAvatar").takeIf { !it.isNullOrBlank() }
            val peer     = intent.getStringExtra("peerUserId").takeIf { !it.isNullOrBlank() }
            Log.i("Talririx", "🔗 Emitting OpenChat: chatId=$chatId, title=$title, peer=$peer")
            // emit is a suspend call, so the event is sent from a coroutine after handleIntent has
            // already returned.
            lifecycleScope.launch {
                navigationEventBus.emit(
                    NavigationEvent.OpenChat(
                        chatId       = chatId,
                        chatTitle    = title,
                        chatAvatar   = avatar,
                        peerUserId   = peer
                    )
                )
            }
        }
    }

    /**
     * Вызывается, когда Activity уже запущена и получает новый Intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later calls to getIntent then return this intent rather than the one that first launched
        // the activity.
        setIntent(intent)   // обновляем getIntent()
        handleIntent(intent)
    }
}

/**
 * Shown only as a prompt; both buttons just invoke the callbacks, so granting the overlay setting
 * is left to whoever passes onGrant.
 */
@Composable
private fun FsiPermissionDialog(onGrant: () -> Unit, onDismiss: () -> Unit) {
    // onDismissRequest shares onDismiss, so tapping outside the dialog or pressing back acts like
    // "Не сейчас".
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onGrant) { Text("Разрешить") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Не сейчас") }
        },
        title = { Text("Поверх экрана") },
        text = {
            Text(
                "Чтобы окно входящего звонка появлялось на весь экран даже при заблокированном телефоне, " +
                    "включите «Отображение поверх других приложений» для TalririxOrg.",
            )
        },
    )
}
