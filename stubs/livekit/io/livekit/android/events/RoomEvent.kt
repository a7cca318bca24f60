// Stand-in (test classpath only) for livekit-android's room events and EventListenable, with the
// members CallManager and VoiceChannelManager read. See stubs/livekit/.../room/Room.kt.
package io.livekit.android.events

import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.flow.SharedFlow

interface EventListenable<out T> {
    val events: SharedFlow<T>
}

suspend fun <T> EventListenable<T>.collect(collector: suspend (T) -> Unit): Nothing =
    events.collect { collector(it) }

/**
 * This stub has only these eight event types, while the library's RoomEvent also has others, such
 * as DataReceived and Reconnecting.
 */
sealed class RoomEvent(val room: Room) {
    class ParticipantConnected(room: Room, val participant: RemoteParticipant) : RoomEvent(room)
    class ParticipantDisconnected(room: Room, val participant: RemoteParticipant) : RoomEvent(room)
    class TrackSubscribed(
        room: Room,
        val track: Track,
        val publication: TrackPublication,
        val participant: RemoteParticipant,
    ) : RoomEvent(room)
    class TrackUnsubscribed(
        room: Room,
        val track: Track,
        val publications: TrackPublication,
        val participant: RemoteParticipant,
    ) : RoomEvent(room)
    class TrackPublished(room: Room, val publication: TrackPublication, val participant: Participant) : RoomEvent(room)
    class TrackUnpublished(room: Room, val publication: TrackPublication, val participant: Participant) : RoomEvent(room)
    class Disconnected(room: Room, val error: Exception?, val reason: DisconnectReason) : RoomEvent(room)
    class ActiveSpeakersChanged(room: Room, val speakers: List<Participant>) : RoomEvent(room)
}
