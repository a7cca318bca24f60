/*
 * Renders one fixed 88 by 88 dp box holding a ParticipantTile for the participant at a given index
 * of a lazy list. The track to show is looked up by user id, and a screen share is preferred over
 * the camera. The pin callback is bound to that participant's id.
 */
package com.talririx.org.ui.voice

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talririx.org.data.api.dto.VoiceMemberDto

import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.track.VideoTrack

private class VoiceParticipantItem(
    private val items: List<VoiceMemberDto>,
    private val initRenderer: (SurfaceViewRenderer) -> Unit,
    private val onPinParticipant: (String?) -> Unit,
    private val remoteScreenVideo: Map<String, VideoTrack?>,
    private val remoteCameraVideo: Map<String, VideoTrack?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items, or the list access throws.
        val participant = items[index]
        // A participant with no user yields a null id, so no track is found and the pin callback
        // receives null.
        val identity = participant.user?.id
        // A screen share takes precedence over the camera feed
        val track =
            participant.user?.id?.let { id ->
                remoteScreenVideo[id] ?: remoteCameraVideo[id]
            }
        // Keyed on identity and callback so that recompositions reuse the same lambda until either
        // one changes.
        val onPinForTile =
            remember(identity, onPinParticipant) {
                { onPinParticipant(identity) }
            }
        Box(
            modifier =
                Modifier
                    .width(88.dp)
                    .height(88.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            ParticipantTile(
                participant,
                track,
                null,
                initRenderer,
                false,
                onPinParticipant = onPinForTile,
            )
        }
    }
}
