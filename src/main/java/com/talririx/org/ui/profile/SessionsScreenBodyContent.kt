/*
 * Renders the body of a sessions screen from the state handles it is built with, choosing on each
 * read of uiState among a loading spinner, an error message with a retry button, and a session
 * list. The list shows the session flagged current first, then either the other sessions under a
 * terminate-all control or a notice that there are none, and a footer in every case. The
 * terminating, dialog and pending-termination states are only passed through to child composables.
 */
package com.talririx.org.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talririx.org.data.api.dto.SessionDto

/**
 * Holds the state handles so one instance can be invoked like a composable with the padding its
 * caller supplies.
 */
internal class SessionsScreenBodyContent(
    private val viewModel: SessionsViewModel,
    private val uiState: State<SessionsUiState>,
    private val terminating: State<String?>,
    private val showTerminateAllDialog: MutableState<Boolean>,
    private val sessionToTerminate: MutableState<SessionDto?>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Binding the value to state lets each branch use the smart-cast message or sessions.
        when (val state = uiState.value) {
            is SessionsUiState.Loading -> {
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(padding),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator() }
            }
            is SessionsUiState.Error -> {
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(padding),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(state.message, color = MaterialTheme.colorScheme.error)
                        Spacer(Modifier.height(12.dp))
                        Button(onClick = sessionsRetryAction(viewModel)) { RetryLabel() }
                    }
                }
            }
            is SessionsUiState.Success -> {
                // Only the first session flagged current gets the card. Others excludes every
                // flagged session, so with flags [true, true, false] the card shows index 0,
                // others holds index 2, and index 1 appears nowhere.
                val current = state.sessions.firstOrNull { it.isCurrent }
                val others = state.sessions.filter { !it.isCurrent }
                LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                    // With no current session, its header, card and divider are all skipped.
                    if (current != null) {
                        item { SessionsListHeader() }
                        item { CurrentSessionCard(current) }
                        item { SessionsCurrentDivider() }
                    }
                    if (others.isNotEmpty()) {
                        item { TerminateAllButton(showTerminateAllDialog) }
                        item { SessionsOtherHeader() }
                        item { SessionsOtherDivider() }
                        item {
                            // All other sessions go into a single lazy item rather than one item
                            // per session.
                            SessionsItemContent(
                                otherSessions = others,
                                terminating = terminating,
                                sessionToTerminate = sessionToTerminate,
                            )
                        }
                    } else {
                        // This also covers an empty session list, which still ends with the
                        // footer.
                        item { NoOtherSessions() }
                    }
                    item { SessionsFooter() }
                }
            }
        }
    }
}
