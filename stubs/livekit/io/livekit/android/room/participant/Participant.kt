// Stand-in (test classpath only) for livekit-android's participants: identity, name and track
// publications; the local one publishes microphone, camera and screen tracks into the in-memory
// room of stubs/livekit/.../room/Room.kt.
package io.livekit.android.room.participant

import android.content.Intent
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.LocalAudioTrack
import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication

open class Participant internal constructor(identity: Identity?, name: String?) {
    @JvmInline
    value class Identity(val value: String)

    var identity: Identity? = identity
        internal set
    var name: String? = name
        internal set

    internal val trackPublications = LinkedHashMap<String, TrackPublication>()

    val videoTrackPublications: List<Pair<TrackPublication, Track?>>
        get() = trackPublications.values.filter { it.kind == Track.Kind.VIDEO }.map { it to it.track }

    open fun getTrackPublication(source: Track.Source): TrackPublication? =
        trackPublications.values.firstOrNull { it.source == source }
}

class RemoteParticipant internal constructor(identity: Identity?, name: String?) : Participant(identity, name)

class LocalParticipant internal constructor(private val room: Room) : Participant(null, null) {

    override fun getTrackPublication(source: Track.Source): LocalTrackPublication? =
        super.getTrackPublication(source) as LocalTrackPublication?

    suspend fun setMicrophoneEnabled(enabled: Boolean) = setEnabled(Track.Source.MICROPHONE, enabled)

    suspend fun setCameraEnabled(enabled: Boolean) = setEnabled(Track.Source.CAMERA, enabled)

    /**
     * The Intent is ignored in this stub; livekit-android uses it to start the screen capture.
     */
    suspend fun setScreenShareEnabled(enabled: Boolean, mediaProjectionPermissionResultData: Intent? = null) =
        setEnabled(Track.Source.SCREEN_SHARE, enabled)

    /**
     * stopOnUnpublish is ignored in this stub; livekit-android stops the track when it is true.
     */
    fun unpublishTrack(track: Track, stopOnUnpublish: Boolean = true) {
        val pub = trackPublications.values.firstOrNull { it.track === track } ?: return
        trackPublications.remove(pub.sid)
        room.emit(RoomEvent.TrackUnpublished(room, pub, this))
        room.broadcast(pub, published = false)
    }

    private fun setEnabled(source: Track.Source, enabled: Boolean) {
        val current = getTrackPublication(source)
        if (enabled && current == null) {
            // No microphone or camera is opened for the new track in this stub, unlike
            // livekit-android, which starts capture.
            val track = if (source == Track.Source.MICROPHONE) LocalAudioTrack(source.name.lowercase())
            else LocalVideoTrack(source.name.lowercase())
            val pub = LocalTrackPublication(source, track)
            trackPublications[pub.sid] = pub
            room.emit(RoomEvent.TrackPublished(room, pub, this))
            room.broadcast(pub, published = true)
        } else if (!enabled && current != null) {
            unpublishTrack(current.track!!)
        }
    }
}
