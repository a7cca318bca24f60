/*
 * Click action that opens a participant's profile by user id.
 */
package com.talririx.org.ui.group

import com.talririx.org.data.api.dto.ParticipantDto

private class OpenMemberProfileAction(
    private val participant: ParticipantDto,
    private val isSelf: Boolean,
    private val onOpenMemberProfile: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        val userId = participant.user?.id
        // Does nothing when the participant has no user id or isSelf is true.
        if (userId != null && !isSelf) onOpenMemberProfile(userId)
    }
}
