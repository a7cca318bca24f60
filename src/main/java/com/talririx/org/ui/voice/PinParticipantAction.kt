/*
 * Action with no arguments that pins the captured user id and does nothing when that id is null.
 */
package com.talririx.org.ui.voice

internal class PinParticipantAction(
    private val userId: String?,
    private val onPinParticipant: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (userId != null) onPinParticipant(userId)
    }
}
