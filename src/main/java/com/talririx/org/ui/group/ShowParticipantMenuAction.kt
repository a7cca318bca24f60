/*
 * Click action that writes its participant into the shared mutable state, so composables reading
 * that state recompose with it selected.
 */
package com.talririx.org.ui.group

import androidx.compose.runtime.MutableState
import com.talririx.org.data.api.dto.ParticipantDto

private class ShowParticipantMenuAction(
    private val participant: ParticipantDto,
    private val participantMenuFor: MutableState<ParticipantDto?>
) : () -> Unit {
    override fun invoke() {
        participantMenuFor.value = participant
    }
}
